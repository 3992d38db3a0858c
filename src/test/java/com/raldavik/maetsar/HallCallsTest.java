/*
 * Robolectric tests that drive the hall's native interface calls against a running MainActivity
 * and check the effects: calls received by the hall or game view, files, the app info JSON,
 * clipboard, toasts, started intents and logs. setUp starts the activity through TestHost and
 * takes the XYNativeJSInterface that TestHost.js returns for the hall view; tearDown stops it.
 * Many effects come from posted work, so tests idle the main looper or use TestHost.idleUntil
 * before asserting.
 */
package com.raldavik.maetsar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.raldavik.maetsar.nativeInterface.JSCall;
import com.raldavik.maetsar.nativeInterface.XYNativeJSInterface;
import com.raldavik.maetsar.util.HotUpdateUtil;
import com.raldavik.maetsar.util.X5WebView;
import com.selnelix.sdk.platform.DeviceHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HallCallsTest {
    private MainActivity activity;
    private XYNativeJSInterface hall;

    @Before
    public void setUp() throws Exception {
        activity = TestHost.start();
        hall = TestHost.js(MainActivity.hallView);
    }

    @After
    public void tearDown() {
        TestHost.stop();
    }

    @Test
    public void initAppStoresTheLanguageAndSendsTheCache() throws Exception {
        // Writes the cache file first. The value that reaches fullCache comes back with a trailing
        // CRLF, while updateFullCache below sends and stores its text unchanged.
        Files.write(new File(HotUpdateUtil.getLocalGamesPath() + "localStorge.info").toPath(), "{\"coins\":5}".getBytes(StandardCharsets.UTF_8));
        hall.initApp();
        assertEquals("{\"coins\":5}\r\n", TestHost.lastCall(MainActivity.hallView, JSCall.fullCache));
        // initApp also stores the default locale's language code in the app info.
        assertEquals(Locale.getDefault().getLanguage(), new JSONObject(hall.getAppInfo()).getString("language"));
    }

    @Test
    public void cacheAndAppInfoAreWrittenAndReadBack() throws Exception {
        hall.updateFullCache("{\"coins\":7}");
        assertEquals("{\"coins\":7}", TestHost.lastCall(MainActivity.hallView, JSCall.fullCache));
        // The cache file holds exactly the given text.
        assertEquals("{\"coins\":7}", new String(Files.readAllBytes(new File(HotUpdateUtil.getLocalGamesPath() + "localStorge.info").toPath())));

        hall.setLoginSuccessUrl("https://hall.example/ok");
        JSONObject appInfo = new JSONObject(hall.getAppInfo());
        assertEquals("https://hall.example/ok", appInfo.getString("loginSuccessUrl"));
        // The app info also carries the channel "official" next to the new login URL.
        assertEquals("official", appInfo.getString("channel"));
    }

    @Test
    public void theUdidStaysTheSameWithAndWithoutTheStoragePermission() throws Exception {
        // Nulls DeviceHelper's static deviceId field by reflection before each lookup.
        Field deviceId = DeviceHelper.class.getDeclaredField("deviceId");
        deviceId.setAccessible(true);
        deviceId.set(null, null);
        String udid = hall.getUdid();
        // Without the storage permission, the id is found in the private preferences file selnelix
        // under the key DeviceId, and a second call returns the same value.
        assertEquals(udid, activity.getSharedPreferences("selnelix", Context.MODE_PRIVATE).getString("DeviceId", ""));
        assertEquals(udid, hall.getUdid());

        deviceId.set(null, null);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With write permission granted, the id is found in selnelix.txt at the external storage
        // root, and after the field is cleared again getUdid returns that stored value.
        String stored = hall.getUdid();
        assertEquals(stored, new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "selnelix.txt").toPath())));
        deviceId.set(null, null);
        assertEquals(stored, hall.getUdid());
    }

    @Test
    public void aGameIsLoadedShownTalkedToAndUnloaded() throws Exception {
        String data = "{\"gameId\":\"DEMO\",\"room\":3}";
        // gameId DEMO is loaded as demo/index.html and the game starts invisible; the game reads
        // back the full data string, room included.
        hall.startLoadGame(data);
        TestHost.idleUntil(() -> MainActivity.gameView != null);
        X5WebView game = MainActivity.gameView;
        assertEquals("file://" + HotUpdateUtil.getLocalGamesPath() + "demo/index.html", shadowOf(game).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, game.getVisibility());
        XYNativeJSInterface gameJs = TestHost.js(game);
        assertEquals(data, gameJs.getShareedParamFromHall());

        gameJs.showGame();
        TestHost.idleUntil(() -> game.getVisibility() == View.VISIBLE);
        // Messages cross in both directions through recieveGlobalEvent, and a cache update from
        // the hall also reaches the game's fullCache.
        gameJs.sendMsgToHall("from game");
        assertEquals("from game", TestHost.lastCall(MainActivity.hallView, JSCall.recieveGlobalEvent));
        hall.sendMsgToGame("from hall");
        assertEquals("from hall", TestHost.lastCall(game, JSCall.recieveGlobalEvent));
        hall.updateFullCache("{}");
        assertEquals("{}", TestHost.lastCall(game, JSCall.fullCache));

        hall.unloadGame();
        // After unloading, the game view has no parent and the static field is null.
        TestHost.idleUntil(() -> MainActivity.gameView == null);
        assertNull(game.getParent());
        // Sends to a game that is no longer loaded and idles the looper so any posted work runs
        // before the cover is closed.
        hall.sendMsgToGame("no game loaded");
        shadowOf(Looper.getMainLooper()).idle();
        hall.closePreloading();
        TestHost.idleUntil(() -> activity.preloadingProxy.getParent() == null);
    }

    @Test
    public void deviceCallsReachTheDevice() throws Exception {
        // openWindow starts an ACTION_VIEW intent for the given URL.
        hall.openWindow("https://hall.example/news");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://hall.example/news"), opened.getData());

        hall.copyText("player-42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("player-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The QQ and Weixin calls copy the text first and, with neither app installed, show a
        // toast instead of opening one.
        hall.copyAndOpenQQ("12345");
        assertEquals("12345", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("检查到您手机没有安装QQ，请安装后使用该功能", ShadowToast.getTextOfLatestToast());
        hall.copyAndOpenWeixin("wx-7");
        assertEquals("检查到您手机没有安装微信，请安装后使用该功能", ShadowToast.getTextOfLatestToast());
        assertTrue(hall.getPhonePower() > 0);

        File camera = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera");
        camera.mkdirs();
        // Needs DCIM/Camera to exist. The 8 base64 characters after the comma decode to 6 bytes,
        // which is the size of the one saved file, and a media scanner broadcast follows.
        hall.savePic("data:image/png;base64,iVBORw0K");
        File[] saved = camera.listFiles();
        assertEquals(1, saved.length);
        assertEquals(6, saved[0].length());
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(activity).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void theFileChooserHandsThePickedFileToTheWebView() {
        // With read permission granted, onShowFileChooser returns true and starts an activity for
        // result. A RESULT_OK reply with a content URI passes through
        // MainActivity.onActivityResult to the callback.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Uri[][] picked = new Uri[1][];
        assertTrue(shadowOf(MainActivity.hallView).getWebChromeClient().onShowFileChooser(MainActivity.hallView, value -> picked[0] = value, null));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://images/1")));
        assertEquals(Uri.parse("content://images/1"), picked[0][0]);
    }

    @Test
    public void theKeyboardLiftsTheViewsAndPutsThemBack() throws Exception {
        // The pixel height arrives as a string: "300" moves the hall to -300 and "0" puts it back.
        hall.layoutWithKeyboard("300");
        TestHost.idleUntil(() -> MainActivity.hallView.getTranslationY() == -300f);
        hall.layoutWithKeyboard("0");
        TestHost.idleUntil(() -> MainActivity.hallView.getTranslationY() == 0f);
    }

    @Test
    public void trackedEventsAreLoggedThroughTheSdk() {
        // Each track call appears in the SelneLix log with its prefix and the raw argument.
        hall.trackEvent("open");
        hall.trackEventBuy("{\"amount\":6}");
        hall.trackEventLogin("google");
        hall.trackEventRegister("visitor");
        String log = ShadowLog.getLogsForTag("SelneLix").toString();
        for (String event : new String[]{"trackEvent: open", "trackEventBuy: {\"amount\":6}", "trackEventLogin: google", "trackEventRegister: visitor"}) {
            assertTrue(event, log.contains(event));
        }
    }
}
