/*
 * Keeps one process-wide FluidSynth that plays raw MIDI byte buffers, using an sf2 soundfont
 * copied from the app's assets into internal storage if it is not already there. open must succeed
 * before play does anything, and close drops the synth so that a later open builds a new one. The
 * static block loads the native midi-utils library when the class initializes.
 */
package com.soltevo.midi_utils;

import android.content.Context;
import android.media.AudioFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class VirtualMidiSoundPlayer {
    /**
     * Built when the class loads; since the constructor is private, every caller shares this
     * instance and its synth.
     */
    private static final VirtualMidiSoundPlayer instance = new VirtualMidiSoundPlayer();

    private VirtualMidiSoundPlayer() {
    }

    public static VirtualMidiSoundPlayer getInstance() {
        return instance;
    }

    private FluidSynth fluidSynth = null;

    public void close() {
        if (fluidSynth != null) {
            fluidSynth.close();
            fluidSynth = null;
        }
    }

    public boolean open(Context context) {
        // A second open while a synth exists does nothing; if the asset copy fails, the field
        // stays null and false comes back.
        if (fluidSynth == null) {
            String sf2Path = copyFileFromAssets(context, "SC55_Piano_V2.sf2");
            if (sf2Path != null) {
                fluidSynth = new FluidSynth(sf2Path, 44100, AudioFormat.CHANNEL_OUT_STEREO);
                fluidSynth.open();
            }
        }
        return fluidSynth != null;
    }

    public int play(byte[] buffer) {
        if (fluidSynth == null) {
            // -1 means open has not succeeded yet, or close has run since.
            return -1;
        }

        fluidSynth.synchronize(buffer);

        return 0;
    }

    private String copyFileFromAssets(Context context, String filename) {
        if (context == null) {
            return null;
        }

        File outFile = new File(context.getFilesDir(), filename);

        // An existing file is reused as is; a failed copy leaves none behind.
        if (outFile.exists()) {
            return outFile.getAbsolutePath();
        } else {
            InputStream inputStream = null;
            try {
                inputStream = context.getAssets().open(filename);
                FileOutputStream outputStream = new FileOutputStream(outFile);
                try {
                    byte[] buffer = new byte[1024];
                    int bytesRead;

                    while ((bytesRead = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                } finally {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // The partial file goes, so the next open copies the asset again.
                outFile.delete();
                return null;
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Returning here overrides the normal return, so a failed close of the input
                    // yields null even after a full copy, and the written file is kept.
                    return null;
                }
            }
            return outFile.getAbsolutePath();
        }
    }

    static {
        System.loadLibrary("midi-utils");
    }
}
