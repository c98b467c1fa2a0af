/*
 * dip2px converts dp to pixels. The two height setters add up the measured rows, the gaps and the
 * padding, then write the total into the view's layout params so that a list or grid nested in a
 * scroll view shows every row. They must run after the adapter is set, and again whenever its data
 * changes.
 */
package com.user.dogoingforgoods.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 尺寸换算，以及让嵌在滚动视图里的列表、网格显示全部行
 */
public class Utility {

    public static int dip2px(Context context, float dpValue) {
        // Rounds to the nearest pixel: density 1.5 and 15.3 dp give 22.95+0.5=23.45, so 23 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView with a null convertView builds a fresh view for each row, only so that it
            // can be measured.
            height += measuredHeight(adapter.getView(i, null, listView));
        }
        height += listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        setHeight(listView, height);
    }

    /**
     * Every row is as high as its first item; spacing is the vertical gap between rows in px.
     */
    public static void setGridViewHeightBasedOnChildren(GridView gridView, int numColumns, int spacing) {
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Ceiling division: 7 items in 3 columns give (7+2)/3=3 rows.
        int rows = (adapter.getCount() + numColumns - 1) / numColumns;
        int height = 0;
        for (int row = 0; row < rows; row++) {
            height += measuredHeight(adapter.getView(row * numColumns, null, gridView));
        }
        height += spacing * Math.max(rows - 1, 0);
        setHeight(gridView, height);
    }

    private static int measuredHeight(View item) {
        // Unspecified in both dimensions, so each item reports its natural height.
        item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return item.getMeasuredHeight();
    }

    private static void setHeight(View view, int contentHeight) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Padding is added because the rows fill only the content area.
        params.height = contentHeight + view.getPaddingTop() + view.getPaddingBottom();
        view.setLayoutParams(params);
    }
}
