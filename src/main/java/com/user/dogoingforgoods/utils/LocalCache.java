/*
 * Stores strings as UTF-8 files named by key inside dir, where getAsString and put read and
 * overwrite whole files. The JSONArray methods sit on top of these as text. I/O errors are printed
 * and become null or a silent no-op, so callers never see exceptions.
 */
package com.user.dogoingforgoods.utils;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 持久的键值缓存：每个键一个文件，保存在给定目录中，应用重启后仍在
 */
public class LocalCache {

    private final File dir;

    public LocalCache(File dir) {
        this.dir = dir;
        // Creates dir and any missing parents; an existing directory is left alone.
        dir.mkdirs();
    }

    /**
     * Null when nothing is stored under the key.
     */
    public String getAsString(String key) {
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // Reads in 4 KB chunks until read returns -1, since a single read may return fewer
                // bytes than the file holds.
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void put(String key, String value) {
        try {
            // Opening the stream truncates an existing file, so put replaces the old value instead
            // of appending to it.
            FileOutputStream out = new FileOutputStream(new File(dir, key));
            try {
                out.write(value.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty array, never null, when nothing (or no JSON array) is stored under the key.
     */
    public JSONArray getAsJSONArray(String key) {
        String text = getAsString(key);
        if (text != null) {
            try {
                // Text that is not a JSON array throws JSONException and falls through to the
                // empty array below.
                return new JSONArray(text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONArray();
    }

    public void put(String key, JSONArray value) {
        put(key, value.toString());
    }
}
