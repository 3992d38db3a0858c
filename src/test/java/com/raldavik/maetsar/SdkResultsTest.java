/*
 * Robolectric tests of the SDK results that MainActivity sends back to the hall: visitor, Google
 * and Facebook login, Google payment, Facebook share and invite, plus DeviceHelper, ManifestUtil
 * and cache calls made directly. A call starts an activity for result, answer() delivers the reply
 * the test chooses, and TestHost.lastResult reads the JSON last sent under the given name. Billing
 * outcomes follow a static paid field on BillingClient, set by reflection and reset in tearDown.
 */
package com.raldavik.maetsar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.raldavik.maetsar.nativeInterface.JSCall;
import com.raldavik.maetsar.nativeInterface.XYNativeJSInterface;
import com.raldavik.maetsar.util.ManifestUtil;
import com.selnelix.sdk.platform.DeviceHelper;
import com.selnelix.sdk.platform.GoogleHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SdkResultsTest {
    private MainActivity activity;
    private XYNativeJSInterface hall;

    @Before
    public void setUp() throws Exception {
        activity = TestHost.start();
        hall = TestHost.js(MainActivity.hallView);
    }

    @After
    public void tearDown() throws Exception {
        // Reset before stopping so a paid test does not carry over into the next one.
        setPaid(false);
        TestHost.stop();
    }

    private static void setPaid(boolean paid) throws Exception {
        Field field = BillingClient.class.getDeclaredField("paid");
        field.setAccessible(true);
        field.set(null, paid);
    }

    /** Answers the activity that the last call started for result, as the service would. */
    private Intent answer(String action, int resultCode, Intent result) {
        // Idles first so work posted by runOnUiThread has started the activity; the reply then
        // passes through MainActivity.onActivityResult to the helpers.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        shadowOf(activity).receiveResult(started.intent, resultCode, result);
        return started.intent;
    }

    @Test
    public void visitorLoginSendsTheDeviceIdAfterItsDelay() throws Exception {
        hall.visitorLoginORIGIN();
        // The visitor login answers only after a delay, so the looper is advanced 500 ms; the user
        // id and token both equal the device id from getUdid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        JSONObject result = TestHost.lastResult(JSCall.loginResult);
        assertEquals(0, result.getInt("code"));
        assertEquals("visitor", result.getString("type"));
        assertEquals(hall.getUdid(), result.getString("userId"));
        assertEquals(hall.getUdid(), result.getString("token"));
    }

    @Test
    public void googleLoginSendsTheAccountWithItsEmailAndACancelSendsTheFailure() throws Exception {
        hall.googleLoginORIGIN();
        // In the sign-in reply, id becomes userId, id_token becomes token and email becomes extra;
        // no picture is given, so avatar comes back empty.
        Intent account = new Intent().putExtra("id", "g-1").putExtra("id_token", "tok").putExtra("display_name", "Ann")
                .putExtra("email", "ann@example.com");
        Intent signIn = answer("com.google.android.gms.auth.SIGN_IN", Activity.RESULT_OK, account);
        // Checks the client id carried by the sign-in intent.
        assertEquals("YOUR_CLIENT_ID.apps.googleusercontent.com", signIn.getStringExtra("client_id"));
        JSONObject result = TestHost.lastResult(JSCall.loginResult);
        assertEquals("google", result.getString("type"));
        assertEquals("g-1", result.getString("userId"));
        assertEquals("tok", result.getString("token"));
        assertEquals("ann@example.com", result.getString("extra"));
        assertEquals("", result.getString("avatar"));

        hall.googleLoginORIGIN();
        // A cancelled sign-in reaches the hall as code -1.
        answer("com.google.android.gms.auth.SIGN_IN", Activity.RESULT_CANCELED, null);
        assertEquals(-1, TestHost.lastResult(JSCall.loginResult).getInt("code"));
    }

    @Test
    public void facebookLoginSendsTheProfileAndACancelSendsTheFailure() throws Exception {
        hall.facebookLoginORIGIN();
        // In the Facebook reply, user_id becomes userId, token and name pass through, picture
        // becomes avatar and link becomes extra; the user id is also logged.
        Intent account = new Intent().putExtra("user_id", "fb-9").putExtra("token", "fbtok").putExtra("name", "Bo")
                .putExtra("link", "https://facebook.example/bo").putExtra("picture", "https://facebook.example/bo.png");
        answer("com.facebook.login.LOGIN", Activity.RESULT_OK, account);
        JSONObject result = TestHost.lastResult(JSCall.loginResult);
        assertEquals("facebook", result.getString("type"));
        assertEquals("fb-9", result.getString("userId"));
        assertEquals("fbtok", result.getString("token"));
        assertEquals("Bo", result.getString("name"));
        assertEquals("https://facebook.example/bo.png", result.getString("avatar"));
        assertEquals("https://facebook.example/bo", result.getString("extra"));
        assertTrue(ShadowLog.getLogsForTag("SelneLix").toString().contains("Facebook userId: fb-9"));

        hall.facebookLoginORIGIN();
        answer("com.facebook.login.LOGIN", Activity.RESULT_CANCELED, null);
        result = TestHost.lastResult(JSCall.loginResult);
        assertEquals(-1, result.getInt("code"));
        // A cancelled Facebook login sends code -1 with msg Login failed.
        assertEquals("Login failed", result.getString("msg"));
    }

    @Test
    public void anUnpaidPurchaseSendsNoOrder() throws Exception {
        // Without paid, no order reaches the hall. The hall's last loaded URL is still its index
        // page, and the log shows the no-purchases branch of BillingManager.onPurchasesUpdated.
        hall.googlePayOrigin("gems_60");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(MainActivity.hallView).getLastLoadedUrl().endsWith("hall/index.html"));
        assertTrue(ShadowLog.getLogsForTag("SelneLix").toString().contains("Purchase ended with response code 1"));
    }

    @Test
    public void aPaidPurchaseSendsTheOrderAndIsConsumed() throws Exception {
        setPaid(true);
        hall.googlePayOrigin("gems_60");
        JSONObject result = TestHost.lastResult(JSCall.payResult);
        assertEquals(0, result.getInt("code"));
        assertEquals("gems_60", result.getString("productId"));
        // With paid set, payResult arrives without any activity reply: code 0, the product id, an
        // order id starting with GPA. and a non-empty token.
        assertTrue(result.getString("orderId").startsWith("GPA."));
        assertFalse(result.getString("purchaseToken").isEmpty());

        // After resumeBilling, the purchase-success log line appears exactly once, because indexOf
        // and lastIndexOf match; the resume does not log the purchase a second time.
        GoogleHelper.resumeBilling(activity);
        String log = ShadowLog.getLogsForTag("SelneLix").toString();
        assertTrue(log.contains("购买成功:gems_60"));
        assertEquals(log.indexOf("购买成功:gems_60"), log.lastIndexOf("购买成功:gems_60"));
    }

    @Test
    public void shareAndInviteReportSuccessAndCancel() throws Exception {
        hall.facebookShareORIGIN("{\"type\":1,\"content\":\"https://hall.example/invite\"}");
        // Type 1 shares a link: the share intent's data is the content URI, and RESULT_OK gives
        // code 0 with Share successed.
        Intent share = answer("com.facebook.share.SHARE", Activity.RESULT_OK, new Intent().putExtra("post_id", "p1"));
        assertEquals(Uri.parse("https://hall.example/invite"), share.getData());
        JSONObject result = TestHost.lastResult(JSCall.shareResult);
        assertEquals(0, result.getInt("code"));
        assertEquals("Share successed", result.getString("msg"));

        hall.facebookShareORIGIN("{\"type\":2,\"content\":\"/sdcard/none.png\"}");
        // Type 2 with a cancelled reply gives Share failed.
        answer("com.facebook.share.SHARE", Activity.RESULT_CANCELED, null);
        assertEquals("Share failed", TestHost.lastResult(JSCall.shareResult).getString("msg"));

        hall.getInviteLink("Join me");
        // The invite intent carries the message. With request_id r1 and recipients u1 and u2, the
        // log reads r1_u2 and the hall gets Invite successed.
        Intent invite = answer("com.facebook.gamingservices.GAME_REQUEST", Activity.RESULT_OK,
                new Intent().putExtra("request_id", "r1").putStringArrayListExtra("to", new ArrayList<>(Arrays.asList("u1", "u2"))));
        assertEquals("Join me", invite.getStringExtra("message"));
        assertEquals("Invite successed", TestHost.lastResult(JSCall.inviteResult).getString("msg"));
        assertTrue(ShadowLog.getLogsForTag("SelneLix").toString().contains("facebookInvite request_ids = r1_u2"));

        hall.getInviteLink("Join me");
        // RESULT_FIRST_USER counts as a failure: code -1 and a msg starting with "Invite failed,
        // ".
        answer("com.facebook.gamingservices.GAME_REQUEST", Activity.RESULT_FIRST_USER, null);
        result = TestHost.lastResult(JSCall.inviteResult);
        assertEquals(-1, result.getInt("code"));
        assertTrue(result.getString("msg").startsWith("Invite failed, "));
    }

    @Test
    public void sdkCallsStandOnTheirOwn() throws Exception {
        // DeviceHelper calls made directly, without the hall interface: openUrl, a share chooser
        // wrapping the text, and copying to the clipboard.
        DeviceHelper.openUrl(activity, "https://hall.example/help");
        assertEquals(Uri.parse("https://hall.example/help"), shadowOf(activity).getNextStartedActivity().getData());
        DeviceHelper.shareText(activity, "come and play");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("come and play", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        DeviceHelper.copyText(activity, "id-5");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("id-5", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Storage counts as granted only once both the read and write permissions are held.
        assertFalse(DeviceHelper.isStorageGranted(activity));
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(DeviceHelper.isStorageGranted(activity));

        // Manifest values seen in the test: channel official, install source "1" and version code
        // 1.
        assertEquals("official", ManifestUtil.getChannel(activity));
        assertEquals("1", ManifestUtil.getInstallsource(activity));
        assertEquals(1, ManifestUtil.getVersionCode(activity));

        File cached = new File(activity.getCacheDir(), "page.html");
        assertTrue(cached.createNewFile());
        // clearCache removes a file placed in the activity's cache directory.
        MainActivity.hallView.clearCache();
        assertFalse(cached.exists());
    }
}
