/*
 * Plays one video path through an IjkMediaPlayer drawn into a TextureView that this FrameLayout
 * adds to itself. The first setVideoPath only builds the TextureView, and loading waits until
 * onSurfaceTextureAvailable wraps the texture in a Surface; later setVideoPath calls reload at
 * once on that surface. Each load replaces any old player, prepares the new one asynchronously and
 * registers this view for player events. onEvent filters those events and dispatchEvent turns them
 * into PlayerListener calls, texture rescaling and a seek that was requested before preparation
 * finished. The public controls forward to the current player and do nothing, or return 0 or
 * false, when no player exists.
 */
package com.pelnonor.sing.ui.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkEventListener;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IJKPlayerTexture extends FrameLayout implements TextureView.SurfaceTextureListener, IjkEventListener {
    private static final long defaultPosition = 0;   //毫秒

    private static final String TAG = "IJKPlayerTexture";

    private Context context;
    private TextureView textureView;
    private PlayerListener playerListener;

    private Surface surface;

    // 准备完成后需要跳转到的位置
    long seekPosition = 0;

    /**
     * Null until the first load and again after release, which is why every public control checks
     * it first.
     */
    private IjkMediaPlayer player = null;

    /**
     * The empty string marks that no path was set yet, and that is what makes setVideoPath build
     * the TextureView instead of reloading.
     */
    private String videoPath = "";

    public boolean isFirstSeek() {
        return firstSeek;
    }

    /**
     * Stays true until the first seekTo call, and while it is true seekTo never hides the view.
     */
    private boolean firstSeek = true;

    public IJKPlayerTexture(@NonNull Context context) {
        super(context);
        setContext(context);
    }

    public IJKPlayerTexture(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public IJKPlayerTexture(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContext(context);
    }

    @SuppressLint("NewApi")
    public IJKPlayerTexture(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * Stops, detaches and releases any previous player before making a new one, so only one player
     * is held at a time. The options turn off MediaCodec hardware decoding, ask for accurate
     * rather than keyframe seeks and enable soundtouch audio processing, which is used when
     * setSpeed changes the rate.
     */
    private void createPlayer() {

        Log.e(TAG, "createPlayer: MTMTMT ");

        if (player != null) {
            player.stop();// 停止播放
            player.setDisplay(null);
            player.release();// 释放掉相关的解码资源以及其他资源
        }
        player = new IjkMediaPlayer();
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1);
        if (playerListener != null) {
            player.setOnBufferingUpdateListener((mp, percent) -> {
                Log.e(TAG, "onBufferingUpdate: MTMTMT ");
            });
        }
    }

    /**
     * This view is registered as the surface listener before the TextureView is added, so the
     * first onSurfaceTextureAvailable, which starts loading, is not missed. The texture is
     * centred; adjustAspectRatio later scales what it shows.
     */
    private void createTextureView() {
        Log.e(TAG, "createTextureView: MTMTMT ");
        textureView = null;
        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(this);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        textureView.setLayoutParams(lp);
        addView(textureView);
    }

    /**
     * Needs surface to be set already. The player is bound to it before prepareAsync, and
     * completion of preparation arrives later through onEvent, not on return. Any exception from
     * creation, setDataSource or preparation is reported as onError(-1, message).
     */
    private void loadVideo() {
        Log.e(TAG, "load: MTMTMT ");
        try {
            createPlayer();
            player.setDataSource(videoPath);
            player.setLooping(false);
            player.setSurface(surface);
            player.prepareAsync();
            player.addIjkEventListener(this);
        } catch (Exception e) {
            e.printStackTrace();
            if (playerListener != null) {
                playerListener.onError(-1, e.getMessage());
            }
        }
    }

    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    public void pause() {
        Log.e(TAG, "pause: MTMTMT ");
        if (player != null) {
            player.pause();
        }
    }

    public void reset() {
        if (player != null) {
            player.reset();
        }
    }

    /**
     * Resets, releases and drops the player, so afterwards every control is a no-op until a later
     * load creates another one.
     */
    public void release() {
        Log.e(TAG, "release: MTMTMT ");
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
    }

    public void resetPlayer() {
        Log.e(TAG, "reset: MTMTMT ");
        if (player != null) {
            player.reset();
        }
    }

    public void start() {
        Log.e(TAG, "start: MTMTMT ");
        if (player != null) {
            player.start();
        }
    }

    public long getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0L;
    }

    public long getDuration() {
        if (player != null) {
            return player.getDuration();
        }
        return 0L;
    }

    public void stop() {
        Log.e(TAG, "stop: MTMTMT ");
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void onEvent(IjkMediaPlayer ijkMediaPlayer, int what, int arg1, int arg2, Object obj) {
        Log.e(TAG, "onEvent: MTMTMT " + what + " " + arg1 + " " + arg2 + " " + obj);
        switch (what) {
            // 这些事件，直接发送给业务层
            case 2:
            case 5:
            case 100:
            case 200:
            case 300:
            case 400:
            case 402:
            case 403:
            case 404:
            case 500:
            case 501:
            case 502:
            case 510:
            case 600:
            case 700:
            case 900: {
                dispatchEvent(what, arg1, arg2, obj);
                break;
            }
            default:
                // 其他事件不发送(也可以在下面的 dispatchEvent 方法中进行switch过滤)
                break;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        Log.e(TAG, "onSurfaceTextureAvailable: MTMTMT ");
        loadVideo();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
        Log.e(TAG, "onSurfaceTextureDestroyed: MTMTMT ");
        // Returning true lets the TextureView release the SurfaceTexture; nothing here keeps it.
        surface.release();
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
        Log.e(TAG, "onSurfaceTextureSizeChanged: MTMTMT ");
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {

    }

    /**
     * Passing false restores the volume last given to setVolume (full volume before any).
     */
    public void setPlayMute(boolean playMute) {
        // With no player nothing happens, and the mute request is not stored for a player created
        // later.
        if (player != null) {
            if (playMute) {
                player.setVolume(0, 0);
            } else {
                player.setVolume(leftVolume, rightVolume);
            }
        }
    }

    /**
     * The listener is stored for the events handled in dispatchEvent, but the prepared callback
     * that reports onIsPlayingChanged(true) is attached only to the player that exists at this
     * moment.
     */
    public void setPlayerListener(PlayerListener listener) {
        Log.e(TAG, "setPlayerListener: MTMTMT ");
        playerListener = listener;
        if (player != null) {
            player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer iMediaPlayer) {
                    Log.e(TAG, "onPrepared: MTMTMT ");
                    listener.onIsPlayingChanged(true);
                }
            });
        }
    }

    public void setSpeed(float speed) {
        Log.e(TAG, "setSpeed: MTMTMT " + speed);
        if (player != null) {
            player.setSpeed(speed);
        }
    }

    /**
     * Example: a first call with a.mp4 stores it and adds a TextureView, and loading starts when
     * the surface appears; a second call with b.mp4 stores it and calls loadVideo directly, which
     * replaces the player.
     */
    public void setVideoPath(String videoPath) {
        Log.e(TAG, "setVideoPath: MTMTMT ");
        if (TextUtils.equals("", this.videoPath)) {
            this.videoPath = videoPath;
            createTextureView();
        } else {
            this.videoPath = videoPath;
            loadVideo();
        }

    }

    private float leftVolume = 1f, rightVolume = 1f;

    public void setVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
        if (player != null) {
            player.setVolume(leftVolume, rightVolume);
        }
    }

    /**
     * Records msec as the pending position and seeks at once only if the player is playable;
     * otherwise the prepared event (200) in dispatchEvent repeats the call. Example: seekTo(5000)
     * before preparation stores 5000 and clears firstSeek. The 200 event then calls seekTo(5000)
     * again, which seeks and, since firstSeek is now false and 5000 is positive, hides the view.
     */
    public void seekTo(long msec) {

        Log.e(TAG, "seekTo 0: MTMTMT " + msec);
        seekPosition = msec;

        if (msec > 0 && !firstSeek) {
            setVisibility(GONE);
        }
        firstSeek = false;
        if (player != null && player.isPlayable()) {
            player.seekTo(msec);
        }
    }

    /**
     * Size events rescale the texture. The prepare, completion, error and accurate-seek events
     * call the PlayerListener. The remaining codes copy arg1 and arg2 into named entries of event.
     */
    private void dispatchEvent(int what, int arg1, int arg2, Object obj) {
        Map event = new HashMap();
        switch (what) {
            case 5: {
                adjustAspectRatio(arg1, arg2);
                event.put("event", "size_changed");
                break;
            }
            case 400: {
                adjustAspectRatio(arg1, arg2);
                event.put("event", "size_changed");
                break;
            }
            case 402:
            case 403: {
                event.put("event", "rendering_start");
                event.put("type", what == 402 ? "video" : "audio");
                break;
            }
            case 404: {
                event.put("event", "rotate");
                event.put("degree", arg1);
                break;
            }
            case 500:
            case 501: {
                event.put("event", "freeze");
                event.put("value", what == 500);
                break;
            }
            case 502: {
                event.put("event", "buffering");
                event.put("head", arg1);
                event.put("percent", arg2);
                break;
            }
            case 510: {
                event.put("event", "pos");
                event.put("pos", arg1);
                break;
            }
            case 600: {
                Log.e(TAG, "seekTo 1: MTMTMT " + seekPosition);
                event.put("event", "seek_complete");
                event.put("pos", arg1);
                event.put("err", arg2);
                // A finished seek clears the pending position so a later prepared event does not
                // repeat it.
                seekPosition = 0L;
                break;
            }
            case 700: {
                event.put("event", "state_change");
                event.put("new", arg1);
                event.put("old", arg2);
                break;
            }
            // 准备完成
            case 200: {
                if (playerListener != null) {
                    playerListener.onPrepared();
                }
                // seekTo stores the position again, so it has to be cleared after the call.
                if (seekPosition != 0L) {
                    Log.e(TAG, "seekTo 2: MTMTMT " + seekPosition);
                    seekTo(seekPosition);
                    seekPosition = 0L;
                }
                break;
            }
            // 播放完成
            case 2:
            case 300: {
                if (playerListener != null) {
                    playerListener.onPlaybackEnded();
                }
                break;
            }
            // 错误事件
            case 100: {
                if (playerListener != null) {
                    playerListener.onError(arg1, obj.toString());
                }
                break;
            }
            // 精确跳转完成
            case 900: {
                Log.e(TAG, "ACCURATE_SEEK_COMPLETE");
                if (playerListener != null) {
                    playerListener.onRenderedFirstFrame();
                }
                break;
            }
            default:
                // 其他事件不发送(也可以在上面的 onEvent 方法中进行switch过滤)
                break;
        }
    }

    /**
     * Fits the video inside the texture's current size while keeping the ratio
     * videoHeight/videoWidth, and centres it. Example: a 1080x1920 view and a 1920x1080 video give
     * ratio 0.5625; 1920 > 607.5, so the content becomes 1080x607 and is shifted down by 656.5.
     */
    private void adjustAspectRatio(int videoWidth, int videoHeight) {
        Log.e(TAG, "adjustAspectRation: MTMTMT ");
        if (textureView == null) return;
        int viewWidth = textureView.getWidth();
        int viewHeight = textureView.getHeight();
        float aspectRatio = videoHeight * 1f / videoWidth;
        int newWidth, newHeight;
        if (viewHeight > viewWidth * aspectRatio) {
            // limited by narrow width; restrict height
            newWidth = viewWidth;
            newHeight = (int) (viewWidth * aspectRatio);
        } else {
            // limited by short height; restrict width
            newHeight = viewHeight;
            newWidth = (int) (viewHeight / aspectRatio);
        }
        float xoff = (float) ((viewWidth - newWidth) / 2.0);
        float yoff = (float) ((viewHeight - newHeight) / 2.0);
        Matrix txform = new Matrix();
        textureView.getTransform(txform);
        // setScale replaces what getTransform read, so each call starts fresh. The factors are
        // relative to the view size because the texture content fills the view by default.
        txform.setScale(newWidth * 1f / viewWidth, newHeight * 1f / viewHeight);
        txform.postTranslate(xoff, yoff);
        textureView.setTransform(txform);
    }
}
