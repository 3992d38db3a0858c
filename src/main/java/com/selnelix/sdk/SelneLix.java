/*
 * Gives callers the device id through one static call that delegates to DeviceHelper.
 */
package com.selnelix.sdk;

import android.app.Activity;

import com.selnelix.sdk.platform.DeviceHelper;

public class SelneLix {
    public static String getDeviceId(Activity activity) {
        return DeviceHelper.getDeviceId(activity);
    }
}
