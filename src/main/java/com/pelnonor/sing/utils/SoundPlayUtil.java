/*
 * Lazily builds one SoundPool with up to four streams and loads each asset from a copy in the
 * cache folder. Two maps track the sounds: asset name to sound id, and sound id to whether loading
 * succeeded. Playing a loaded sound starts a stream at once, while the first play of an asset
 * starts loading and returns 0, and the load-complete listener plays it. release frees the pool
 * and clears both maps, so the next play rebuilds everything.
 */
package com.pelnonor.sing.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays short sounds from the app's assets (the metronome tick) on one SoundPool. A sound is
 * loaded on its first play, which then starts as soon as loading completes.
 */
public class SoundPlayUtil {
    private static final String TAG = "SoundPlayUtil";
    private static SoundPlayUtil instance;
    private SoundPool soundPool;
    private final Map<String, Integer> soundIds = new HashMap<>();
    private final Map<Integer, Boolean> loaded = new HashMap<>();

    public static synchronized SoundPlayUtil getInstance() {
        if (instance == null) {
            instance = new SoundPlayUtil();
        }
        return instance;
    }

    /**
     * @return the stream id, or 0 while the sound is still loading
     */
    public synchronized int play(Context context, String assetName, boolean loop, float rate, int priority, float volume) {
        if (soundPool == null) {
            soundPool = new SoundPool.Builder().setMaxStreams(4)
                    .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build()).build();
        }
        Integer soundId = soundIds.get(assetName);
        // A sound whose id exists but is still loading or failed to load falls through and returns
        // 0 without loading again.
        if (soundId != null && Boolean.TRUE.equals(loaded.get(soundId))) {
            // SoundPool takes -1 as loop forever and 0 as play once.
            return soundPool.play(soundId, volume, volume, priority, loop ? -1 : 0, rate);
        }
        if (soundId == null) {
            String path = copyAsset(context, assetName);
            if (path == null) {
                return 0;
            }
            // SoundPool holds one listener, so this one replaces the listener set for any earlier
            // asset. It plays with the volume, loop, priority and rate of the play call that set
            // it.
            soundPool.setOnLoadCompleteListener((pool, id, status) -> {
                synchronized (SoundPlayUtil.this) {
                    loaded.put(id, status == 0);
                }
                if (status == 0) {
                    pool.play(id, volume, volume, priority, loop ? -1 : 0, rate);
                }
            });
            soundIds.put(assetName, soundPool.load(path, 1));
        }
        return 0;
    }

    public synchronized void stop(int streamId) {
        if (soundPool != null) {
            soundPool.stop(streamId);
        }
    }

    public synchronized void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        soundIds.clear();
        loaded.clear();
    }

    /** SoundPool loads from a file path: the asset is copied into the cache folder once. */
    private static String copyAsset(Context context, String assetName) {
        // An existing file of that name is used as is, without copying the asset again.
        File file = new File(context.getCacheDir(), assetName);
        if (file.isFile()) {
            return file.getAbsolutePath();
        }
        try (InputStream in = context.getAssets().open(assetName); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogUtils.log(TAG, "asset " + assetName + ": " + e.getMessage());
            file.delete();
            return null;
        }
    }
}
