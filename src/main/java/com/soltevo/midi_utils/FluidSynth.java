/*
 * Renders MIDI to sound on background threads. Each SynchronizeThread opens its own native synth,
 * configures it from the sample rate and channel config given to the constructor, and loads the
 * sound font. It then loops, filling a 16-bit PCM buffer and writing it to a streaming AudioTrack.
 * open starts THREAD_COUNT threads, and does nothing while threads already exist. synchronize
 * passes a byte array to every thread whose synth is open and whose loop is running, holding that
 * thread's lock so it never overlaps a buffer fill. close signals each thread to stop, joins those
 * already in their loop and empties the list, after which open can start fresh threads.
 */
package com.soltevo.midi_utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.ArrayList;

class FluidSynth {
    /**
     * Number of render threads that open starts; each one drives its own AudioTrack.
     */
    static final int THREAD_COUNT = 1; // How many Synchronize thread.

    //
    // Private Members
    //
    private String soundFont = null;
    private int sampleRate = 0;
    private int channelConfig = -1;
    /**
     * Guarded by its own monitor in open, close and synchronize, so the list is never walked while
     * it is being changed.
     */
    private final ArrayList<SynchronizeThread> synchronizeThreads;

    FluidSynth(String soundFont, int sampleRate, int channelConfig) {
        this.soundFont = soundFont;
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.synchronizeThreads = new ArrayList<>();
    }

    //
    // Private native methods
    //
    private static native long nativeOpen();
    private static native void nativeClose(long handle);
    private static native int nativeSetStr(long handle, String name, String val);
    private static native int nativeSetInt(long handle, String name, int val);
    private static native int nativeSetNum(long handle, String name, double val);
    private static native int nativeLoadFont(long handle, String sf2_path);
    private static native void nativeUnLoadFont(long handle, String sf2_path);
    private static native int nativeReady(long handle);
    private static native void nativeSynchronize(long handle, byte[] data);
    private static native void nativeFillBuffer(long handle, short[] buffer);

    // Each synchronize thread owns a synth handle and streams its rendered audio to an AudioTrack.
    private static class SynchronizeThread extends Thread {
        //
        // Private Members
        //
        private long handle = 0;
        /**
         * Set only after the AudioTrack is playing. synchronize skips the thread until then, and
         * close uses it to decide whether to join.
         */
        private volatile boolean running = false;
        /**
         * Set by close; a thread closed before its render loop starts skips the loop and ends.
         */
        private volatile boolean closed = false;
        /**
         * Serialises nativeFillBuffer on the render thread against nativeSynchronize from callers,
         * so one synth handle is never used by both at once.
         */
        private final Object lock = new Object();
        FluidSynth fluidSynth;

        //
        // Constructor
        //
        SynchronizeThread(FluidSynth self) throws IllegalArgumentException {
            super();
            fluidSynth = self;
        }

        //
        // Private methods
        //
        private void closeHandle() {
            // Zeroing the handle makes synchronize treat this thread as having no synth.
            nativeClose(handle);
            handle = 0;
        }

        private void confFluidSynth() {
            // Runs after nativeOpen and before nativeReady, so these settings are in place when
            // the synth is readied.
            nativeSetNum(handle, "synth.sample-rate", fluidSynth.sampleRate);
            // One stereo pair, matching the stereo channelConfig the player passes.
            nativeSetInt(handle, "synth.audio-channels", 1);
            nativeSetInt(handle, "synth.cpu-cores", 2);
            nativeSetNum(handle, "synth.gain", 1.0f);
        }

        //
        // Public methods
        //
        public void close() {
            closed = true;
            // A thread that never reached its render loop is not joined here; it sees closed.
            if (!running) {
                return;
            }

            // Clearing running ends the render loop after its current write. join then waits until
            // the thread has released the AudioTrack and closed the synth.
            running = false;
            try {
                join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        //
        // Overridden methods
        //
        @Override
        public void run() {
            super.run();

            // A zero handle means the synth could not be opened, so the thread ends with nothing
            // to release.
            handle = nativeOpen();
            if (handle == 0) {
                return;
            }

            confFluidSynth();

            if (nativeReady(handle) != 0) {
                return;
            }

            // A result below 1 is treated as a failed load. The handle is closed so that
            // synchronize ignores this thread.
            if (nativeLoadFont(handle, fluidSynth.soundFont) < 1) {
                closeHandle();
                return;
            }

            AudioTrack aout = null; // Audio out.
            try {
                // Uses the minimum buffer size AudioTrack accepts for this rate and channel layout
                // in 16-bit PCM.
                final int buffer_size = AudioTrack.getMinBufferSize(fluidSynth.sampleRate, fluidSynth.channelConfig, AudioFormat.ENCODING_PCM_16BIT);
                aout = new AudioTrack(AudioManager.STREAM_MUSIC, fluidSynth.sampleRate, fluidSynth.channelConfig, AudioFormat.ENCODING_PCM_16BIT, buffer_size, AudioTrack.MODE_STREAM);
                aout.play();

                // 2048 samples per write, 1024 stereo frames; at 44100 Hz that is about 23 ms of audio.
                final int chuck_size = 2048;
                short[] buffer = new short[chuck_size];

                // Marked running only once playback has started, so synchronize never reaches a
                // synth that has no audio output.
                running = true;
                // The loop also checks closed, so a close that ran before running was set still
                // stops it. In streaming mode, write waits until the data is queued, which paces
                // the loop to playback speed.
                while (running && !closed) {
                    synchronized (lock) {
                        nativeFillBuffer(handle, buffer);
                    }
                    aout.write(buffer, 0, chuck_size);
                }
            } catch (Exception ex) {
                Log.d("FluidSynth", "error: " + ex.getMessage());
            } finally {
                if (aout != null) {
                    try {
                        // stop and release aout
                        if (aout.getState() == AudioTrack.STATE_INITIALIZED) {
                            aout.stop();
                        }
                        aout.release();
                    } catch (Exception ex) {
                        Log.d("FluidSynth", " fianlly error: " + ex.getMessage());
                    }
                }
            }

            // Runs after the audio output is released, whether the loop ended normally or through
            // an exception.
            nativeUnLoadFont(handle, fluidSynth.soundFont); // Unload sf2 file
            closeHandle(); // Close handle
        }
    }

    void close() {
        synchronized (synchronizeThreads) {
            for (SynchronizeThread synchronize_thread : synchronizeThreads) {
                // Threads are closed one after another, so the call blocks until every thread that
                // was in its loop has ended.
                synchronize_thread.close();
            }
            synchronizeThreads.clear();
        }
    }

    void open() {
        synchronized (synchronizeThreads) {
            // A non-empty list means threads were already started, so repeated open calls do not
            // stack synths.
            if (!synchronizeThreads.isEmpty()) {
                return;
            }
            for (int i = 0; i < THREAD_COUNT; i++) {
                final SynchronizeThread synchronize_thread = new SynchronizeThread(this);
                synchronizeThreads.add(synchronize_thread);
                synchronize_thread.start();
            }
        }
    }

    void synchronize(byte[] data) {
        synchronized (synchronizeThreads) {
            for (SynchronizeThread synchronize_thread : synchronizeThreads) {
                // Threads still opening, or already finished, have a zero handle or are not
                // running and are skipped, so data sent at those times is dropped.
                if (synchronize_thread.handle != 0) {
                    if (synchronize_thread.running) {
                        synchronized (synchronize_thread.lock) {
                            nativeSynchronize(synchronize_thread.handle, data);
                        }
                    }
                }
            }
        }
    }
}
