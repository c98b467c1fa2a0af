/*
 * Builds Universal Image Loader display options that show one placeholder while loading, for an
 * empty URI and on failure, and that cache in memory and on disk. The singleton holds two
 * ready-made sets for avatars, and ImageManager also calls options for each image.
 */
package com.user.dogoingforgoods.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.user.dogoingforgoods.R;

/**
 * 网络图片的显示选项：加载中、无地址和失败时显示占位图，并缓存到内存和磁盘
 */
public class MLoad {

    private static MLoad instance;

    /** 用户及报价司机头像 */
    public DisplayImageOptions optionsUser;
    /** 订单详情中的司机头像 */
    public DisplayImageOptions optionDriver;

    private MLoad() {
        optionsUser = options(R.drawable.head_portrait);
        optionDriver = options(R.drawable.truck_header);
    }

    /**
     * synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized MLoad getInstance() {
        if (instance == null) {
            instance = new MLoad();
        }
        return instance;
    }

    static DisplayImageOptions options(int placeholderResId) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderResId)
                .showImageForEmptyUri(placeholderResId)
                .showImageOnFail(placeholderResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
}
