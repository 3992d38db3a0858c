/*
 * Extracts the game resources bundled in the APK assets into app storage on first run, or whenever
 * the bundled hall archive changes, then hands control back to the UI thread to start the game.
 * checkJSPatch resolves the storage root, takes a checksum of the hall.gam asset and starts a
 * background thread that runs readLocalVersionAndUnzip. That method compares the checksum stored
 * in app.localinfo with the current one, re-extracts through unzipFirstInGame and unZipGameFiles
 * when they differ, then calls itself to load hall/manifest.json. The static fields preloadPath,
 * appinfo, localversion and the unzip counters are shared by all these steps, so checkJSPatch must
 * run before any path getter is used.
 */
package com.raldavik.maetsar.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.raldavik.maetsar.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class HotUpdateUtil {
    private static final String TAG = "H5_HotUpdateUtil";
    // 预加载资源路径
    public static String preloadPath = "www_root/";
    // 本地版本信息,代表当前的资源的状态
    static JSONObject localversion;
    // app本地游戏信息
    public static JSONObject appinfo = new JSONObject();
    /**
     * Non-null once the update thread has been started, so checkJSPatch acts only on its first
     * call.
     */
    private static MThread thread;

    /**
     * Running count of extracted file entries across every unZipGameFiles call, used as the
     * progress numerator; it is not reset between archives.
     */
    private static long unzipedFileCount = 0;
    // 计算解压总个数，便于获得进度
    private static long maxFileCount = 0;
    // 大厅的crc32值
    private static long hall_crc32 = 0;
    // 是否为大壳
    private static boolean hall_shell = true;

    /**
     * 启动热更线程
     */
    public static void checkJSPatch() {
        // A second call returns here, which also keeps preloadPath from being prefixed twice:
        // "www_root/" becomes "<files dir>/www_root/" exactly once, and every path getter depends
        // on that absolute form.
        if (thread != null) {
            return;
        }
        // 获取预加载的 www_root 路径
        preloadPath = MainActivity.self.getFilesDir().getAbsolutePath() + "/" + preloadPath;
        // 判断大厅文件有没有改变，如果没有改变，就复用之前释放的
        if (hall_crc32 == 0) {
            hall_crc32 = getCRC32();
        }
        // Runs on the new thread, producing error code -1 if extraction or manifest loading failed
        // and 0 otherwise, and always reports the code to the UI thread.
        thread = new HotUpdateUtil.MThread(() -> {
            int errorCode = 0;
            if (!readLocalVersionAndUnzip()) {
                errorCode = -1;
            } else {
                Log.d(TAG, "JS版本是最新的");
            }
            switchToMainThread(errorCode);
        });
        thread.start();
    }

    public static String getAppInfoFileName() {
        return getLocalGamesPath() + "app.localinfo";
    }

    /**
     * Streams the hall.gam asset through CRC32 in 8 KB chunks and returns -1L if the asset is
     * missing or unreadable.
     */
    public static Long getCRC32() {
        Date start = new Date();
        CRC32 crc32 = new CRC32();
        int cnt;
        try (InputStream is = MainActivity.self.getAssets().open("hall.gam")) {
            byte[] buf = new byte[8192];
            while ((cnt = is.read(buf)) != -1) {
                crc32.update(buf, 0, cnt);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return -1L;
        } catch (IOException e) {
            e.printStackTrace();
            return -1L;
        }
        Date end = new Date();
        Log.d(TAG, "" + (start.getTime() - end.getTime()));
        return crc32.getValue();
    }

    /**
     * This is an absolute directory ending in "/" only after checkJSPatch; before that it is the
     * relative "www_root/".
     */
    public static String getLocalGamesPath() {
        return preloadPath;
    }

    private static String getLocalVersionFileName() {
        return getLocalGamesPath() + "hall/manifest.json";
    }

    /**
     * Reads the first line of the size.txt asset as the expected number of files, the progress
     * denominator; any failure, such as a missing asset or non-numeric text, yields 0, which
     * unzipFirstInGame raises to 1.
     */
    private static long getZipTrueSize() {
        String lines = "";
        try {
            InputStream instream = MainActivity.self.getAssets().open("size.txt");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(instream));
            lines = bufferedReader.readLine();
            bufferedReader.close();
            return Integer.parseInt(lines);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * A missing file gives ""; otherwise every line is followed by "\r\n", so a file with lines
     * "a" and "b" gives "a\r\nb\r\n". Read errors inside the loop are printed and the partial text
     * is returned; only close failures propagate.
     */
    public static String readFile(File file) throws Exception {
        if (!file.exists()) {
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        BufferedReader br = null;
        FileReader fr = null;
        try {
            fr = new FileReader(file);
            br = new BufferedReader(fr);
            String line = null;
            try {
                while ((line = br.readLine()) != null) {
                    buffer.append(line);
                    buffer.append("\r\n");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                br.close();
            }
            if (fr != null) {
                fr.close();
            }
        }
        return buffer.toString();
    }

    /**
     * Extraction is needed when the manifest or app.localinfo is missing, or when the stored crc32
     * differs from hall_crc32. After extracting, it saves the new checksum and calls itself, so
     * the second pass finds matching files and takes the no-extraction branch. It returns false
     * when reading or parsing throws, when the manifest parses to null, or when extraction throws.
     */
    private static boolean readLocalVersionAndUnzip() {
        // 读取本地资源包里面的资源信息
        String filePath = getLocalVersionFileName();
        File file = new File(filePath);

        String filePath2 = getAppInfoFileName();
        File file2 = new File(filePath2);

        Boolean needUnzip = false;

        if (file.exists() && file2.exists()) {
            try {
                // 读取本地大厅资源包修订号
                String line = readFile(file);
                Log.d(TAG, "本地版本号信息: " + line);
                localversion = JSON.parseObject(line);
                // 读取本地app信息文件
                line = readFile(file2);
                Log.d(TAG, "本地app信息:" + line);
                appinfo = JSON.parseObject(line);
                if (appinfo == null) {
                    appinfo = new JSONObject();
                }
                // fastjson reads a missing "crc32" key as 0, so app info saved without it forces
                // extraction.
                if (appinfo.getLongValue("crc32") != hall_crc32) {
                    needUnzip = true;
                }
            } catch (Exception e) {
                Log.d(TAG, "读取本地版本号失败" + filePath, e);
                e.printStackTrace();
                return false;
            }
        } else {
            needUnzip = true;
        }
        if (!needUnzip) {
            if (localversion != null) {
                // Reports the manifest's "v" value as the current resource version before startup
                // continues.
                MainActivity.self.preloadingProxy.updateNowVersion(localversion.getString("v"));
                return true;
            } else {
                Log.d(TAG, "本地版本号信息解析失败:");
            }
            return false;
        }
        // Before re-extracting, games recorded as downloaded are moved to the pending list so they
        // are fetched again.
        setDownloadedGameIdDirty();
        Log.d(TAG, "本地版本号文件不存在,开始初次解压");
        try {
            MainActivity.self.preloadingProxy.unzipProgress(0);
            unzipFirstInGame();
            // Saving the checksum here is what lets the recursive call below stop, because the
            // stored value now matches hall_crc32.
            appinfo.put("crc32", hall_crc32);
            appinfo.put("shell", hall_shell);
            writeAppInfoToFile();
            return readLocalVersionAndUnzip();
        } catch (Exception e) {
            Log.d(TAG, "初次解压game.zip失败", e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Moves the "downloadedGameIds" array to "readyToDownloadGameIds", replacing any pending list
     * already there, and rewrites app.localinfo even when nothing moved.
     */
    private static void setDownloadedGameIdDirty() {
        if (appinfo.containsKey("downloadedGameIds")) {
            JSONArray downGameIds = appinfo.getJSONArray("downloadedGameIds");
            appinfo.put("readyToDownloadGameIds", downGameIds);
            appinfo.remove("downloadedGameIds");
            Log.d(TAG, "需要重新下载游戏包:" + downGameIds.toJSONString());
        }
        writeAppInfoToFile();
    }

    /**
     * Codes -2, -3 and -4 are mapped to 0 and continue startup as success. Any other negative code
     * (here only -1) shows a dialog whose button exits the process and stops the preloading proxy
     * with the same message. Code 0 starts init and the native engine.
     */
    private static void switchToMainThread(int errorCode) {
        MainActivity.self.runOnUiThread(() -> {
            int code = errorCode;
            if (code == -2 || code == -3 || code == -4) {
                code = 0;
            }
            if (code < 0) {
                String msg = "";
                if (code == -1) {
                    msg = "初次解压失败，请检查手机容量后再试。";
                } else if (code == -2) {
                    msg = "获取最新版本信息失败，请检查网络，稍后再试。";
                } else if (code == -3) {
                    msg = "下载/解压补丁包失败，请检查手机容量并检查网络，稍后再试。";
                } else if (code == -4) {
                    msg = "获取更新线路失败，请检查网络，稍后再试。";
                } else {
                    msg = "未知错误，请检查手机容量并检查网络，稍后再试。";
                }
                String finalMsg = msg;
                new AlertDialog.Builder(MainActivity.self)
                        .setTitle("警告")
                        .setMessage(finalMsg)
                        .setPositiveButton("确定", (dialog, which) -> System.exit(0)).create().show();
                MainActivity.self.preloadingProxy.stopAndError(finalMsg);
            } else {
                MainActivity.self.preloadingProxy.startInit();
                MainActivity.self.startNative();
            }
        });
    }

    /**
     * 解压单个文件到指定目录
     *
     * @param zipFile     包含文件名的路径，文件名即压缩文件包里面的文件名，如/mnt/sdcard/demo.zip
     * @param zipFilePath 解压后的文件存放路径，例如/mnt/sdcard
     * @throws IOException File.separator=="/"
     */
    private static void unZipBatchFiles(File zipFile, String zipFilePath) throws IOException {
        // Output paths are built by plain concatenation of zipFilePath and the entry name, so
        // zipFilePath must end with a separator.
        File pathFile = new File(zipFilePath);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        ZipFile zip = new ZipFile(zipFile);
        for (Enumeration entries = zip.entries(); entries.hasMoreElements(); ) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            String zipName = entry.getName();
            InputStream in = zip.getInputStream(entry);
            // Each "*" in the entry name becomes "/"; the second replaceAll treats preloadPath +
            // "/" as a regular expression, not a literal.
            String outPath = (zipFilePath + zipName).replaceAll("\\*", "/").replaceAll(preloadPath + "/", getLocalGamesPath());
            //判断路径是否存在,不存在则创建文件路径
            File file = new File(outPath.substring(0, outPath.lastIndexOf('/')));
            if (!file.exists()) {
                file.mkdirs();
            }
            //判断文件全路径是否为文件夹,如果是上面已经上传,不需要解压
            if (new File(outPath).isDirectory()) {
                continue;
            }
            //保存文件路径
            Log.d(TAG, "解压文件：" + outPath);
            MainActivity.self.preloadingProxy.updateInfo("解压文件：" + zipName);
            FileOutputStream out = new FileOutputStream(outPath);
            byte[] buf1 = new byte[1024];
            int len;
            while ((len = in.read(buf1)) > 0) {
                out.write(buf1, 0, len);
            }
            in.close();
            out.close();
        }
        Log.d(TAG, "补丁解压完!");
    }

    /**
     * 方法针对字符串路径，内部调用File，与该方法相同
     */
    private static void unZipBatchFiles(String zipPath, String zipFilePath) throws IOException {
        unZipBatchFiles(new File(zipPath), zipFilePath);
    }

    /**
     * 解压zip到指定的路径
     *
     * @param inputStream inputStream
     * @param zipFilePath String ZIP的名称
     * @throws IOException Exception
     */
    private static void unZipGameFiles(InputStream inputStream, String zipFilePath) throws IOException {
        // 目标目录
        File targetDir = new File(zipFilePath);
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        // 读取zip
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);

        // 遍历 entry
        ZipEntry zipEntry = zipInputStream.getNextEntry();
        // A 1 MB buffer reused for every entry.
        byte[] buffer = new byte[1024 * 1024];
        while (zipEntry != null) {
            // Both branches create nothing for an entry whose canonical path is not inside
            // targetDir, for example a name starting with "../".
            if (!zipEntry.isDirectory()) {//文件
                // Counted before the path check, so skipped entries still advance the progress.
                unzipedFileCount++;
                // 本地文件全路径
                File file = new File(zipFilePath + File.separator + zipEntry.getName());
                // 规避 文件路径 安全问题
                if (file.getCanonicalPath().startsWith(targetDir.getCanonicalPath() + File.separator)) {
                    // 创建文件
                    file.createNewFile();
                    // 创建文件流
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    // 写入文件
                    int len;
                    // read returns -1 at the end of the current entry, so this loop copies exactly
                    // one entry.
                    while ((len = zipInputStream.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, len);
                    }
                    // 释放io
                    fileOutputStream.close();
                    // Percent from the shared counters: 50 files against a maxFileCount of 200
                    // gives 25. Because the counter carries over, the allGame pass continues from
                    // the hall count.
                    MainActivity.self.preloadingProxy.unzipProgress((int) ((unzipedFileCount * 100) / maxFileCount));
                }
            } else {// 空文件夹
                File file = new File(zipFilePath + File.separator + zipEntry.getName());
                // 规避 文件路径 安全问题
                if (file.getCanonicalPath().startsWith(targetDir.getCanonicalPath() + File.separator)) {
                    file.mkdir();
                }
            }
            zipEntry = zipInputStream.getNextEntry();
        }
        // Closing the zip stream also closes the asset stream it wraps.
        zipInputStream.close();
        Log.d(TAG, "初次解压完!");
    }

    /**
     * Extracts hall.gam into hall/ and, if the optional allGame.gam asset exists, into the root.
     * Each top-level directory other than "hall" is then recorded in upper case as downloaded, so
     * a directory "abc" becomes "ABC". maxFileCount is set once from size.txt and used for both
     * archives.
     */
    private static void unzipFirstInGame() throws IOException {
        String zipName = "hall.gam";
        String path = getLocalGamesPath() + "hall/";
        InputStream inputStream = MainActivity.self.getAssets().open(zipName);
        maxFileCount = getZipTrueSize();
        if (maxFileCount <= 0) {
            maxFileCount = 1;
        }
        unZipGameFiles(inputStream, path);

        inputStream = null;
        try {
            // A missing allGame.gam is swallowed here, leaving inputStream null so the second
            // archive is skipped.
            inputStream = MainActivity.self.getAssets().open("allGame.gam");
        } catch (Exception e) {
        }
        if (inputStream != null) {
            unZipGameFiles(inputStream, getLocalGamesPath());
            File fs[] = new File(getLocalGamesPath()).listFiles();
            if (fs != null) {
                JSONArray downloadedGameIds = new JSONArray();
                for (File f : fs) {
                    if (f.isDirectory()) {
                        String gameId = f.getName();
                        if (!gameId.equals("hall")) {
                            downloadedGameIds.add(gameId.toUpperCase());
                        }
                    }
                }
                appinfo.put("downloadedGameIds", downloadedGameIds);
                writeAppInfoToFile();
            }
        }
    }

    /**
     * 将app.localinfo信息写入磁盘
     */
    public static void writeAppInfoToFile() {
        // Serializes the whole appinfo object. mkdir creates only the last directory level, and
        // writeFile swallows errors, so a failed write only prints a stack trace.
        String content = JSON.toJSONString(appinfo);
        Log.d(TAG, "更新app.localinfo：" + content);
        File file = new File(getLocalGamesPath());
        if (!file.exists()) {
            file.mkdir();
        }
        writeFile(content, getAppInfoFileName());
    }

    private static void writeFile(String content, String fileName) {
        try {
            FileOutputStream out = new FileOutputStream(fileName);
            out.write(content.getBytes("UTF-8"));
            out.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs the given Runnable first through super.run(), then turns itself into a Looper thread
     * that keeps running after the update work finishes.
     */
    private static class MThread extends Thread {
        Handler handler;

        MThread(Runnable runnable) {
            super(runnable);
        }

        @SuppressLint("HandlerLeak")
        @Override
        public void run() {
            super.run();
            // 准备好Looper
            Looper.prepare();
            handler = new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                }
            };
            Looper.loop();
        }
    }
}
