/*
 * Picks a device identifier: the system ANDROID_ID when present, otherwise a random UUID.
 */
package com.selnelix.sdk.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceIdUtil {
    public static String getFallbackId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or empty id falls back to a new UUID on each call, so that result differs between
        // calls.
        if (TextUtils.isEmpty(androidId)) {
            return UUID.randomUUID().toString();
        }
        return androidId;
    }
}
