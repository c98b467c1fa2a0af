// Stand-in for the push SDK's cn.jpush.android.api.JPushInterface (a stand-in: the served SDK needs
// its push service and native code). It holds the broadcast names jpush/MyReceiver handles (the
// manifest registers them) and the client calls the app makes. A push reaches the app as the
// broadcast below that the service would send; the alias set for this device is kept in
// getAlias() so a test or the push sender can read it.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.api.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.api.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.api.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.api.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.api.RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.api.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    /** The push's extras, a JSON object text. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static String alias = "";

    /** The service would register this device here; the stand-in has no service to reach. */
    public static void init(Context context) {
    }

    /** An empty alias clears it. */
    public static void setAlias(Context context, String alias) {
        JPushInterface.alias = alias == null ? "" : alias;
    }

    /** The alias pushes are addressed to; "" when none is set. */
    public static String getAlias() {
        return alias;
    }

    /** The SDK counts screen time here for its statistics, which the stand-in does not keep. */
    public static void onResume(Context context) {
    }

    /**
     * Empty here; the SDK records the pause for its page statistics.
     */
    public static void onPause(Context context) {
    }
}
