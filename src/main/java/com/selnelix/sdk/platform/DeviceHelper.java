/*
 * Resolves one device identifier per install, keeps it in a static cache and stores it, and also
 * offers small Activity helpers for URLs, sharing, the clipboard and a delayed login. getDeviceId
 * stores the ID in a file through FileStore when write-storage permission is granted, and
 * otherwise in private SharedPreferences. It takes the first usable source in this order:
 * HuaweiOaidHelper's OAID, then GoogleHelper's advertising ID, then DeviceIdUtil's fallback. The
 * first two only return values that their background threads have already cached, so an early call
 * skips to later sources. loginDelayed reports that ID as a LoginInfo.
 */
package com.selnelix.sdk.platform;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.selnelix.sdk.util.DeviceIdUtil;
import com.selnelix.sdk.util.FileStore;
import com.selnelix.sdk.util.Logger;
import com.selnelix.sdk.util.PermissionUtil;
import com.selnelix.sdk.result.IResult;
import com.selnelix.sdk.result.LoginInfo;

public class DeviceHelper {
    /**
     * Null until getDeviceId first resolves it. After that, every call returns this cached value
     * without checking the sources again.
     */
    private static String deviceId = null;

    public static String getDeviceId(Activity activity) {
        boolean hasWriteStoragePermission = DeviceHelper.hasWriteStoragePermission(activity);
        // When the ID is already cached, the only remaining work is to copy it into the file if
        // permission is now granted and the file is still empty, for example an ID first stored in
        // preferences before permission was granted.
        if (deviceId != null) {
            if (hasWriteStoragePermission) {
                String stored = FileStore.read("selnelix.txt");
                if (stored.length() <= 0) {
                    FileStore.write("selnelix.txt", deviceId);
                }
            }
        } else if (hasWriteStoragePermission) {
            deviceId = FileStore.read("selnelix.txt");
            if (deviceId.length() <= 0) {
                // Fallback order: OAID, then GAID, then DeviceIdUtil
                deviceId = HuaweiOaidHelper.getOaidOrEmpty(activity);
                // An empty ID, or one of three characters or fewer, counts as unusable and moves
                // on to the next source.
                if (TextUtils.isEmpty(deviceId) || deviceId.length() <= 3) {
                    deviceId = GoogleHelper.getAdvertisingId(activity);
                    // An all-zero advertising ID reported while limit-ad-tracking is on is
                    // cleared, so the DeviceIdUtil fallback is used instead.
                    if (GoogleHelper.isLimitAdTrackingEnabled(activity) && deviceId.equals("00000000-0000-0000-0000-000000000000"))
                        deviceId = "";
                    if (TextUtils.isEmpty(deviceId) || deviceId.length() <= 3) {
                        deviceId = DeviceIdUtil.getFallbackId(activity.getApplicationContext());
                    }
                }
                // Stored so that a later process start reads the same ID from the file instead of
                // resolving it again.
                FileStore.write("selnelix.txt", deviceId);
            }
        } else {
            // The preferences key "DeviceId" and the file are separate stores, so an ID saved in
            // one is not found when reading from the other.
            SharedPreferences sharedPreferences = activity.getSharedPreferences("selnelix", Context.MODE_PRIVATE);
            deviceId = sharedPreferences.getString("DeviceId", "");
            if (deviceId == null || deviceId.length() <= 0) {
                deviceId = HuaweiOaidHelper.getOaidOrEmpty(activity);
                if (TextUtils.isEmpty(deviceId) || deviceId.length() <= 3) {
                    deviceId = GoogleHelper.getAdvertisingId(activity);
                    if (GoogleHelper.isLimitAdTrackingEnabled(activity) && deviceId.equals("00000000-0000-0000-0000-000000000000"))
                        deviceId = "";
                    if (TextUtils.isEmpty(deviceId) || deviceId.length() <= 3) {
                        deviceId = DeviceIdUtil.getFallbackId(activity.getApplicationContext());
                    }
                }
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("DeviceId", deviceId);
                // commit writes synchronously, so the ID is stored before the method returns.
                edit.commit();
            }
        }
        return deviceId;
    }

    public static boolean hasWriteStoragePermission(Activity activity) {
        return activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void openUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static boolean isStorageGranted(Activity activity) {
        return PermissionUtil.isStorageGranted(activity);
    }

    public static void shareText(Activity activity, String text) {
        Intent intent = new Intent();
        intent.setType("text/plain");
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A chooser lets the user pick the receiving app instead of opening a default handler.
        activity.startActivity(Intent.createChooser(intent, "Share To\uff1a"));
    }

    public static void copyText(final Activity activity, final String text) {
        // Posted to the UI thread so callers on any thread can copy text.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setPrimaryClip(ClipData.newPlainText("playerId", text));
            }
        });
    }

    public static void loginDelayed(final Activity activity, final IResult<LoginInfo> callback) {
        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // a thread that has one. The runnable fires after 500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            Logger.log("Login successed");
            String deviceId = DeviceHelper.getDeviceId(activity);
            // This second call returns the cached static ID, so both LoginInfo fields hold the
            // same value.
            String deviceId2 = DeviceHelper.getDeviceId(activity);
            LoginInfo loginInfo = new LoginInfo(deviceId, deviceId2, "", "");
            callback.onSuccess(loginInfo);
            }
        },500);
    }
}
