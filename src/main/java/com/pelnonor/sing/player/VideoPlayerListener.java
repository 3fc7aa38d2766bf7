/*
 * Callback contract for video player events. The string constants name the load, start, progress,
 * finish, fold, unfold and rate-setting events, and an implementer receives such a name as result
 * together with a RawJson payload.
 */
package com.pelnonor.sing.player;

import com.soltevo.webmidi.score.core.RawJson;

public interface VideoPlayerListener {
  public final static String VIDEO_PLAY_FINISH_RESULT = "videoPlayFinishResult";
  public final static String VIDEO_PLAYER_LOAD_RESULT = "videoPlayerLoadResult";
  public final static String VIDEO_PLAYER_START_RESULT = "videoPlayerStartResult";
  public final static String VIDEO_PLAYER_REPORT_PROGRESS = "videoPlayerReportProgress";
  public final static String VIDEO_PLAYER_FOLD_RESULT = "videoPlayerFoldResult";
  public final static String VIDEO_PLAYER_UNFOLD_RESULT = "videoPlayerUnfoldResult";
  public final static String VIDEO_PLAY_APP_SET_RATE = "videoPlayAppSetRate";
  public void onVideoPlayerEvent(String result, RawJson extraData);
}
