/*
 * Helpers that drive the whole app under Robolectric from a JUnit base class: serve() points the
 * app and the JVM's HTTP proxy at a fresh test backend and resets static app state before each
 * test, then subclasses start the app with splash() or home(), move between screens with launch,
 * follow, opened and answer, and act on views with tap, type, pickCity, pickContact, photo and
 * pull. Nearly every step ends in settle(), which keeps pumping the main looper until the app's
 * shared Volley queue is empty. Screens are then read back as text through fragment, rows and
 * texts.
 */
package com.user.dogoingforgoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.user.dogoingforgoods.activity.HomePage;
import com.user.dogoingforgoods.activity.SelectCity;
import com.user.dogoingforgoods.activity.Welcome;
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
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import backend.Backend;
import cn.jpush.android.api.JPushInterface;

/**
 * Runs the app under Robolectric against the backend replacement, joined as on a phone: the
 * replacement listens on 127.0.0.1, the app's "postUrl" setting points there before its first
 * request, and the geocoder's fixed host goes through http.proxyHost to the replacement.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    /**
     * Started and reset by serve() before every test; subclasses add users, address-book entries
     * and orders to it.
     */
    protected Backend backend;

    @Before
    public void serve() throws Exception {
        backend = Backend.start();
        backend.reset();
        // JVM-wide proxy settings, so HTTP requests to any host, including ones the app
        // hard-codes, reach the backend's API port.
        System.setProperty("http.proxyHost", Backend.HOST);
        System.setProperty("http.proxyPort", String.valueOf(Backend.API_PORT));
        // Must be stored before the first activity is built, since the app reads "postUrl" when it
        // makes requests.
        PreferencesUtil.putString("postUrl", "http://" + Backend.HOST);
        // The compiled-in public URL has to name the test host on port 889 already; otherwise
        // every test fails here rather than sending requests elsewhere.
        if (!ConstantUtil.URL_PUBLIC.equals("http://" + Backend.HOST + ":889/"))
            throw new IllegalStateException("the app points at " + ConstantUtil.URL_PUBLIC);
        // The order pages' static state and the push alias, as a fresh install has them.
        AllCarOrder.whatPage = 0;
        FightCarOrder.whatPage = 0;
        MyOrder.isFightCar = false;
        JPushInterface.setAlias(null, "");
    }

    /** The app's start: Welcome opens and its splash is waited out. */
    public static Welcome splash() throws Exception {
        Welcome welcome = launch(Welcome.class, new Intent());
        // Advances the main looper's clock five seconds so the splash's delayed work runs and its
        // next activity is queued for follow().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return welcome;
    }

    /** The app started on HomePage, and one of its views (a tab, the circle) tapped. */
    public static HomePage home(int view) throws Exception {
        // follow() fails unless Welcome's next started activity is HomePage.
        HomePage home = follow(splash(), HomePage.class);
        home.findViewById(view).performClick();
        settle();
        return home;
    }

    /** An owner account, logged in as the login screen leaves it. */
    protected JSONObject loggedIn(String phone, String password) throws Exception {
        JSONObject user = backend.addUser(phone, password);
        // Writes the preferences the app reads on start, so it behaves as already logged in
        // without going through the login screen.
        PreferencesUtil.putString("token", backend.issueToken(user));
        PreferencesUtil.putString("UserName", phone);
        PreferencesUtil.putSecret("Password", password);
        PreferencesUtil.putBoolean("isLogin", true);
        return user;
    }

    /** An entry of the user's sender or receiver book, as the address book keeps it. */
    public static void saved(JSONObject user, List<JSONObject> book, String name, String region, String regionShow, String address)
            throws Exception {
        // Ids are "9" plus the book's size before adding, e.g. "90" then "91", so they stay
        // distinct within one book; entries are appended, so the order of calls is the order of
        // the book's list.
        book.add(new JSONObject().put("Id", "9" + book.size()).put("UserId", user.getString("Id")).put("Consignee", name)
                .put("ConsigneeMobile", "13900000009").put("ConsigneeRegion", region).put("ConsigneeRegionShow", regionShow)
                .put("ConsigneeAddress", address).put("IsDefault", false).put("CreateTime", "2016-01-01T08:00:00"));
    }

    /**
     * Runs the main thread until every request of the app has been answered and delivered, and stays
     * quiet for three rounds 10 ms apart (the order pages start their loads from a worker thread).
     */
    public static void settle() throws Exception {
        // Gives up after 15 s so a request that never completes fails the test instead of hanging
        // it.
        long end = System.currentTimeMillis() + 15000;
        for (int quiet = 0; ; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            // Any request still queued resets the count; e.g. counts 0, 0, 1, 0, 0, 0 return only
            // after the sixth idle, which leaves time for loads started from worker threads to
            // reach the queue.
            quiet = inFlight() == 0 ? quiet + 1 : 0;
            if (quiet == 3)
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("the app's requests did not end");
        }
    }

    private static int inFlight() throws Exception {
        // The application keeps its queue in a static field, which is read by reflection.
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
        // setup() takes the activity through create, start and resume, as a real launch would.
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
        // Taking the intent removes it from the shadow's queue, so each started activity can be
        // checked once; a different class or no start at all fails the test.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("expected " + type.getSimpleName() + " to open, not " + next);
        return next;
    }

    /** Hands the result that a finished screen set back to the screen that asked for it. */
    public static void answer(Activity caller, Intent asked, Activity callee) throws Exception {
        // The result is read from the callee's shadow, so the callee must have called finish()
        // after setting it.
        if (!callee.isFinishing())
            throw new AssertionError(callee.getClass().getSimpleName() + " did not finish");
        // Delivers the result to the caller's onActivityResult under the request code it used when
        // starting the intent.
        shadowOf(caller).receiveResult(asked, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        settle();
    }

    public static void tap(AdapterView<?> list, int position) throws Exception {
        // The row view is built fresh from the adapter, and the position doubles as the id; for a
        // list with header views the position counts the headers too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the button that shows this text, and lets the requests it makes end. */
    public static void tap(Activity a, String label) throws Exception {
        find(a.getWindow().getDecorView(), label).performClick();
        settle();
    }

    /**
     * Depth-first in child order, returning the first Button whose text equals the label exactly,
     * or null when there is none.
     */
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
        // The form's city field opens SelectCity for a result; province row 0 is always taken,
        // then the given city and district rows.
        form.findViewById(R.id.ed_select_city).performClick();
        Intent asked = opened(form, SelectCity.class);
        SelectCity pick = launch(SelectCity.class, asked);
        tap((ListView) pick.findViewById(R.id.list_province), 0);
        tap((ListView) pick.findViewById(R.id.list_city), city);
        tap((ListView) pick.findViewById(R.id.list_area), area);
        answer(form, asked, pick);
    }

    /** Taps a form's contacts button and picks the contact of this name and number, as the contacts app would. */
    public static void pickContact(Activity form, String name, String number) {
        // The contact's uri ends in "7", the same id its cursor row answers with, so the app's
        // follow-up phone query matches the cursor set for Phone.CONTENT_URI.
        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        shadowOf(form.getContentResolver()).setCursor(contact, cursor(new String[]{ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts._ID}, name, "7"));
        shadowOf(form.getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                cursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, number));
        // Both cursors are set before the click, because the app queries the resolver as soon as
        // the picked result arrives.
        form.findViewById(R.id.ll_select_constant).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
    }

    /** A cursor of one row, as a content provider answers. */
    private static RoboCursor cursor(String[] columns, Object... row) {
        // Every value in row becomes one column of the single row, in the order of columns.
        RoboCursor c = new RoboCursor();
        c.setColumnNames(Arrays.asList(columns));
        c.setResults(new Object[][]{row});
        return c;
    }

    /** Taps a proof photo, chooses the camera or the gallery in the popup, and answers as that app would. */
    public static void photo(Activity form, int id, boolean camera) throws Exception {
        form.findViewById(id).performClick();
        // The camera or gallery button lives in the popup dialog the tap opened, which is why it
        // is looked up on the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(camera ? R.id.btn_take_photo : R.id.btn_select_photo).performClick();
        Intent asked = shadowOf(form).getNextStartedActivity();
        // The camera writes to the file the app asked for in EXTRA_OUTPUT and returns no data; the
        // gallery answers with the uri of a file in the cache directory.
        File image = camera ? new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
                : new File(form.getCacheDir(), "picked.jpg");
        // A real 40×30 JPEG is written so that the app can decode it; ImageIO.write returns false
        // when no writer handles the format.
        assertTrue(ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", image));
        shadowOf(form).receiveResult(asked, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(image)));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type) {
        // Depth-first over the manager's fragments and their child managers; a null list is
        // treated as empty and null entries are skipped.
        for (Fragment f : fm.getFragments() == null ? new ArrayList<Fragment>() : fm.getFragments()) {
            T found = f == null ? null : type.isInstance(f) ? (T) f : fragment(f.getChildFragmentManager(), type);
            if (found != null)
                return found;
        }
        return null;
    }

    /** A fragment of HomePage, however deep its pagers hold it. */
    public static <T extends Fragment> T fragment(HomePage home, Class<T> type) {
        return fragment(home.getSupportFragmentManager(), type);
    }

    public static PullToRefreshListView list(HomePage home, Class<? extends Fragment> page) {
        // Finds the fragment anywhere under HomePage, then its list view by id; this throws if the
        // fragment is absent or has no view yet.
        return (PullToRefreshListView) fragment(home, page).getView().findViewById(R.id.my_listview);
    }

    /** The page a pager fragment shows. */
    public static int page(HomePage home, Class<? extends Fragment> pager) {
        // Reads the current item of the ViewPager inside the given pager fragment.
        return ((ViewPager) fragment(home, pager).getView().findViewById(R.id.mViewPager)).getCurrentItem();
    }

    /** The rows a list shows, one line each, without its pull-to-refresh header. */
    public static List<String> rows(PullToRefreshListView list) {
        ListView lv = list.getRefreshableView();
        List<String> rows = new ArrayList<>();
        // Unwrapping the HeaderViewListAdapter leaves out the pull-to-refresh header and any
        // footers; no adapter yields an empty list.
        ListAdapter a = lv.getAdapter() == null ? null : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++)
            rows.add(texts(a.getView(i, null, lv)).replace('\n', ' '));
        return rows;
    }

    /** A finger scrolls a list to its top (or end) and pulls it down (or up). */
    public static void pull(PullToRefreshListView list, boolean down) throws Exception {
        ListView lv = list.getRefreshableView();
        // Selects row 0 for a pull down, or the last row before the footers for a pull up, e.g. a
        // count of 5 with 1 footer selects row 3.
        lv.setSelection(down ? 0 : lv.getCount() - lv.getFooterViewsCount() - 1);
        // Lets the selection lay out before the gesture begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        // The finger starts at the view's centre and moves 30 px per step, down for positive d.
        float x = list.getWidth() / 2f, y = list.getHeight() / 2f, d = down ? 30 : -30;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 10 ms apart drag the finger 300 px in all, and it lifts at 120 ms at the last
        // position.
        for (int i = 1; i <= 10; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * d, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + 10 * d, 0));
        settle();
    }

    /** The texts a screen shows, one per line. */
    public static String texts(View v) {
        // GONE and INVISIBLE views contribute nothing, and neither do their children.
        if (v.getVisibility() != View.VISIBLE)
            return "";
        StringBuilder out = new StringBuilder();
        // Empty TextViews are skipped, so they add no blank lines.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                out.append(texts(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }

    /** The phone's keystore, which the app seals its password with. */
    static {
        // Runs once when the class is loaded, before serve() and any test.
        KeyStoreInMemory.install();
    }
}
