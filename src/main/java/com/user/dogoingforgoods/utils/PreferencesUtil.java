package com.user.dogoingforgoods.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.user.dogoingforgoods.application.DoGoingForGoodsApplication;
import com.user.dogoingforgoods.constant.ConstantUtil;

/**
 * 偏好设置读写，使用应用的全局 Context
 */
public class PreferencesUtil {

    private static SharedPreferences sp() {
        return DoGoingForGoodsApplication.context.getSharedPreferences(
                ConstantUtil.SHAREDPREFERENCE_FILENAME, Context.MODE_PRIVATE);
    }

    /**
     * A missing key gives "", never null.
     */
    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).commit();
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).commit();
    }
}
