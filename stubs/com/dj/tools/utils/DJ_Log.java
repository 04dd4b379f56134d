// Stand-in for the game channel's SDK (no registry serves it): its log, under one tag.
package com.dj.tools.utils;

import android.util.Log;

public class DJ_Log {
    public static final String TAG = "DJ_SDK";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
