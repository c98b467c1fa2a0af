/*
 * Prepares pictures for upload: comp re-encodes as JPEG at falling quality until the bytes fit the
 * limit, and bitmapToBase64 turns a bitmap into a single-line Base64 JPEG. Both go through jpeg.
 */
package com.user.dogoingforgoods.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 上传前压缩图片，并转成 Base64 文本
 */
public class BitmapUtils {

    private static final int MAX_UPLOAD_BYTES = 100 * 1024;

    /**
     * Lowers the JPEG quality until the image fits in 100 KB (or quality 10 is reached).
     */
    public static Bitmap comp(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int quality = 90;
        byte[] bytes = jpeg(bitmap, quality);
        // Tries 90, 80 and so on down to 10, so at most nine encodings; 150 KB at 90 and 95 KB at
        // 80 stop at 80.
        while (bytes.length > MAX_UPLOAD_BYTES && quality > 10) {
            quality -= 10;
            bytes = jpeg(bitmap, quality);
        }
        // The result carries the JPEG loss but keeps the same pixel size.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * One line of Base64 (no line breaks), as it goes into a JSON body.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        // Quality 100 keeps as much detail as JPEG allows, so this step alone does not shrink the
        // image.
        return Base64.encodeToString(jpeg(bitmap, 100), Base64.NO_WRAP);
    }

    private static byte[] jpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }
}
