/*
 * Drives an in-page video overlay from JSON commands. load downloads the source through
 * DownloadManager, then on the UI thread setupPlayer builds the black player container and the
 * fold, unfold and speed buttons once, and records the file path that start plays. Most command
 * methods hop onto the UI thread and act on the shared IJKPlayerTexture. Events such as load,
 * start, fold, rate, progress and finish go back through the VideoPlayerListener as small JSON
 * strings wrapped in RawJson. Control visibility is coordinated through the folded flag and the
 * last seek position, and playbackRate preselects the speed dialog. Two Timers run beside the UI:
 * one posts progress reports, the other closes the speed dialog.
 */
package com.pelnonor.sing.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.soltevo.webmidi.score.core.RawJson;
import com.pelnonor.sing.R;
import com.pelnonor.sing.netfile.download.DownloadManager;
import com.pelnonor.sing.netfile.download.DownloadTask;
import com.pelnonor.sing.netfile.download.e.DownloadCallback;
import com.pelnonor.sing.ui.player.IJKPlayerTexture;
import com.pelnonor.sing.ui.player.PlayerListener;
import com.pelnonor.sing.utils.DeviceUtils;
import com.pelnonor.sing.utils.JSONObjectUtil;
import com.pelnonor.sing.utils.LogUtils;
import com.pelnonor.sing.utils.Toaster;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class VideoController {
    private final String TAG = "VideoController";

    private final Activity activity;
    private RelativeLayout playerContainer;
    private IJKPlayerTexture playerView;
    private ImageView foldButton;
    private Button speedButton;
    private Button unfoldButton = null;
    /**
     * Reports per second, taken from the load JSON; startProgressTimer turns it into a period of
     * 1000 / progressRate ms, so 4 gives a report every 250 ms, and 0 or less turns reporting off.
     */
    private int progressRate;
    private String videoPath;
    /**
     * Last seek target; reportProgress substitutes it while the player still reports position 0,
     * and stop, playback end and errors reset it to 0.
     */
    long position;
    private VideoPlayerListener callback;
    /**
     * Set while the user has folded the player away; seek and onRenderedFirstFrame check it so
     * they do not bring the controls back.
     */
    private boolean folded = false;
    /**
     * Replaced on each startProgressTimer and nulled by stopProgressTimer, because a cancelled
     * Timer cannot take new tasks.
     */
    Timer progressTimer = new Timer();
    private final ViewGroup parentView;
    /**
     * Last rate applied, either picked in the dialog or sent through setRate; checkRate uses it to
     * preselect the dialog's radio button.
     */
    private double playbackRate = 1;
    /**
     * Holds the pending auto-dismiss for the speed dialog; each rate pick cancels it and schedules
     * a new one, and dismissSpeedDialog cancels it.
     */
    Timer speedResetTimer = null;
    /**
     * Package-visible because DismissSpeedDialogTask dismisses and clears it.
     */
    Dialog speedDialog;

    /**
     * Only stores its arguments; no view exists until a load succeeds and setupPlayer runs.
     */
    public VideoController(Activity activity, ViewGroup parentView, VideoPlayerListener videoPlayerListener) {
        this.activity = activity;
        this.parentView = parentView;
        this.callback = videoPlayerListener;
    }

    private RelativeLayout getPlayerContainer() {
        return playerContainer;
    }

    /**
     * Builds the fold icon once, in the top right corner of the player container, hidden until
     * showControls; later calls return early. It is attached only if the container already exists,
     * which setupPlayer ensures by calling addPlayerView first, so the icon moves with the
     * container in updateLayout.
     */
    private void addFoldButton() {
        if (foldButton != null) {
            return;
        }
        folded = false;
        final Point point = new Point();
        DeviceUtils.getScreenSize(activity, point);
        foldButton = new ImageView(activity);
        int size = (int) DeviceUtils.dp2px(activity, 28);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.rightMargin = (int) DeviceUtils.dp2px(activity, 30);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.topMargin = 30;
        foldButton.setLayoutParams(params);
        foldButton.setMaxHeight(size);
        foldButton.setMaxHeight(size);
        foldButton.setAdjustViewBounds(true);
        foldButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int iconRes = isLargeScreen() ? R.mipmap.ic_video_view_fold_pad : R.mipmap.ic_video_view_fold;
        foldButton.setImageResource(iconRes);

        foldButton.setVisibility(View.GONE);
        foldButton.setClickable(true);
        foldButton.setOnClickListener(view -> {
            // Folding hides the container and the speed button and shows the unfold button. The
            // folded flag stops onRenderedFirstFrame and seek from showing the controls again.
            folded = !folded;
            LogUtils.log(TAG, "--fold status:" + folded);
            if (playerContainer != null) {
                playerContainer.setVisibility(View.INVISIBLE);
            }
            if (unfoldButton != null) {
                unfoldButton.setVisibility(View.VISIBLE);
            }
            if (foldButton != null) {
                foldButton.setVisibility(View.INVISIBLE);
            }
            if (speedButton != null) {
                speedButton.setVisibility(View.INVISIBLE);
            }
            String result = "{" +
                "\"error\":0";
            result += "}";
            if (callback != null) {
                callback.onVideoPlayerEvent("videoPlayerFoldResult", new RawJson(result));
            }
        });

        if (playerContainer != null) {
            getPlayerContainer().addView(foldButton, params);
        }
    }

    /**
     * Builds the speed button once at the bottom right of parentView rather than inside the
     * container, so updateLayout does not move it; it stays hidden until showControls.
     */
    private void addSpeedButton() {
        if (speedButton != null) {
            return;
        }
        final Point point = new Point();
        DeviceUtils.getScreenSize(activity, point);

        speedButton = new Button(activity);
        int width = (int) DeviceUtils.dp2px(activity, 60);
        int height = (int) DeviceUtils.dp2px(activity, 40);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.bottomMargin = 30;
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.rightMargin = (int) DeviceUtils.dp2px(activity, 14);
        speedButton.setLayoutParams(params);
        speedButton.setText("倍速");
        speedButton.setBackgroundResource(R.drawable.video_speed_bg);
        speedButton.setTextColor(Color.WHITE);
        speedButton.setVisibility(View.GONE);
        speedButton.setClickable(true);
        // showSpeedDialog returns early while a dialog is already showing, so repeated taps do not
        // stack dialogs.
        speedButton.setOnClickListener(view -> {
            activity.runOnUiThread(() -> {
                showSpeedDialog();
            });
        });

        parentView.addView(speedButton, params);
    }

    /**
     * Builds the unfold button once in parentView; it is shown in place of the controls while
     * folded, and computeUnfoldMargin lines it up with the top of the default bottom-aligned
     * container.
     */
    private void addUnfoldButton() {
        if (unfoldButton != null) {
            return;
        }
        final Point point = new Point();
        DeviceUtils.getScreenSize(activity, point);
        unfoldButton = new Button(activity);
        int width = (int)DeviceUtils.dp2px(activity, 70f);
        int height = (int)DeviceUtils.dp2px(activity, 35f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.rightMargin = 0;
        params.bottomMargin = computeUnfoldMargin(point, height);
        unfoldButton.setLayoutParams(params);
        unfoldButton.setText("展开");
        int iconRes = isLargeScreen() ? R.mipmap.ic_video_view_unfold_pad : R.mipmap.ic_video_view_unfold;
        Drawable topDrawable = activity.getResources().getDrawable(iconRes);
        topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
        // The icon goes in the left slot beside the text, and its bounds are set first because
        // setCompoundDrawables draws a drawable only with bounds already set.
        unfoldButton.setCompoundDrawables(topDrawable, null, null, null);
        unfoldButton.setBackgroundResource(R.mipmap.ic_video_view_unfold);
        unfoldButton.setTextColor(Color.WHITE);
        unfoldButton.setBackgroundResource(R.drawable.video_unfold_bg);
        unfoldButton.setVisibility(View.GONE);
        unfoldButton.setClickable(true);
        unfoldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                folded = !folded;
                LogUtils.log(TAG, "--fold status:" + folded);
                unfoldButton.setVisibility(View.GONE);
                foldButton.setVisibility(View.VISIBLE);
                speedButton.setVisibility(View.VISIBLE);
                playerContainer.setVisibility(View.VISIBLE);
                playerView.setVisibility(View.VISIBLE);
                String result = "{" +
                    "\"error\":0";
                result += "}";
                if (callback != null) {
                    callback.onVideoPlayerEvent("videoPlayerUnfoldResult", new RawJson(result));
                }
            }
        });

        parentView.addView(unfoldButton, params);
    }

    /**
     * Creates the container once: full screen width, a third of the screen height, pinned to the
     * bottom of parentView, with the player view filling it. Example: a 1080 x 2400 screen gives a
     * 1080 x 800 container. It stays GONE until showControls.
     */
    private void addPlayerView() {

        if (playerContainer != null) {
            return;
        }
        final Point point = new Point();
        DeviceUtils.getScreenSize(activity, point);

        playerContainer = new RelativeLayout(activity);
        playerContainer.setBackgroundColor(Color.BLACK);
        playerContainer.setClickable(true);
        int playerWidth = point.x;
        int playerHeight = point.y / 3;

        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(playerWidth, playerHeight);
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        playerContainer.setLayoutParams(containerParams);

        // An existing player view is reused, so only the container is new.
        if (playerView == null) {
            playerView = new IJKPlayerTexture(activity);
        }
        RelativeLayout.LayoutParams playerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        playerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        playerView.setLayoutParams(playerParams);
        playerContainer.addView(playerView);
        playerContainer.setVisibility(View.GONE);
        parentView.addView(playerContainer);
    }

    /**
     * Compares the size bits of screenLayout, so both large and xlarge screens count; the result
     * picks the pad icons, the pad dialog layout, a wider dialog and a larger unfold margin.
     */
    private boolean isLargeScreen() {
        return (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Inflates and builds a new dialog on every open; nothing is kept from the previous one except
     * playbackRate.
     */
    private void showSpeedDialog() {
        if (speedDialog != null && speedDialog.isShowing()) return;
        int layoutId = isLargeScreen() ? R.layout.dialog_player_speed_pad : R.layout.dialog_player_speed;
        View view = LayoutInflater.from(activity).inflate(layoutId, null);
        RadioGroup radioGroup = view.findViewById(R.id.radio_group);
        // Preselecting before the listener is attached keeps clearCheck and setChecked from
        // reporting a rate or starting the dismiss timer.
        checkRate(radioGroup);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // rb_2 and any unmatched id fall through to rate 1 and the plain label.
            float rate = 1;
            String rateText = "倍速";
            switch (checkedId) {
                case R.id.rb_0:
                    rate = 0.5f;
                    rateText = "0.5x";
                    break;
                case R.id.rb_1:
                    rate = 0.75f;
                    rateText = "0.75x";
                    break;
                case R.id.rb_3:
                    rate = 1.25f;
                    rateText = "1.25x";
                    break;
                case R.id.rb_4:
                    rate = 1.5f;
                    rateText = "1.5x";
                    break;
            }
            speedButton.setText(rateText);
            playerView.setSpeed(rate);
            playbackRate = rate;

            // Example: choosing rb_3 sets the label to 1.25x and reports {"rate":1.25} as
            // videoPlayAppSetRate.
            String result = "{" +
                    "\"rate\":" + rate;
            result += "}";
            if (callback != null) {
                callback.onVideoPlayerEvent("videoPlayAppSetRate", new RawJson(result));
            }
            // Each pick restarts the five-second countdown, so the dialog closes 5000 ms after the
            // last pick; no countdown runs before the first pick.
            if (speedResetTimer != null) {
                speedResetTimer.cancel();
                speedResetTimer = null;
            }
            TimerTask task = new DismissSpeedDialogTask(this);
            speedResetTimer = new Timer();
            speedResetTimer.schedule(task, 5000);
        });
        speedDialog = new Dialog(activity, R.style.dialog_transparent_style);
        if (speedDialog != null) {
            speedDialog.setContentView(view);
        }
        Window window = speedDialog != null ? speedDialog.getWindow() : null;
        if (window != null) {
            // Zero decor padding keeps the dialog flush with the end edge; its width is dp2px of
            // 100, or of 160 on large screens.
            window.setGravity(Gravity.END);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            int popWidth = (int) DeviceUtils.dp2px(activity, isLargeScreen() ? 160 : 100);
            params.width = popWidth;
            // The dialog is a full-height strip on the end edge.
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
        }
        if (speedDialog != null) {
            speedDialog.show();
        }
    }

    /**
     * Shows the container, player and fold and speed buttons and hides the unfold button; callers
     * are seek to 0, the first seek and the first rendered frame, each only when not folded.
     */
    private void showControls() {
        if (playerContainer != null) {
            playerContainer.setVisibility(View.VISIBLE);
        }
        if (playerView != null) {
            playerView.setVisibility(View.VISIBLE);
        }
        if (foldButton != null) {
            foldButton.setVisibility(View.VISIBLE);
        }
        if (unfoldButton != null) {
            unfoldButton.setVisibility(View.INVISIBLE);
        }
        if (speedButton != null) {
            speedButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only releases the player view; views, timers and the dialog are left as they are.
     */
    public void releasePlayer() {
        if (playerView != null) {
            playerView.release();
        }
    }

    /**
     * Cancelling, purging and nulling make repeated calls harmless; the next startProgressTimer
     * creates a new Timer.
     */
    public void stopProgressTimer() {
        LogUtils.log(TAG, "releaseVideoTimer: ");
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }
    }

    /**
     * Needs progressRate from a prior load; values from 1 to 1000 give a period of at least 1 ms.
     * Each tick posts reportProgress to the UI thread, the first one at once.
     */
    public void startProgressTimer() {
        if (progressRate <= 0) {
            return;
        }
        TimerTask progressTask = new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(() -> {
                    reportProgress();
                });
            }
        };
        // 先停掉上一个进度定时器，避免重复上报
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        progressTimer = new Timer();
        progressTimer.schedule(progressTask, 0, 1000 / progressRate);
    }

    public void setMute(JSONObject json) {
        LogUtils.log(TAG, "EVT_VIDEO_PLAYER_SET_MUTE: " + json);
        activity.runOnUiThread(() -> {
            boolean mute = JSONObjectUtil.safeReadBoolean(json, "muted");
            if (playerView != null) {
                playerView.setPlayMute(mute);
            }
        });
    }

    /**
     * Unlike start, it neither sets the path nor starts progress reports nor sends an event.
     */
    public void resume() {
        LogUtils.log(TAG, "EVT_VIDEO_PLAYER_RESUME: ");
        activity.runOnUiThread(() -> {
            if (playerView != null) {
                playerView.start();
            }
        });
    }

    /**
     * Acts only once setupPlayer has set videoPath and while the player is not playing: it sets
     * the path again, starts playback and progress reports, and sends {"error":0} as
     * videoPlayerStartResult. A call during playback does nothing and reports nothing.
     */
    public void start() {
        LogUtils.log(TAG, "EVT_VIDEO_PLAYER_START: ");
        activity.runOnUiThread(() -> {
            // 没有播放链接
            if (TextUtils.isEmpty(videoPath)) {
                return;
            }
            if (playerView != null && !playerView.isPlaying()) {
                playerView.setVideoPath(videoPath);
                playerView.start();
                startProgressTimer();
                String result = "{" +
                    "\"error\":0";
                result += "}";
                if (callback != null) {
                    callback.onVideoPlayerEvent("videoPlayerStartResult", new RawJson(result));
                }
            }
        });

    }

    /**
     * Hides every control and the player, but keeps the buttons and views for the next start.
     * Progress reports end here too, after any start still queued on the UI thread; the unfold
     * button is hidden, so the next start begins unfolded.
     */
    public void stop() {
        LogUtils.log(TAG, "EVT_VIDEO_PLAYER_STOP: ");
        activity.runOnUiThread(() -> {
            position = 0;
            folded = false;
            stopProgressTimer();
            if (foldButton != null) {
                foldButton.setVisibility(View.GONE);
            }
            if (speedButton != null) {
                speedButton.setVisibility(View.GONE);
            }
            if (unfoldButton != null) {
                unfoldButton.setVisibility(View.GONE);
            }
            if (playerContainer != null) {
                playerContainer.setVisibility(View.GONE);
            }
            if (playerView != null) {
                playerView.setVisibility(View.GONE);
            }
            if (playerView != null) {
                playerView.stop();
            }
            // Closes an open speed dialog and cancels its pending auto-dismiss.
            dismissSpeedDialog();
        });
    }

    /**
     * Reads position and duration from the player, clamps negatives to 0 and sends both as floats,
     * e.g. {"pos":1500.0,"duration":60000.0,"error":0}.
     */
    public void reportProgress() {
        if(playerView==null) {
            return;
        }
        float time = playerView.getCurrentPosition();
        float duration = playerView.getDuration();
        if(time <= 0) {
            time = 0;
        }
        if(duration <= 0) {
            duration = 0;
        }
        // 播放位置为0时沿用最近一次seek的位置
        if(position != 0 && time == 0) {
            // Example: after a seek to 30000, while the player still reports 0, pos is sent as
            // 30000.0.
            time = position;
        }
        String result = "{";
        result += "\"pos\":" + time+",";
        result += "\"duration\":" + duration+",";
        result += "\"error\":0";
        result += "}";
        if (callback != null) {
            callback.onVideoPlayerEvent("videoPlayerReportProgress", new RawJson(result));
        }
    }

    /**
     * playbackRate changes only when the player exists, so the next dialog preselects a rate that
     * was actually applied.
     */
    public void setRate(JSONObject json) {
        LogUtils.log(TAG, "EVT_VIDEO_PLAYER_SET_RATE: " + json);
        activity.runOnUiThread(() -> {
            double rate = JSONObjectUtil.safeReadFloat(json, "rate");
            if (playerView != null) {
                playerView.setSpeed((float) rate);
                playbackRate = rate;
            }
        });
    }

    public void seek(JSONObject json) {
        LogUtils.log(TAG, "EVT_VIDEO_PLAYER_SEEK: " + json);
        activity.runOnUiThread(() -> {
            // A missing "seek" key reads as 0, which counts as seeking to the start and shows the
            // controls, unless the user has folded the player.
            position = JSONObjectUtil.safeReadLong(json, "seek");
            if (position ==0 && !folded) {
                showControls();
            }

            if (playerView != null) {
                // A first seek also shows the controls unless folded, even when its target is not
                // 0.
                if (playerView.isFirstSeek() && !folded) {
                    Log.d(TAG, "onShowVideLayout-evtVideoSetSeek");
                    showControls();
                }
                if (playerView != null) {
                    playerView.seekTo(position);
                }
            }
        });
    }

    /**
     * Volumes outside 0 to 1 are ignored; one value drives both channels, so 0.5 sets left and
     * right to 0.5.
     */
    public void setVolume(JSONObject json) {
        LogUtils.log(TAG, "EVT_VIDEO_PLAYER_SET_VOLUME: ");
        activity.runOnUiThread(() -> {
            double volume = JSONObjectUtil.safeReadFloat(json, "volume");

            if(volume < 0 || volume > 1) {
                return;
            }

            if (playerView != null) {
                playerView.setVolume((float) volume, (float) volume);
            }
        });
    }

    /**
     * progressRate is stored before the src check, so a load with an empty src still changes the
     * rate used by the next start.
     */
    public void load(JSONObject json, final int requestId) {
        LogUtils.log(TAG, "evtVideoPlayerLoad: ");
        String src = JSONObjectUtil.safeReadString(json, "src");
        progressRate = JSONObjectUtil.safeReadInt(json, "progressRate");
        if (TextUtils.isEmpty(src)) {
            return;
        }
        // The second argument is requestId as text, or src.hashCode() as text when requestId is
        // -1. Failures are only logged, so no load result is sent and videoPath keeps its previous
        // value.
        DownloadManager.getInstance().download(1, requestId == -1 ? String.valueOf(src.hashCode()) : String.valueOf(requestId), src, "", new DownloadCallback() {
            @Override
            public void onFailure(DownloadTask downloadTask, int code, String message) {
                LogUtils.log(TAG, "DownloadError: "+message);
            }

            @Override
            public void onSuccess(DownloadTask downloadTask, File video) {
                LogUtils.log(TAG, "DownloadSucc file : " + video.getAbsolutePath());
                // setupPlayer touches views, so it runs on the UI thread, and it is skipped once
                // the activity is finishing.
                activity.runOnUiThread(()->{
                    if (!activity.isFinishing()) {
                        setupPlayer(video.getAbsolutePath());
                    }
                });
            }
        });
    }

    /**
     * Resets the fold, builds the views with the container first because the fold button attaches
     * to it, installs a new player listener, reports the screen size and sets videoPath last;
     * start needs that path.
     */
    private void setupPlayer(String filePath) {
        folded = false;
        addPlayerView();
        addFoldButton();
        addUnfoldButton();
        addSpeedButton();
        if (playerView != null) {
            playerView.setPlayerListener(new PlayerListener() {
                @Override
                public void onPrepared() {

                }

                @Override
                public void onPlaybackEnded() {
                    // Hides the container and all three buttons, forgets the seek position, stops
                    // progress reports and sends {"error":0} as videoPlayFinishResult.
                    playerContainer.setVisibility(View.GONE);
                    position = 0;
                    if (foldButton != null) {
                        foldButton.setVisibility(View.GONE);
                    }
                    if(speedButton != null) {
                        speedButton.setVisibility(View.GONE);
                    }
                    if (unfoldButton != null) {
                        unfoldButton.setVisibility(View.GONE);
                    }
                    stopProgressTimer();
                    
                    String result = "{" +
                        "\"error\":0";
                    result += "}";
                    if (callback != null) {
                        callback.onVideoPlayerEvent("videoPlayFinishResult", new RawJson(result));
                    }
                }

                @Override
                public void onStateChanged(boolean playWhenReady, int playbackState) {

                }

                @Override
                public void onIsPlayingChanged(boolean isPlaying) {

                }

                @Override
                public void onProgress(long time, long duration) {

                }

                @Override
                public void onBufferingChanged(boolean isBuffering) {

                }

                @Override
                public void onError(int code, @Nullable String msg) {
                    // Errors reset the seek position and show a toast on the UI thread; no event
                    // goes to the callback and the controls keep their state.
                    position = 0;
                    Log.e(TAG, "onPlayerError： code "+code +" message: "+msg);
                    activity.runOnUiThread(()->{
                        Toaster.show("示范视频加载失败，请重试～");
                    });
                }

                @Override
                public void onRenderedFirstFrame() {
                    Log.d(TAG, "onShowVideLayout-onAccurateSeekComplete");
                    if(!folded) {
                        showControls();
                    }
                }
            });
        }

        Point point = new Point();
        DeviceUtils.getScreenSize(activity, point);
        // Example: a 1080 x 2400 screen gives
        // {"error":0,"devicePx":{"deviceWidth":1080,"deviceHeight":2400}}, sent as
        // videoPlayerLoadResult.
        String payload = String.format("{\"error\":0,\"devicePx\":{\"deviceWidth\":%d,\"deviceHeight\":%d}}", point.x, point.y);
        Log.d(TAG, "deviceSize:" + payload);
        System.out.print("deviceSize:" + payload);
        if (callback != null) {
            callback.onVideoPlayerEvent("videoPlayerLoadResult", new RawJson(payload));
        }
        videoPath = filePath;
    }

    /**
     * The field is cleared only when the dialog was showing; showSpeedDialog builds a new dialog
     * in both cases.
     */
    public void dismissSpeedDialog() {
        if (speedResetTimer != null) {
            speedResetTimer.cancel();
            speedResetTimer = null;
        }
        if (speedDialog != null && speedDialog.isShowing()) {
            speedDialog.dismiss();
            speedDialog = null;
        }
    }

    public void pause() {
        LogUtils.log(TAG, "EVT_VIDEO_PLAYER_PAUSE: ");
        activity.runOnUiThread(() -> {
            if (playerView != null) {
                playerView.pause();
            }
        });
    }

    /**
     * Places the container in pixels as given: the bottom rule is dropped so leftMargin x and
     * topMargin y measure from the top left. Example: style width 1080, height 600, x 0, y 200
     * gives a 1080 x 600 container 200 px from the top. The speed and unfold buttons stay where
     * they were, and nothing happens before the first successful load.
     */
    public void updateLayout(JSONObject json) {
        LogUtils.log(TAG, "evtVideoPlayUi: ");
        activity.runOnUiThread( () -> {
            if (playerContainer == null) {
                return;
            }
            final JSONObject style = JSONObjectUtil.safeReadObject(json, "style");
            final int width = JSONObjectUtil.safeReadInt(style, "width");
            final int height = JSONObjectUtil.safeReadInt(style, "height");
            final int x = JSONObjectUtil.safeReadInt(style, "x");
            final int y = JSONObjectUtil.safeReadInt(style, "y");
            ViewGroup.LayoutParams params = playerContainer.getLayoutParams();
            if (!(params instanceof RelativeLayout.LayoutParams)) {
                return;
            }
            RelativeLayout.LayoutParams rParam = (RelativeLayout.LayoutParams) params;
            rParam.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rParam.width = width;
            rParam.height = height;
            rParam.leftMargin = x;
            rParam.topMargin = y;
            playerContainer.setLayoutParams(rParam);
        });
    }

    /**
     * Gives a bottom margin that puts the unfold button's top 20 px, or 36 px on large screens,
     * below the top of the default container when parentView is as tall as the screen. Example:
     * height 2400 and a 105 px button give 800 - 20 - 105 = 675.
     */
    private int computeUnfoldMargin(Point point, int buttonHeight) {
        final int containerHeight = point.y / 3;
        return containerHeight - (isLargeScreen()?36:20) - buttonHeight;
    }

    /**
     * At rate 1 the group is left as inflated; otherwise 0.5, 0.75, 1.25 and 1.5 map to rb_0,
     * rb_1, rb_3 and rb_4, and any other rate, such as 2 from setRate, maps to rb_2.
     */
    private void checkRate(RadioGroup radioGroup) {
        if (playbackRate== 1) return;
        int id = R.id.rb_2;
        if (playbackRate== 0.5) {
            id = R.id.rb_0;
        } else if(playbackRate== 0.75) {
            id = R.id.rb_1;
        } else if(playbackRate== 1.25) {
            id = R.id.rb_3;
        } else if(playbackRate== 1.5) {
            id = R.id.rb_4;
        }
        if (radioGroup != null) {
            // Clearing first leaves only the chosen button checked.
            radioGroup.clearCheck();
        }
        RadioButton rb = radioGroup.findViewById(id);
        if (rb != null) {
            rb.setChecked(true);
        }
    }

    /**
     * Replaces the listener for later events; null silences them, since every report checks for
     * null.
     */
    public void setCallback(VideoPlayerListener callback) {
        this.callback = callback;
    }
}
