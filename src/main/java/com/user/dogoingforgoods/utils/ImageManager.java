/*
 * Hands a URL and its target ImageView to the Universal Image Loader singleton, using MLoad's
 * placeholder options; each from call returns a new ImageManager that holds no state.
 */
package com.user.dogoingforgoods.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 异步加载网络图片，加载完成前及失败时显示占位图
 */
public class ImageManager {

    private ImageManager() {
    }

    public static ImageManager from(Context context) {
        return new ImageManager();
    }

    public void displayImage(ImageView imageView, String url, int placeholderResId) {
        ImageLoader.getInstance().displayImage(url, imageView, MLoad.options(placeholderResId));
    }
}
