/*
 * Checks how MainActivity starts under Robolectric. Each test starts it through TestHost, which
 * waits until the hall page is loaded or an alert appears, then inspects the unpacked files under
 * www_root, the app info JSON saved to disk and the preloading views. Tests that start twice model
 * a restart: TestHost resets HotUpdateUtil's static state before each start, so only the files
 * directory carries over.
 */
package com.raldavik.maetsar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.raldavik.maetsar.util.HotUpdateUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * TestHost keeps the last controller in a static field; stopping it here leaves no live
     * activity behind once the test ends.
     */
    @After
    public void tearDown() {
        TestHost.stop();
    }

    /**
     * Reads what was saved to disk at HotUpdateUtil's app info path, not the in-memory
     * HotUpdateUtil.appinfo.
     */
    private static JSONObject appInfoFile() throws Exception {
        return new JSONObject(HotUpdateUtil.readFile(new File(HotUpdateUtil.getAppInfoFileName())));
    }

    @Test
    public void firstStartUnpacksAssetsAndLoadsTheHall() throws Exception {
        MainActivity activity = TestHost.start();
        String root = activity.getFilesDir() + "/www_root/";
        // The hall page is loaded from the unpacked copy under the files directory.
        assertEquals("file://" + root + "hall/index.html", shadowOf(MainActivity.hallView).getLastLoadedUrl());
        assertNotNull(TestHost.js(MainActivity.hallView));
        // The demo game's page exists as well, so the first start unpacks more than the hall.
        assertTrue(new File(root + "demo/index.html").isFile());
        // Relies on the version label being the third child of the preloading container.
        assertEquals("当前版本：1.0.0", ((TextView) activity.preloadingProxy.getChildAt(2)).getText().toString());

        // The stored crc32 must equal the CRC-32 of the whole hall.gam asset; the third test shows
        // a start comparing against it.
        CRC32 crc = new CRC32();
        crc.update(activity.getAssets().open("hall.gam").readAllBytes());
        JSONObject appInfo = appInfoFile();
        assertEquals(crc.getValue(), appInfo.getLong("crc32"));
        assertTrue(appInfo.getBoolean("shell"));
        assertEquals("[\"DEMO\"]", appInfo.getJSONArray("downloadedGameIds").toString());
        assertEquals("official", appInfo.getString("channel"));
        assertEquals("1", appInfo.getString("installSource"));
        assertEquals(1, appInfo.getInt("versionCode"));
    }

    @Test
    public void secondStartReusesTheUnpackedFiles() throws Exception {
        MainActivity activity = TestHost.start();
        File index = new File(activity.getFilesDir(), "www_root/hall/index.html");
        // Overwrites the unpacked page so the second start can be seen not to unpack again.
        Files.write(index.toPath(), "kept".getBytes(StandardCharsets.UTF_8));

        TestHost.start();
        // Still "kept": with an unchanged crc32 on disk, the restart leaves the unpacked files
        // alone.
        assertEquals("kept", new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8));
        assertTrue(shadowOf(MainActivity.hallView).getLastLoadedUrl().endsWith("www_root/hall/index.html"));
    }

    @Test
    public void aChangedHallIsUnpackedAgainAndItsGamesAreReadyToDownload() throws Exception {
        TestHost.start();
        long crc = appInfoFile().getLong("crc32");
        // Saves a crc32 of 1 so the next start sees a recorded value that differs from the
        // asset's.
        HotUpdateUtil.appinfo.put("crc32", 1L);
        HotUpdateUtil.writeAppInfoToFile();

        TestHost.start();
        JSONObject appInfo = appInfoFile();
        // The restart unpacks again and writes the asset's real CRC back, and the hall's game DEMO
        // is now listed as ready to download.
        assertEquals(crc, appInfo.getLong("crc32"));
        assertEquals("[\"DEMO\"]", appInfo.getJSONArray("readyToDownloadGameIds").toString());
    }

    @Test
    public void aHallThatCannotBeUnpackedEndsInTheWarning() throws Exception {
        File root = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "www_root");
        root.mkdirs();
        // A zero-byte file named hall sits where the unpacked hall folder has to go, so unpacking
        // cannot succeed.
        Files.write(new File(root, "hall").toPath(), new byte[0]);

        MainActivity activity = TestHost.start();
        // TestHost.start returns once this alert exists, since the hall page never loads.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = "初次解压失败，请检查手机容量后再试。";
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        // The same warning text also appears as the second child of the preloading container.
        assertEquals(message, ((TextView) activity.preloadingProxy.getChildAt(1)).getText().toString());
        assertNull(shadowOf(MainActivity.hallView).getLastLoadedUrl());
    }
}
