/*
 * Wraps a native audio player from the soltevo-audio library as one lazily created, process-wide
 * instance. The constructor registers a native callback. onCallback turns integer codes into calls
 * on the single listener set with setAudioPlayerCallback. Volume and mute are kept in Java: the
 * stored volume survives muting, and both resetVolume and setMute push the effective level (zero
 * when muted) to native setVolume. Playback control, seeking and position queries go straight to
 * native methods.
 */
package com.soltevo.framework.app;

import android.util.Log;

/**
 * Audio Player
 */
@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class SoltevoAudioPlayer {

    private static final String TAG = "SoltevoAudioPlayer";

    // The single shared instance; it is created on the first getInstance call and never cleared.
    private static SoltevoAudioPlayer ourInstance = null;

    static {
        // Loads the native library before any native method can be bound, so the first use of the
        // class fails if the library is missing.
        System.loadLibrary("soltevo-audio");
    }

    // Last requested volume, kept while muted so that unmuting restores it.
    private float playerVolume = 0.75f;
    private boolean playerMuted = false;

    private AudioPlayerCallback callback = null;

    private SoltevoAudioPlayer() {
        registerCallback();
    }

    // Synchronized so that two threads racing on first use cannot build two instances, each
    // registering its own native callback.
    public static synchronized SoltevoAudioPlayer getInstance() {
        if (ourInstance == null) {
            ourInstance = new SoltevoAudioPlayer();
        }

        return ourInstance;
    }


    public void onCallback(int messageWhat) {
        Log.d(TAG, "onCallback: " + messageWhat);

        if (callback == null) {
            return;
        }

        // Codes map as follows: 0 to onLoadSuccess, 1 to onError(1), and 4 to onPlayerFinish.
        // Every other code is only logged.
        if (messageWhat == 0) {
            callback.onLoadSuccess();
        } else if (messageWhat == 1) {
            callback.onError(messageWhat);
        } else if (messageWhat == 4) {
            callback.onPlayerFinish();
        }
    }


    /**
     * Remove Audio Player callback
     */
    public void removeAudioPlayerCallback() {
        callback = null;
    }

    private native void setVolume(float volume);

    public void resetVolume(float volume) {
        playerVolume = volume;
        // The level is stored even while muted. For example, resetVolume(0.5) during mute sends 0
        // now and sends 0.5 on setMute(false).
        setVolume(playerMuted ? 0 : volume);
    }

    public void setAudioPlayerCallback(AudioPlayerCallback callback) {
        this.callback = callback;
    }

    public void setMute(boolean mute) {
        playerMuted = mute;
        setVolume(playerMuted ? 0 : playerVolume);
    }



    private native void registerCallback();

    private native void unregisterCallback();

    public native int setFileName(String fileName);

    public native void reset();

    public native void play(boolean loop);

    public native void pause();

    public native void resume();

    public native void setTempo(double tempo);

    public native void seek(float time);

    public native void stop();

    public native boolean isPlaying();

    public native float getDuration();

    public native float getCurrent();

    public native float getDurationMs();

    public native float getCurrentMs();

    public interface AudioPlayerCallback {
        void onLoadSuccess();

        void onError(int code);

        void onPlayerFinish();
    }
}
