// Stand-in for the class the Flutter tool generates for an app's plugins: no Flutter plugin is
// part of this build, so there is nothing to register.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
