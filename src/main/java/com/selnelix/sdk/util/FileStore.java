/*
 * Reads and writes whole UTF-8 files by name under the external storage root.
 */
package com.selnelix.sdk.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Small files at the root of external storage, which outlive a reinstall.
 */
public class FileStore {
    public static String read(String name) {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try {
            // A missing file reads as the empty string, just like a read error, so callers cannot
            // tell the two apart.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void write(String name, String content) {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try {
            // Files.write creates or truncates the file; an IOException is only printed, so the
            // caller gets no sign of failure.
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
