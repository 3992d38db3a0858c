/*
 * A WebView subclass that hosts the game page. Each constructor installs the shared WebViewClient
 * and WebChromeClient fields and applies settings that enable JavaScript, storage and file-URL
 * access. Native code calls into the page with callJS, which escapes its arguments into a
 * javascript: URL run on the UI thread. Image uploads go through onShowFileChooser, which either
 * requests storage permission or launches a chooser, and then onActivityResultFileChooser, which
 * delivers the picked Uri to the page. clearCache wipes WebView state and the app's cache
 * directories.
 */
package com.raldavik.maetsar.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.raldavik.maetsar.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class X5WebView extends WebView {
    public static final String TAG = "H5_X5WebView";
    public String initJsData;

    @SuppressLint("SetJavaScriptEnabled")
    public X5WebView(Context context) {
        super(context);
        // The webViewClient and webChromeClient field initializers run before this constructor
        // body, so both are non-null here even though they are declared further down.
        setWebViewClient(webViewClient);
        setWebChromeClient(webChromeClient);
        initWebViewSettings();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(webViewClient);
        setWebChromeClient(webChromeClient);
        initWebViewSettings();
    }

    /**
     * Deletes depth-first and returns false at the first child that cannot be deleted; a plain
     * file is deleted directly, and null returns false.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null) {
            return dir.delete();
        } else {
            return false;
        }
    }

    private void initWebViewSettings() {
        final WebSettings webSetting = getSettings();
        // Each API-level check keeps a setting call off devices older than the release that added
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSetting.setUserAgentString("app/qp;android;Android");
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        //自動允許 webview 存取來自XMLHTTP的http host 內容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSetting.setAllowUniversalAccessFromFileURLs(true);
        }
        webSetting.setAllowContentAccess(true);
        webSetting.setAllowFileAccess(true);   //允許webview存取檔案
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSetting.setAllowFileAccessFromFileURLs(true);  //允許webview以檔案網址來存取檔案
        }
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(false);          //禁用 zoom 功能
        webSetting.setBuiltInZoomControls(true);   //啟用  zoom 功能 (隱藏 built-in zooms 控制 則需 指定setDisplayZoomControls(false))
        webSetting.setUseWideViewPort(true);       //支援 viewport 寬度設定
        webSetting.setSupportMultipleWindows(true);//設置webview是否支援多視窗
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSetting.setDatabaseEnabled(true);      //設置是否啟用了數據庫
        webSetting.setDomStorageEnabled(true);    //敞開本地緩存功能
        webSetting.setGeolocationEnabled(true);   // 使Geolocation 啟用

        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSetting.setMediaPlaybackRequiresUserGesture(false);
        }

        MainActivity.self.getApplication().getCacheDir().getAbsolutePath();
    }

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>'
                    || c == '%' || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public void callJS(String name) {
        // The call runs only when __XYExternalInterface__CALL is truthy; loading is posted to the
        // UI thread, so callJS can be called from a background thread.
        String js = "javascript:if(__XYExternalInterface__CALL){__XYExternalInterface__CALL('" + escapeJsString(name) + "');}";
        MainActivity.self.runOnUiThread(() -> {
            loadUrl(js);
        });
    }

    public void callJS(String name, String data) {
        // Same as the one-argument form, with data passed as a second escaped string argument.
        String js = "javascript:if(__XYExternalInterface__CALL){__XYExternalInterface__CALL('" + escapeJsString(name) + "','" + escapeJsString(data) + "');}";
        MainActivity.self.runOnUiThread(() -> {
            loadUrl(js);
        });
    }

    // 照片上傳 回饋
    private ValueCallback<Uri[]> uploadFiles;
    // 開啟檔案選擇器
    public static final int CHOOSER_REQUEST = 51;
    /**
     * The request code checkImagePermissions passes, which comes back with the activity's
     * permission result.
     */
    public static final int PERMISSION_REQUEST = 68;

    // 申請手機儲存存取權限
    public void checkImagePermissions() {
        // 欄位權限集合
        List<String> permissionList = new ArrayList<>();
        // Requests only READ_EXTERNAL_STORAGE, and only when it is not yet granted; the answer
        // arrives later, so the permission is not available on return.
        if (ContextCompat.checkSelfPermission(MainActivity.self, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!permissionList.isEmpty()) {//未取得的權限
            String[] permissions = permissionList.toArray(new String[permissionList.size()]);//轉為陣列
            ActivityCompat.requestPermissions(MainActivity.self, permissions, PERMISSION_REQUEST);
        }
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Every navigation loads in this same view, and returning true marks it as handled.
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
            return super.shouldInterceptRequest(webView, webResourceRequest);
        }
    };

    // 清除 cache
    public void clearCache() {
        //清理 表單
        clearFormData();
        //清理 歷史記錄
        clearHistory();
        //清空 全域 Cache
        clearCache(true);
        { // 清除快取目錄 路徑 -> getCacheDir
            // Together with clearCache(true) above, this empties the internal cache directory; the
            // external cache and the two WebView databases are removed only when external storage
            // is mounted.
            deleteDir(MainActivity.self.getCacheDir());
        }
        { // 清外外部儲存，快取目錄 路徑 -> getExternalCacheDir
            // 儲存空間可用
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                deleteDir(MainActivity.self.getExternalCacheDir());
                MainActivity.self.deleteDatabase("webview.db");
                MainActivity.self.deleteDatabase("webviewCache.db");
            }
        }
    }

    /**
     * Must be given the activity results; it handles only CHOOSER_REQUEST, and only while a
     * callback is pending. A picked item becomes a one-element Uri array, and a cancel or missing
     * data sends null. The callback is then cleared so it is answered at most once.
     */
    public void onActivityResultFileChooser(int requestCode, int resultCode, Intent data) {
        if (requestCode == CHOOSER_REQUEST) {
            if (null == uploadFiles) {
                return;
            }
            if (resultCode == Activity.RESULT_OK) {
                String result = null != data ? data.getDataString() : null;
                Uri fileUri = null == result ? null : Uri.parse(result);
                uploadFiles.onReceiveValue(null == fileUri ? null : new Uri[]{fileUri});
            } else {
                uploadFiles.onReceiveValue(null);
            }
            uploadFiles = null;
        }
    }

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @SuppressLint("NewApi")
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Without storage permission it asks for it and returns false without keeping
            // filePathCallback, so this upload attempt gets no answer.
            if (ContextCompat.checkSelfPermission(MainActivity.self, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {//未取得權限，向使用者要求允許權限
                ((X5WebView) webView).checkImagePermissions();
                return false;
            } else {
                // Kept for onActivityResultFileChooser; the chooser below allows only a single
                // image.
                uploadFiles = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*"});
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                MainActivity.self.startActivityForResult(Intent.createChooser(intent, "Image Chooser"), X5WebView.CHOOSER_REQUEST);
            }
            return true;
        }
    };
}
