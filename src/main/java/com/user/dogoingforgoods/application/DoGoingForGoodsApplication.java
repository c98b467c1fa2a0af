/*
 * Sets up process-wide state once at start: the application context, one Volley request queue, the
 * persistent cache, the image loader and push. Other code reaches all of these through the static
 * fields and methods, so none of them may be used before onCreate has run.
 */
package com.user.dogoingforgoods.application;

import android.app.Application;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.user.dogoingforgoods.constant.ConstantUtil;
import com.user.dogoingforgoods.entity.User;
import com.user.dogoingforgoods.utils.LocalCache;
import com.user.dogoingforgoods.utils.MLoad;

import java.io.File;

import cn.jpush.android.api.JPushInterface;

/**
 * 全局应用：Context、网络请求队列、当前用户和本地缓存
 */
public class DoGoingForGoodsApplication extends Application {

    public static Context context;
    /** 当前登录的用户 */
    public static User u;
    /** 持久缓存（发票类型 "InvoiceType"、拼车待发列表 "fight_car"） */
    public static LocalCache acache;
    /**
     * The one queue that every request goes through; null until onCreate.
     */
    private static RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // First: PreferencesUtil, which ConstantUtil's static URLs read, needs it. Nothing here
        // loads ConstantUtil itself (CACHE_PAHT is a compile-time constant).
        context = getApplicationContext();
        requestQueue = Volley.newRequestQueue(context);
        // The cache lives in the app's private files directory, in the folder named by CACHE_PAHT.
        acache = new LocalCache(new File(getFilesDir(), ConstantUtil.CACHE_PAHT));
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(MLoad.getInstance().optionsUser).build());
        JPushInterface.init(context);
    }

    public static void addRequest(Request<?> request) {
        // Requests keep their tags in the queue, so removeRequest can cancel them later by tag.
        requestQueue.add(request);
    }

    /**
     * Cancels every queued or running request with this tag.
     */
    public static void removeRequest(String tag) {
        requestQueue.cancelAll(tag);
    }

    /**
     * No location client is ever started, so there is nothing to stop.
     */
    public static void stopLocation() {
    }
}
