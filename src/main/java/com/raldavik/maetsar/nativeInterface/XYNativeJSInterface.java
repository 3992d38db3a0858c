/*
 * Bridges JavaScript in the hall and game WebViews to native Android features through
 * @JavascriptInterface methods. Bridge calls arrive off the main thread, so methods that touch
 * views post their work to MainActivity.self with runOnUiThread, and replies go back to JS through
 * callJS with the event names from JSCall. The hall view is treated as always present, while the
 * game view may be null, so most game-bound pushes check it first. A shared cache string lives in
 * localStorge.info under the local games path: updateFullCache writes and broadcasts it, and
 * initApp reads it back and pushes it to both views.
 */
package com.raldavik.maetsar.nativeInterface;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.selnelix.sdk.SelneLix;
import com.raldavik.maetsar.MainActivity;
import com.raldavik.maetsar.util.HotUpdateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 游戏大厅与游戏的js与原生代码通讯
 *
 */
public class XYNativeJSInterface {
    private static final String TAG = "H5_XYNativeJSInterface";

    /**
     * 检查手机是否安装该应用 (com.tencent.mobileqq  微信：com.tencent.mm)
     */
    private boolean isInstall(String packageName) {
        // Does a linear scan of every installed package, comparing exact package names; a null
        // list yields false.
        PackageManager pm = MainActivity.self.getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                if (pinfo.get(i).packageName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 复制
     */
    private void copy(String value) {
        try {
            // Any exception is swallowed, so a clipboard failure is silent and the copyAndOpen
            // callers carry on regardless.
            ClipboardManager clipboardManager = (ClipboardManager)MainActivity.self.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("Label", value);
            clipboardManager.setPrimaryClip(clipData);
        }catch (Exception e){}

    }


    @JavascriptInterface
    @SuppressLint("LongLogTag")
    public void initApp() {
        Log.d(TAG, "initApp");
        // Runs on the UI thread because callJS drives the WebViews; if the cache file can't be
        // read, an empty string is still sent, so the hall always receives a fullCache event.
        MainActivity.self.runOnUiThread(() -> {
            MainActivity.self.getSystemLanguage();
            String fileContent = null;
            try {
                fileContent = HotUpdateUtil.readFile(new File(HotUpdateUtil.getLocalGamesPath()+"localStorge.info"));
            } catch (Exception e) {
                e.printStackTrace();
                fileContent = "";
            }
            MainActivity.hallView.callJS(JSCall.fullCache, fileContent);
            if(MainActivity.gameView != null){
                MainActivity.gameView.callJS(JSCall.fullCache, fileContent);
            }
        });
    }

    /**
     * 设备
     */
    @JavascriptInterface
    @SuppressLint("HardwareIds")
    public String getUdid() {
        return SelneLix.getDeviceId(MainActivity.self);
    }

    /**
     * 提供H5打开外部链接能力
     */
    @JavascriptInterface
    public void openWindow(String url) {
        // Hands the URL to whatever app handles ACTION_VIEW for it; nothing here catches the case
        // where no app can open it.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        MainActivity.self.startActivity(intent);
    }

    @JavascriptInterface
    public void exitApp() {
        Log.d(TAG, "exitApp");
        // Ends the whole process with status 0 at once, without finishing activities first.
        System.exit(0);
    }


    @JavascriptInterface
    public void downloadGamePackage(String data) {
        // Only logs; no download starts and no gameDownloadProgressEvent is sent from here.
        Log.d(TAG, "downloadGamePackage ");
    }


    @JavascriptInterface
    public void showGame() {
        Log.d(TAG, "showGame ");
        MainActivity.self.runOnUiThread(() -> MainActivity.self.showGame());
    }

    @JavascriptInterface
    public void unloadGame() {
        Log.d(TAG, "unloadGame ");
        MainActivity.self.runOnUiThread(() -> MainActivity.self.unloadGame());
    }

    @JavascriptInterface
    public void closePreloading() {
        Log.d(TAG, "closePreloading");
        MainActivity.self.runOnUiThread(() -> MainActivity.self.closePreloading());

    }

    @JavascriptInterface
    public String getShareedParamFromHall() {
        Log.d(TAG, "getShareedParamFromHall " + MainActivity.gameView.initJsData);
        // Reads initJsData straight from gameView, so this relies on a game view already existing.
        return MainActivity.gameView.initJsData;
    }


    @JavascriptInterface
    public void startLoadGame(String data) {
        Log.d(TAG, "startLoadGame " + data);
        // The JS payload is passed to MainActivity unchanged.
        MainActivity.self.runOnUiThread(() -> MainActivity.self.startLoadGame(data));
    }

    @JavascriptInterface
    public void sendMsgToHall(String message) {
        Log.d(TAG, "sendMsgToHall " + message);
        // Relays a game message to the hall as recieveGlobalEvent; sendMsgToGame below does the
        // reverse and drops the message when no game view is loaded.
        MainActivity.self.runOnUiThread(() -> MainActivity.hallView.callJS(JSCall.recieveGlobalEvent, message));
    }

    @JavascriptInterface
    public void sendMsgToGame(String message) {
        Log.d(TAG, "sendMsgToGame " + message);
        MainActivity.self.runOnUiThread(() -> {
            if (MainActivity.gameView != null) {
                MainActivity.gameView.callJS(JSCall.recieveGlobalEvent, message);
            }
        });
    }

    @JavascriptInterface
    public int getPhonePower() {
        Log.d(TAG, "getPhonePower ");
        // 80 is returned as-is below Lollipop, where the battery property isn't queried.
        int power = 80;
        BatteryManager manager = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            manager = (BatteryManager)MainActivity.self.getSystemService(Context.BATTERY_SERVICE);
            power = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }

        // A zero or negative reading, as getIntProperty gives when the capacity is unavailable, is
        // reported as 100.
        if(power <= 0){
            power = 100;
        }
        return power;
    }

    @JavascriptInterface
    public void setPhoneStatusBar(String hex) {
        // Only logs; the hex colour is ignored.
        Log.d(TAG, "setPhoneStatusBar ");
    }

    @JavascriptInterface
    public void setLoginSuccessUrl(String url){
        Log.d(TAG, "loginSuccessUrl " + url);
        // Stores the URL in the shared appinfo map, then persists the map with writeAppInfoToFile.
        HotUpdateUtil.appinfo.put("loginSuccessUrl", url);
       HotUpdateUtil.writeAppInfoToFile();
    }

    @JavascriptInterface
    public void updateFullCache(String fullCache){
        Log.d(TAG, "updateFullCache " + fullCache);
        try {
            // Overwrites the same file initApp reads, as UTF-8 bytes; a write failure is only
            // logged, and the views still receive the new cache below even though it was not
            // saved.
            FileOutputStream outStream= new FileOutputStream(HotUpdateUtil.getLocalGamesPath()+"localStorge.info");
            outStream.write(fullCache.getBytes("UTF-8"));
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        MainActivity.self.runOnUiThread(() -> {
            MainActivity.hallView.callJS(JSCall.fullCache, fullCache);
            if(MainActivity.gameView != null){
                MainActivity.gameView.callJS(JSCall.fullCache, fullCache);
            }
        });
    }

    @JavascriptInterface
    public void layoutWithKeyboard(String data) {
        Log.d(TAG, "layoutWithKeyboard " + data);
        // Parsing through Double accepts decimal strings and truncates them, e.g. "320.7" becomes
        // 320 before it reaches setLayoutWithKeyboard.
        MainActivity.self.runOnUiThread(() -> MainActivity.self.setLayoutWithKeyboard(Double.valueOf(data).intValue()));
    }

    @JavascriptInterface
    public void trackEvent(String data) {
            // This method and the tracking, login, pay, share and invite methods below forward
            // their data unchanged, calling MainActivity on the bridge thread without posting to
            // the UI thread.
            MainActivity.self.trackEvent(data);
    }

    @JavascriptInterface
    public void trackEventBuy(String data) {
        MainActivity.self.trackEventBuy(data);
    }

    @JavascriptInterface
    public void trackEventLogin(String data) {
        MainActivity.self.trackEventLogin(data);
    }

    @JavascriptInterface
    public void trackEventRegister(String data) {
        MainActivity.self.trackEventRegister(data);
    }

    @JavascriptInterface
    public void googleLoginORIGIN() {
        MainActivity.self.googleLoginORIGIN();
    }

    @JavascriptInterface
    public void facebookLoginORIGIN() {
        MainActivity.self.facebookLoginORIGIN();
    }

    @JavascriptInterface
    public void visitorLoginORIGIN() {
        MainActivity.self.visitorLoginORIGIN();
    }

    @JavascriptInterface
    public void googlePayOrigin(String data) {
        MainActivity.self.googlePayOrigin(data);
    }

    @JavascriptInterface
    public void facebookShareORIGIN(final String data) {
        MainActivity.self.facebookShareORIGIN(data);
    }

    @JavascriptInterface
    public void getInviteLink(final String data) {
        MainActivity.self.getInviteLink(data);
    }

    @JavascriptInterface
    public void takePhoto() {
        // Does nothing.
        return;
    }

    /**
     * 读取app信息
     */
    @JavascriptInterface
    public String getAppInfo(){
        Log.d(TAG, "getAppInfo ");
        String appinfo = null;
        try {
            // Returns the file text, or an empty string when reading fails, so JS always gets a
            // string back.
            appinfo = HotUpdateUtil.readFile(new File(HotUpdateUtil.getAppInfoFileName()));
        } catch (Exception e) {
            e.printStackTrace();
            appinfo = "";
        }

        return appinfo;
    }

    @JavascriptInterface
    public void savePic(String imgData){
            // 去掉data URL前缀，只保留base64数据
            String new_pic = imgData.substring(imgData.indexOf(",") + 1, imgData.length());
            String path = Environment.getExternalStorageDirectory()
                    + File.separator + Environment.DIRECTORY_DCIM
                    + File.separator + "Camera" + File.separator;

            // Names the file by the current time in milliseconds, under DCIM/Camera on external
            // storage; mkdirs creates any missing folders.
            File file = new File(path,System.currentTimeMillis()+".png");
            file.getParentFile().mkdirs();

            //将imgData转化为字节result
            String imgFilePath = file.toString();
            byte[] result = Base64.decode(new_pic, Base64.DEFAULT);
            for (int i = 0; i < result.length; i++) {
                if (result[i] < 0) {
                    result[i] += 256;
                }
            }
            try {               //保存图片
                OutputStream outputStream = new FileOutputStream(imgFilePath);
                outputStream.write(result);
                outputStream.flush();
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }finally {//通知媒体库扫描该图片
                // Sits in finally, so the media scan broadcast is sent even when writing the file
                // failed.
                Intent scanIntent= new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri= Uri.fromFile(file);
                scanIntent.setData(uri);
                MainActivity.self.sendBroadcast(scanIntent);
            }
    }

    @JavascriptInterface
    public void copyAndOpenWeixin(String text) {
        // Copies first, so the text stays on the clipboard even when the app is missing and the
        // toast is shown.
        copy(text);
        if(isInstall("com.tencent.mm")){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse("weixin://");
            intent.setData(content_url);
            MainActivity.self.startActivity(intent);
        }else{
            Toast toast =Toast.makeText(MainActivity.self, "检查到您手机没有安装微信，请安装后使用该功能", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @JavascriptInterface
    public void copyAndOpenQQ(String qqNum) {

        copy(qqNum);

        if(isInstall("com.tencent.mobileqq")){
            // The QQ number is appended unescaped to the mqqwpa chat URL, which opens a chat with
            // that account.
            String url="mqqwpa://im/chat?chat_type=wpa&uin=" + qqNum;
            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
            MainActivity.self.startActivity(intent);
        }else{
            Toast toast =Toast.makeText(MainActivity.self, "检查到您手机没有安装QQ，请安装后使用该功能", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

    }

    @JavascriptInterface
    public void copyText(String text) {
        // Copies only, with no app launch or feedback to JS.
        copy(text);
    }


}
