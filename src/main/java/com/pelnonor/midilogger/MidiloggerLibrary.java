/*
 * Binds a native library through JNA direct mapping and exposes its functions as static methods.
 * log sends a tagged message to the Android log and, after optional formatting, to the native
 * logTag; init registers two pointer callbacks.
 */
package com.pelnonor.midilogger;

import android.util.Log;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;

public class MidiloggerLibrary implements Library {

    public static final String JNA_LIBRARY_NAME = "midilogger";
    /**
     * Runs before the static block by textual order, so register gets a loaded library; a missing
     * library fails class initialization.
     */
    public static final NativeLibrary JNA_NATIVE_LIB = NativeLibrary.getInstance(MidiloggerLibrary.JNA_LIBRARY_NAME);

    static {
        Native.register(MidiloggerLibrary.class, MidiloggerLibrary.JNA_NATIVE_LIB);
    }

    public static native void init(String target, FileCallback file, ErrorCallback error);

    public static native void start();

    public static native void stop();

    public static native int getSocketPort();

    public static native void logMsg(String msg);

    public static native void logTag(String tag, String msg);

    private static String createMessage(String message, Object... arguments) {
        // With no arguments the message skips String.format, so a plain '%' cannot throw.
        if (arguments == null || arguments.length == 0) {
            return message;
        } else {
            return String.format(message, arguments);
        }
    }

    public static void log(String tag, String message, Object... arguments) {
        Log.w(tag, message);
        logTag(tag, createMessage(message, arguments));
    }

    public interface FileCallback extends Callback {
        void apply(Pointer file);
    }

    public interface ErrorCallback extends Callback {
        void apply(Pointer error);
    }
}
