/*
 * Small helpers shared by the screens: string checks that treat the text "null" as missing, a
 * short toast, and the push alias tied to the login state.
 */
package com.user.dogoingforgoods.jpush;

import android.content.Context;
import android.widget.Toast;

import com.user.dogoingforgoods.utils.PreferencesUtil;

import cn.jpush.android.api.JPushInterface;

/**
 * 字符串判空、提示，以及推送别名
 */
public class ExampleUtil {

    /**
     * True for null, blank text and "null" (what optString gives for a JSON null).
     */
    public static boolean isEmpty(String s) {
        // Tested in order, so null never reaches trim; "  " and "null" are empty, but " null " is
        // not, because the last test uses the untrimmed text.
        return s == null || s.trim().length() == 0 || s.equals("null");
    }

    /**
     * The text for display: "" for null and "null".
     */
    public static String EmptyStringFormat(String s) {
        return s == null || s.equals("null") ? "" : s;
    }

    public static void showToast(String text, Context context) {
        // Uses the application context, so the toast holds no reference to the calling screen.
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Pushes go to the logged-in user's name; after logout the alias is cleared.
     */
    public static void setAlias(Context context) {
        // An unset isLogin counts as logged out.
        if (PreferencesUtil.getBoolean("isLogin", false)) {
            JPushInterface.setAlias(context, PreferencesUtil.getString("UserName"));
        } else {
            JPushInterface.setAlias(context, "");
        }
    }
}
