/*
 * Callback base for VolleyHelper; its public Context lets the dialog variants show CircleDialog
 * and read the loading string.
 */
package com.user.dogoingforgoods.internet;

import android.content.Context;

/**
 * Volley连接返回接口
 */
public abstract class VolleyListener {
    public Context context;

    public VolleyListener(Context context) {
        this.context = context;
    }

    //网络返回成功，返回json数据集
    public abstract void success(String dateTimeNow, String data);
    //网络返回失败，返回失败信息
    public abstract void error(String error);
}
