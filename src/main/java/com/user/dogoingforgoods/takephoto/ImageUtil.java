/*
 * Decodes a photo from a path, or from bytes when path is null, in two passes through decode. The
 * first pass reads bounds only, to choose a power-of-two sample size, and the second does the real
 * decode. One Matrix then finishes the shrink and applies the rotation.
 */
package com.user.dogoingforgoods.takephoto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * 读取并缩小图片
 */
public class ImageUtil {

    /**
     * Decodes the image at path (or, when path is null, from data) so that its width (byWidth) or
     * height is at most size px, keeping the aspect ratio, then rotates it by rotation degrees.
     * Null when nothing can be decoded.
     */
    public static Bitmap getResizedImage(String path, byte[] data, int size, boolean byWidth, int rotation) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated; a missing file or unreadable data leaves them at -1, which the check below
        // turns into null.
        options.inJustDecodeBounds = true;
        decode(path, data, options);
        int side = byWidth ? options.outWidth : options.outHeight;
        if (side <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Side 3000, size 1000: 3000/2=1500 gives 2, then 3000/4=750 stops, so about 1500 px are
        // decoded and never fewer than size.
        while (side / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(path, data, options);
        if (bitmap == null) {
            return null;
        }
        int decoded = byWidth ? bitmap.getWidth() : bitmap.getHeight();
        // Continuing the example, 1000/1500 scales by about 0.667; a decoded side already within
        // size stays at 1.
        float scale = decoded > size ? (float) size / decoded : 1f;
        // Skips the copy when nothing changes; 360 also counts as no rotation.
        if (scale == 1f && rotation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static Bitmap decode(String path, byte[] data, BitmapFactory.Options options) {
        if (path != null) {
            return BitmapFactory.decodeFile(path, options);
        }
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
