// Stand-in for the Flutter engine's BinaryMessenger (the engine is not served). Messages between
// the Dart side and native code travel here as MethodCall objects instead of encoded bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** Native side: the handler for calls that the Dart side makes on this channel. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Native side: a call to the Dart side on this channel; reply may be null. */
    void invokeOnDart(String channel, MethodCall call, MethodChannel.Result reply);
}
