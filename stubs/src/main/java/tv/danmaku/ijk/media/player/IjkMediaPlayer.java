// Stand-in for the ijkplayer library (befovy's fork used by fijkplayer; not served; its native
// decoder is absent): only the members this app calls. Decoding is handed to Android's
// MediaPlayer. Events reach the IjkEventListeners with the fork's codes: 200 prepared,
// 400 video size (arg1 width, arg2 height), 300 completed, 100 error (arg1 what, obj a message),
// 600 seek complete (arg1 position) and, with the player option "enable-accurate-seek", also
// 900 accurate seek complete. Like ijkplayer's default player option "start-on-prepared" = 1, it
// starts playing once prepared; a speed given before that is applied when it plays.
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final Map<String, Long> playerOptions = new HashMap<>();
    private final List<IjkEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private OnPreparedListener onPreparedListener;
    private boolean prepared;
    private boolean playing;
    private float speed = 1f;

    public IjkMediaPlayer() {
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(this);
            }
            event(200, 0, 0, null);
            if (option("start-on-prepared", 1) != 0) {
                start();
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> event(400, width, height, null));
        mediaPlayer.setOnCompletionListener(mp -> {
            playing = false;
            event(300, 0, 0, null);
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            playing = false;
            event(100, what, extra, "MediaPlayer error " + what + ", " + extra);
            return true;
        });
        mediaPlayer.setOnSeekCompleteListener(mp -> {
            int position = mediaPlayer.getCurrentPosition();
            event(600, position, 0, null);
            if (option("enable-accurate-seek", 0) != 0) {
                event(900, position, 0, null);
            }
        });
    }

    private long option(String name, long defaultValue) {
        Long value = playerOptions.get(name);
        return value == null ? defaultValue : value;
    }

    private void event(int what, int arg1, int arg2, Object obj) {
        for (IjkEventListener listener : eventListeners) {
            listener.onEvent(this, what, arg1, arg2, obj);
        }
    }

    /** Player options are kept; the decoder choices ("mediacodec", "soundtouch") are MediaPlayer's own. */
    public void setOption(int category, String name, long value) {
        if (category == OPT_CATEGORY_PLAYER) {
            playerOptions.put(name, value);
        }
    }

    public void addIjkEventListener(IjkEventListener listener) {
        eventListeners.add(listener);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mediaPlayer.setOnBufferingUpdateListener(listener == null ? null
                : (mp, percent) -> listener.onBufferingUpdate(this, percent));
    }

    public void setDataSource(String path) throws IOException {
        mediaPlayer.setDataSource(path);
    }

    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    public void setDisplay(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    public void prepareAsync() {
        mediaPlayer.prepareAsync();
    }

    public boolean isPlayable() {
        return prepared;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void start() {
        if (!prepared) {
            return;
        }
        mediaPlayer.start();
        playing = true;
        applySpeed();
    }

    public void pause() {
        if (playing) {
            mediaPlayer.pause();
            playing = false;
        }
    }

    public void stop() {
        if (prepared) {
            mediaPlayer.stop();
        }
        prepared = false;
        playing = false;
    }

    public void reset() {
        mediaPlayer.reset();
        prepared = false;
        playing = false;
    }

    public void release() {
        eventListeners.clear();
        onPreparedListener = null;
        mediaPlayer.release();
        prepared = false;
        playing = false;
    }

    public void seekTo(long msec) {
        if (prepared) {
            mediaPlayer.seekTo(msec, option("enable-accurate-seek", 0) != 0
                    ? MediaPlayer.SEEK_CLOSEST : MediaPlayer.SEEK_PREVIOUS_SYNC);
        }
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public void setVolume(float left, float right) {
        mediaPlayer.setVolume(left, right);
    }

    /** Kept until playing: MediaPlayer starts playback when given a speed while paused. */
    public void setSpeed(float speed) {
        this.speed = speed;
        applySpeed();
    }

    private void applySpeed() {
        if (playing) {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }
}
