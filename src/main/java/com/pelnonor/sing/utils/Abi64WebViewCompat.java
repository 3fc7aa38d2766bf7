package com.pelnonor.sing.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.File;
import java.util.Arrays;

/**
 * WebView keeps compiled caches that crash it when the app next runs under another ABI (a 32-bit
 * install updated to 64-bit, or back): when the ABI changed since the last start, they are
 * deleted before any WebView is created.
 */
public class Abi64WebViewCompat {
    private static final String KEY_ABI = "webview_abi";

    public static void obliterate(Context context) {
        // CPU_ABI is the first ABI of the process's own bitness (API 21 has no Process.is64Bit).
        String abi = Arrays.asList(Build.SUPPORTED_64_BIT_ABIS).contains(Build.CPU_ABI) ? "64" : "32";
        SharedPreferences prefs = context.getSharedPreferences("sing_webview", Context.MODE_PRIVATE);
        String last = prefs.getString(KEY_ABI, null);
        if (last != null && !last.equals(abi)) {
            File webview = new File(context.getApplicationInfo().dataDir, "app_webview");
            delete(new File(webview, "GPUCache"));
            delete(new File(webview, "Default/GPUCache"));
        }
        prefs.edit().putString(KEY_ABI, abi).apply();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
