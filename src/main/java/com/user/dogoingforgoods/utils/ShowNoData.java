/*
 * Shows the empty-list view when list is null or empty, and otherwise removes it from layout with
 * GONE.
 */
package com.user.dogoingforgoods.utils;

import android.view.View;

import java.util.List;

/**
 * 列表无数据时显示提示视图
 */
public class ShowNoData {

    public static void show(View noDataView, List<?> list) {
        noDataView.setVisibility(list == null || list.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
