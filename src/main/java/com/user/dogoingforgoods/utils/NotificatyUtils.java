/*
 * Posts and removes an ongoing notification saying the app is on the test server. Both methods use
 * TEST_NOTIFY_ID, so senNotify replaces rather than stacks, and cancle removes exactly that
 * notification.
 */
package com.user.dogoingforgoods.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.user.dogoingforgoods.R;

/**
 * 测试模式的常驻通知：提示应用连接的是测试服务器
 */
public class NotificatyUtils {

    private static final int TEST_NOTIFY_ID = 1;

    public static void senNotify(Context context) {
        // Ongoing keeps the notification from being swiped away, so only cancle clears it.
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("当前连接的是测试服务器")
                .setOngoing(true)
                .build();
        manager(context).notify(TEST_NOTIFY_ID, notification);
    }

    public static void cancle(Context context) {
        manager(context).cancel(TEST_NOTIFY_ID);
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
