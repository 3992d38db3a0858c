/*
 * Writes every message at debug level under the SelneLix tag; String.valueOf turns null into
 * "null".
 */
package com.selnelix.sdk.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "SelneLix";

    public static void log(Object message) {
        Log.d(TAG, String.valueOf(message));
    }
}
