// Stand-in for GSYVideoPlayer's Debuger (not the real library): the player's switchable log,
// written to android.util.Log once enabled.
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

public final class Debuger {
    private static final String TAG = "GSYVideoPlayer";
    private static boolean enabled;

    private Debuger() {
    }

    public static void enable() {
        enabled = true;
    }

    public static void printfLog(String message) {
        if (enabled) {
            Log.d(TAG, message);
        }
    }

    public static void printfError(String message) {
        if (enabled) {
            Log.e(TAG, message);
        }
    }
}
