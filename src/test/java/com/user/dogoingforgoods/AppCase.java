package com.user.dogoingforgoods;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.user.dogoingforgoods.activity.SelectCity;
import com.user.dogoingforgoods.application.DoGoingForGoodsApplication;
import com.user.dogoingforgoods.constant.ConstantUtil;
import com.user.dogoingforgoods.fragment.AllCarOrder;
import com.user.dogoingforgoods.fragment.FightCarOrder;
import com.user.dogoingforgoods.fragment.MyOrder;
import com.user.dogoingforgoods.utils.PreferencesUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import cn.jpush.android.api.JPushInterface;

/**
 * Runs the app under Robolectric against the backend replacement, joined as on a phone: the
 * replacement listens on 127.0.0.1, the app's "postUrl" setting points there before its first
 * request, and the geocoder's fixed host goes through http.proxyHost to the replacement.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected Backend backend;

    @Before
    public void serve() throws Exception {
        backend = connect();
    }

    public static Backend connect() throws Exception {
        Backend b = Backend.start();
        b.reset();
        System.setProperty("http.proxyHost", Backend.HOST);
        System.setProperty("http.proxyPort", String.valueOf(Backend.API_PORT));
        PreferencesUtil.putString("postUrl", "http://" + Backend.HOST);
        if (!ConstantUtil.URL_PUBLIC.equals("http://" + Backend.HOST + ":889/"))
            throw new IllegalStateException("the app points at " + ConstantUtil.URL_PUBLIC);
        // The order pages' static state and the push alias, as a fresh install has them.
        AllCarOrder.whatPage = 0;
        FightCarOrder.whatPage = 0;
        MyOrder.isFightCar = false;
        JPushInterface.setAlias(null, "");
        return b;
    }

    /** An owner account, logged in as the login screen leaves it. */
    protected JSONObject loggedIn(String phone, String password) throws Exception {
        JSONObject user = backend.addUser(phone, password);
        PreferencesUtil.putString("token", backend.issueToken(user));
        PreferencesUtil.putString("UserName", phone);
        PreferencesUtil.putString("Password", password);
        PreferencesUtil.putBoolean("isLogin", true);
        return user;
    }

    /** An entry of the user's sender or receiver book, as the address book keeps it. */
    public static void saved(JSONObject user, List<JSONObject> book, String name, String region, String regionShow, String address)
            throws Exception {
        book.add(new JSONObject().put("Id", "9" + book.size()).put("UserId", user.getString("Id")).put("Consignee", name)
                .put("ConsigneeMobile", "13900000009").put("ConsigneeRegion", region).put("ConsigneeRegionShow", regionShow)
                .put("ConsigneeAddress", address).put("IsDefault", false).put("CreateTime", "2016-01-01T08:00:00"));
    }

    /**
     * Runs the main thread until every request of the app has been answered and delivered, and stays
     * quiet for three rounds 10 ms apart (the order pages start their loads from a worker thread).
     */
    public static void settle() throws Exception {
        long end = System.currentTimeMillis() + 15000;
        for (int quiet = 0; ; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = inFlight() == 0 ? quiet + 1 : 0;
            if (quiet == 3)
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("the app's requests did not end");
        }
    }

    private static int inFlight() throws Exception {
        Field f = DoGoingForGoodsApplication.class.getDeclaredField("requestQueue");
        f.setAccessible(true);
        final int[] n = {0};
        ((RequestQueue) f.get(null)).cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(com.android.volley.Request<?> request) {
                n[0]++;
                return false;
            }
        });
        return n[0];
    }

    /** Starts an activity as the app does, and lets its first requests end. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) throws Exception {
        T a = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return a;
    }

    /** Starts the activity that another one asked for. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        return launch(type, opened(from, type));
    }

    /** The intent with which an activity asked for another one to open. */
    public static Intent opened(Activity from, Class<? extends Activity> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("expected " + type.getSimpleName() + " to open, not " + next);
        return next;
    }

    /** Hands the result that a finished screen set back to the screen that asked for it. */
    public static void answer(Activity caller, Intent asked, Activity callee) throws Exception {
        if (!callee.isFinishing())
            throw new AssertionError(callee.getClass().getSimpleName() + " did not finish");
        shadowOf(caller).receiveResult(asked, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        settle();
    }

    public static void tap(AdapterView<?> list, int position) throws Exception {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Taps the button that shows this text, and lets the requests it makes end. */
    public static void tap(Activity a, String label) throws Exception {
        find(a.getWindow().getDecorView(), label).performClick();
        settle();
    }

    private static View find(View v, String label) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(label))
            return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), label);
            if (found != null)
                return found;
        }
        return null;
    }

    /** Picks 浙江省 / the city / the district in SelectCity's three lists, from a form's city field. */
    public static void pickCity(Activity form, int city, int area) throws Exception {
        form.findViewById(R.id.ed_select_city).performClick();
        Intent asked = opened(form, SelectCity.class);
        SelectCity pick = launch(SelectCity.class, asked);
        tap((ListView) pick.findViewById(R.id.list_province), 0);
        tap((ListView) pick.findViewById(R.id.list_city), city);
        tap((ListView) pick.findViewById(R.id.list_area), area);
        answer(form, asked, pick);
    }

    /** A cursor of one row, as a content provider answers. */
    public static RoboCursor rows(String[] columns, Object... row) {
        RoboCursor c = new RoboCursor();
        c.setColumnNames(Arrays.asList(columns));
        c.setResults(new Object[][]{row});
        return c;
    }

    /** The texts a screen shows, one per line. */
    public static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE)
            return "";
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                out.append(texts(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }
}
