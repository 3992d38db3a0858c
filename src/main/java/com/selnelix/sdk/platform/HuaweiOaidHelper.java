/*
 * Reads the Huawei OAID on a background thread and caches it in a static field. initOaid must run
 * before getOaidOrEmpty can return anything but "". Until the thread finishes, DeviceHelper skips
 * to its next ID source.
 */
package com.selnelix.sdk.platform;

import android.app.Activity;
import android.text.TextUtils;

import com.huawei.hms.ads.identifier.AdvertisingIdClient;
import com.selnelix.sdk.util.Logger;

import java.io.IOException;

public class HuaweiOaidHelper {
    /**
     * Null until the lookup succeeds. Any failure is only printed and leaves it unset.
     */
    private static String oaid;

    static String getOaid() {
        return oaid;
    }

    /**
     * Maps null or empty to "", so callers can call length() without a null check.
     */
    public static String getOaidOrEmpty(Activity activity) {
        if (TextUtils.isEmpty(oaid))
            return "";
        else
            return oaid;
    }

    public static void initOaid(final Activity activity) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                    if (advertisingIdInfo != null) {
                        HuaweiOaidHelper.oaid = advertisingIdInfo.getId();
                        Logger.log("oaid: " + getOaid());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }
}
