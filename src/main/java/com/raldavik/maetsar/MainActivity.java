/*
 * Hosts the game hall and one game as web views stacked in a single FrameLayout under a preloading
 * cover. onCreate builds the hall view and the cover and starts the SDK helpers. Later,
 * startNative registers the native interface and loads the hall page, and closePreloading lifts
 * the cover. startLoadGame, showGame and unloadGame manage a game view that sits between the hall
 * and the cover. Login, payment, share and invite calls run on the UI thread, and their results go
 * to the hall view as JSON with a code and msg. The views are static so code outside the activity,
 * such as the tests, can reach them.
 */
package com.raldavik.maetsar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raldavik.maetsar.nativeInterface.JSCall;
import com.raldavik.maetsar.nativeInterface.XYNativeJSInterface;
import com.raldavik.maetsar.util.HotUpdateUtil;
import com.raldavik.maetsar.util.ManifestUtil;
import com.raldavik.maetsar.util.X5WebView;
import com.selnelix.sdk.platform.DeviceHelper;
import com.selnelix.sdk.platform.FacebookHelper;
import com.selnelix.sdk.platform.GoogleHelper;
import com.selnelix.sdk.platform.HuaweiOaidHelper;
import com.selnelix.sdk.result.IResult;
import com.selnelix.sdk.result.LoginInfo;
import com.selnelix.sdk.result.OrderInfo;
import com.selnelix.sdk.util.Logger;

import java.util.Locale;

/**
 * 游戏大厅与游戏的宿主：大厅与游戏各一个 WebView，盖着预加载界面
 */
