/*
 * Reads the CHANNEL_CODE and INSTALL_SOURCE application meta-data and the package version code,
 * caching the two meta-data values in public static fields after the first successful read.
 */
package com.raldavik.maetsar.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ManifestUtil {
    /**
     * On any failure, including absent meta-data, it returns "" and leaves channel null, so the
     * next call tries again.
     */
    public static String getChannel(Context context) {
        try {
            if (channel == null) {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                channel = appInfo.metaData.getString("CHANNEL_CODE");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return channel;
    }

    public static String getInstallsource(Context context) {
        try {
            if (installSource == null) {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // A missing INSTALL_SOURCE key reads as 0 and is cached as "0".
                int sourceInt = appInfo.metaData.getInt("INSTALL_SOURCE");
                installSource = Integer.toString(sourceInt);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return installSource;
    }

    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo pckInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Returns 0 when the package lookup fails.
            versionCode = pckInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Null until the first successful lookup; a value assigned directly is returned without
     * reading the package.
     */
    public static String channel, installSource;
}
