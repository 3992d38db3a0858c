/*
 * Helpers that start MainActivity as a fresh process would and read what its web views were sent.
 * start clears HotUpdateUtil's static state (its private thread field through reflection, the
 * preload path and the app info). It then stops any earlier activity, runs the full lifecycle and
 * pumps the main looper until the hall loads or an alert shows.
 */
package com.raldavik.maetsar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.raldavik.maetsar.nativeInterface.XYNativeJSInterface;
import com.raldavik.maetsar.util.HotUpdateUtil;
import com.raldavik.maetsar.util.X5WebView;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Starts MainActivity as Android would, each time as a new process, and reads what the views were sent. */
final class TestHost {
    /**
     * Matches __XYExternalInterface__CALL('name') or ('name','data'). Group 1 is the name and
     * group 2 the data, or null when absent. Neither part may contain a single quote.
     */
    private static final Pattern CALL = Pattern.compile("__XYExternalInterface__CALL\\('([^']*)'(?:,'([^']*)')?\\);");
    private static ActivityController<MainActivity> controller;

    static MainActivity start() throws Exception {
        Field thread = HotUpdateUtil.class.getDeclaredField("thread");
        thread.setAccessible(true);
        thread.set(null, null);
        HotUpdateUtil.preloadPath = "www_root/";
        HotUpdateUtil.appinfo = new com.alibaba.fastjson.JSONObject();
        stop();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> shadowOf(MainActivity.hallView).getLastLoadedUrl() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
        return controller.get();
    }

    static void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of idle plus a 10 ms sleep, about ten seconds, since the unpacking
        // work hands its results back through the main looper.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle runs whatever arrived during the final sleep before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    static XYNativeJSInterface js(X5WebView view) {
        return (XYNativeJSInterface) shadowOf(view).getJavascriptInterface(MainActivity.JS_INTERFACE_NAME);
    }

    /** The data of the last call that the view was sent, which must be the named one. */
    static String lastCall(X5WebView view, String name) {
        shadowOf(Looper.getMainLooper()).idle();
        Matcher matcher = CALL.matcher(shadowOf(view).getLastLoadedUrl());
        assertTrue(matcher.find());
        assertEquals(name, matcher.group(1));
        StringBuilder data = new StringBuilder();
        Matcher escape = Pattern.compile("\\\\u([0-9a-f]{4})").matcher(matcher.group(2) == null ? "" : matcher.group(2));
        while (escape.find()) {
            escape.appendReplacement(data, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(escape.group(1), 16))));
        }
        escape.appendTail(data);
        return data.toString();
    }

    static JSONObject lastResult(String name) throws JSONException {
        return new JSONObject(lastCall(MainActivity.hallView, name));
    }
}