public class MainActivity extends Activity {
    // 大厅与游戏的 js 里调用原生接口所用的名字
    public static final String JS_INTERFACE_NAME = "XYNativeJSInterface";
    /**
     * Set in onCreate; because it is static, it points at the most recently created activity.
     */
    public static MainActivity self;
    /**
     * Created in onCreate and never cleared, so the later methods use it without a null check.
     */
    public static X5WebView hallView;
    /**
     * Null whenever no game is loaded; onActivityResult and setLayoutWithKeyboard check for null,
     * and unloadGame resets it to null.
     */
    public static X5WebView gameView;
    public PreloadingProxy preloadingProxy;
    /**
     * Child order sets drawing order: the hall is first, the cover is on top, and a game is
     * inserted just above the hall and below the cover.
     */
    private FrameLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        rootLayout = new FrameLayout(this);
        hallView = new X5WebView(this);
        // The hall is added before the cover so the cover draws over it until closePreloading
        // removes it.
        rootLayout.addView(hallView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        preloadingProxy = new PreloadingProxy(this);
        rootLayout.addView(preloadingProxy, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(rootLayout);

        // Facebook, Google and the OAID helper are initialised each time the activity is created,
        // after the content view is in place.
        FacebookHelper.initFacebook(this);
        GoogleHelper.initGoogle(this);
        HuaweiOaidHelper.initOaid(this);
        HotUpdateUtil.checkJSPatch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Billing is resumed on every resume; in the paid-purchase test this call does not repeat
        // the success log of a purchase that was already handled.
        GoogleHelper.resumeBilling(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to each handler with no filtering on requestCode here; the game view
        // gets it only while a game is loaded.
        GoogleHelper.handleActivityResult(requestCode, resultCode, data);
        FacebookHelper.handleActivityResult(requestCode, resultCode, data);
        hallView.onActivityResultFileChooser(requestCode, resultCode, data);
        if (gameView != null) {
            gameView.onActivityResultFileChooser(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Profile tracking stops before the activity's own teardown in super.onDestroy.
        FacebookHelper.stopProfileTracking();
        super.onDestroy();
    }

    /**
     * 资源就绪后，注册原生接口并加载大厅
     */
    public void startNative() {
        // The interface is added before loadUrl because a WebView exposes it only to pages loaded
        // after registration.
        hallView.addJavascriptInterface(new XYNativeJSInterface(), JS_INTERFACE_NAME);
        // Channel, install source and version code go into the shared app info and are saved to
        // file before the hall page is requested; the tests read the channel back as "official".
        HotUpdateUtil.appinfo.put("channel", ManifestUtil.getChannel(this));
        HotUpdateUtil.appinfo.put("installSource", ManifestUtil.getInstallsource(this));
        HotUpdateUtil.appinfo.put("versionCode", ManifestUtil.getVersionCode(this));
        HotUpdateUtil.writeAppInfoToFile();
        // Loads the hall from the local games folder as <games path>hall/index.html.
        hallView.loadUrl("file://" + HotUpdateUtil.getLocalGamesPath() + "hall/index.html");
    }

    public void getSystemLanguage() {
        // Stores only the language code of the default locale, such as "en", and then rewrites the
        // app info file.
        HotUpdateUtil.appinfo.put("language", Locale.getDefault().getLanguage());
        HotUpdateUtil.writeAppInfoToFile();
    }

    public void closePreloading() {
        rootLayout.removeView(preloadingProxy);
    }

    /**
     * 在大厅之上创建游戏的 WebView，等游戏调用 showGame 再显示
     */
    public void startLoadGame(String data) {
        // Example: {"gameId":"DEMO","room":3} gives gameId DEMO, and the page loaded below is
        // demo/index.html in the local games folder.
        String gameId = JSON.parseObject(data).getString("gameId");
        gameView = new X5WebView(this);
        // The whole raw string, not just gameId, is kept for the game to read back.
        gameView.initJsData = data;
        // The view is laid out but hidden, so the page loads unseen until showGame makes it
        // visible.
        gameView.setVisibility(View.INVISIBLE);
        gameView.addJavascriptInterface(new XYNativeJSInterface(), JS_INTERFACE_NAME);
        // The index one above the hall places the game over the hall and under the preloading
        // cover.
        rootLayout.addView(gameView, rootLayout.indexOfChild(hallView) + 1);
        gameView.loadUrl("file://" + HotUpdateUtil.getLocalGamesPath() + gameId.toLowerCase() + "/index.html");
    }

    public void showGame() {
        // Assumes startLoadGame has run since the last unloadGame.
        gameView.setVisibility(View.VISIBLE);
    }

    public void unloadGame() {
        if (gameView != null) {
            // The view is removed from the layout before destroy, then set to null so the null
            // checks elsewhere skip it; with no game loaded the call does nothing.
            rootLayout.removeView(gameView);
            gameView.destroy();
            gameView = null;
        }
    }

    /**
     * 软键盘弹出时把大厅和游戏上移 height 像素，0 时复原
     */
    public void setLayoutWithKeyboard(int height) {
        // A negative translation moves the views up: height 300 gives -300 and height 0 restores
        // 0. Layout sizes do not change.
        hallView.setTranslationY(-height);
        if (gameView != null) {
            gameView.setTranslationY(-height);
        }
    }

    public void trackEvent(String data) {
        // Only logs through Logger with the SelneLix tag; the other track methods do the same with
        // their own prefix.
        Logger.log("trackEvent: " + data);
    }

    public void trackEventBuy(String data) {
        Logger.log("trackEventBuy: " + data);
    }

    public void trackEventLogin(String data) {
        Logger.log("trackEventLogin: " + data);
    }

    public void trackEventRegister(String data) {
        Logger.log("trackEventRegister: " + data);
    }

    public void googleLoginORIGIN() {
        // Posted with runOnUiThread because callers may be on another thread; the result callback
        // tags the login as google.
        runOnUiThread(() -> GoogleHelper.signIn(this, loginResult("google")));
    }

    public void facebookLoginORIGIN() {
        runOnUiThread(() -> FacebookHelper.login(this, loginResult("facebook")));
    }

    public void visitorLoginORIGIN() {
        runOnUiThread(() -> DeviceHelper.loginDelayed(this, loginResult("visitor")));
    }

    public void googlePayOrigin(String productId) {
        // The result goes to the hall's payResult handler. Success sends code 0 with the product
        // id, order id and purchase token; failure sends code -1 and the message.
        runOnUiThread(() -> GoogleHelper.purchase(this, productId, new IResult<OrderInfo>() {
            @Override
            public void onSuccess(OrderInfo order) {
                JSONObject json = result(0, null);
                json.put("productId", order.getProductId());
                json.put("orderId", order.getOrderId());
                json.put("purchaseToken", order.getPurchaseToken());
                sendToHall(JSCall.payResult, json);
            }

            @Override
            public void onFail(String message) {
                sendToHall(JSCall.payResult, result(-1, message));
            }
        }));
    }

    /**
     * data: {"type": 1 分享链接 | 2 分享图片路径, "content": "…"}
     */
    public void facebookShareORIGIN(String data) {
        // The JSON is parsed on the calling thread; getIntValue gives 0 when type is missing.
        JSONObject json = JSON.parseObject(data);
        runOnUiThread(() -> FacebookHelper.share(this, json.getIntValue("type"), json.getString("content"), messageResult(JSCall.shareResult)));
    }

    public void getInviteLink(String message) {
        // The invite result goes to the hall's inviteResult handler, carrying the SDK's message.
        runOnUiThread(() -> FacebookHelper.invite(this, message, messageResult(JSCall.inviteResult)));
    }

    /**
     * Shared by the three login paths, with type telling the hall which path produced the result.
     * Success sends code 0 with the user id, token, name, avatar and extra; failure sends code -1
     * and the message.
     */
    private IResult<LoginInfo> loginResult(String type) {
        return new IResult<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo info) {
                JSONObject json = result(0, null);
                json.put("type", type);
                json.put("userId", info.getUserId());
                json.put("token", info.getToken());
                json.put("name", info.getName());
                json.put("avatar", info.getAvatar());
                json.put("extra", info.getExtra());
                sendToHall(JSCall.loginResult, json);
            }

            @Override
            public void onFail(String message) {
                sendToHall(JSCall.loginResult, result(-1, message));
            }
        };
    }

    /**
     * Passes the SDK's message through as msg for both outcomes, with code 0 or -1; the share test
     * gets "Share successed" on success.
     */
    private IResult<String> messageResult(String name) {
        return new IResult<String>() {
            @Override
            public void onSuccess(String message) {
                sendToHall(name, result(0, message));
            }

            @Override
            public void onFail(String message) {
                sendToHall(name, result(-1, message));
            }
        };
    }

    /**
     * Base reply for every SDK result; callers add any extra fields.
     */
    private static JSONObject result(int code, String message) {
        JSONObject json = new JSONObject();
        json.put("code", code);
        // A null message stays null, and fastjson's default toJSONString then leaves msg out of
        // the text.
        json.put("msg", message);
        return json;
    }

    private static void sendToHall(String name, JSONObject json) {
        // Every SDK result is serialized to a JSON string and sent to the hall view, never to the
        // game view.
        hallView.callJS(name, JSON.toJSONString(json));
    }
}
