/*
 * Robolectric tests that drive the account screens through clicks and typed text, starting from
 * the user centre or from a launched activity. They check the toasts, the stored preferences, the
 * JPush alias and the users held by the inherited backend. A screen opened from another is
 * launched with the Intent that the opener started. Several tests assert that no password appears
 * in the raw preferences, and advance the main looper by 61 seconds to see the verify-code button
 * enabled again.
 */
package com.user.dogoingforgoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import com.user.dogoingforgoods.activity.DetailWebView;
import com.user.dogoingforgoods.activity.ForgetPassWord;
import com.user.dogoingforgoods.activity.HomePage;
import com.user.dogoingforgoods.activity.Login;
import com.user.dogoingforgoods.activity.Regist;
import com.user.dogoingforgoods.activity.SelectUrl;
import com.user.dogoingforgoods.activity.Welcome;
import com.user.dogoingforgoods.application.DoGoingForGoodsApplication;
import com.user.dogoingforgoods.constant.ConstantUtil;
import com.user.dogoingforgoods.utils.PreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

public class AccountsTest extends AppCase {
    /**
     * Eleven digits; some tests cut it to ten to reach the length check.
     */
    static final String PHONE = "13912345678";

    /**
     * Only the newest toast is read, so each assert must come straight after the action meant to
     * raise it.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The app's preferences as stored, where no password may stand in plain text. */
    private static String prefs() {
        // getAll().toString() joins every key and value into one string, so contains finds a
        // password under any key; mode 0 is MODE_PRIVATE.
        return DoGoingForGoodsApplication.context.getSharedPreferences(ConstantUtil.SHAREDPREFERENCE_FILENAME, 0).getAll().toString();
    }

    private static boolean red(Activity a) {
        // Test mode is told by the title bar colour; a background that is not a ColorDrawable
        // makes the cast throw.
        return ((ColorDrawable) a.findViewById(R.id.layout_title).getBackground()).getColor()
                == a.getResources().getColor(R.color.red);
    }

    /**
     * While logged out, the coupons entry leads to Regist. Registering must send a code, disable
     * its button, store user type "2" and keep no plain password. The button comes back after 61
     * s, and Login opens filled with the new credentials.
     */
    @Test
    public void registerFromUserCenterFillsLogin() throws Exception {
        HomePage home = home(R.id.rl_user_center);
        home.findViewById(R.id.ll_coupons).performClick();
        Intent asked = opened(home, Regist.class);
        Regist regist = launch(Regist.class, asked);
        regist.findViewById(R.id.tv_reader_agreement).performClick();
        assertEquals(ConstantUtil.USER_AGGREMMENT, opened(regist, DetailWebView.class).getStringExtra("detail_url"));
        type(regist, R.id.ed_user_name, PHONE);
        regist.findViewById(R.id.btn_get_verify_code).performClick();
        settle();
        assertEquals("验证码发送成功!", toast());
        assertFalse(regist.findViewById(R.id.btn_get_verify_code).isEnabled());
        // Reads the code the backend issued for this phone under "regist".
        type(regist, R.id.ed_verify_code, backend.accounts.code("regist", PHONE));
        type(regist, R.id.ed_password, "secret12");
        tap(regist, "注册");
        assertEquals("注册成功", toast());
        assertFalse(prefs().contains("secret12"));
        assertEquals("2", backend.users.get(PHONE).getString("UserType"));
        // Runs the paused main looper 61 s ahead, so any countdown of at most that length ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(regist.findViewById(R.id.btn_get_verify_code).isEnabled());

        answer(home, asked, regist);
        Login login = follow(home, Login.class);
        assertEquals(PHONE, text(login, R.id.ed_user_name));
        assertEquals("secret12", text(login, R.id.ed_password));
    }

    /**
     * Checks each refusal in turn: no code, a wrong code, a ten-digit number, and a registered
     * number both when asking for a code and when registering. Afterwards only the seeded user
     * exists and Regist stays open.
     */
    @Test
    public void registerRefusesBadInput() throws Exception {
        backend.addUser("13800000001", "secret1");
        HomePage home = home(R.id.rl_user_center);
        home.findViewById(R.id.ll_coupons).performClick();
        Regist regist = follow(home, Regist.class);
        type(regist, R.id.ed_user_name, PHONE);
        type(regist, R.id.ed_password, "secret12");
        tap(regist, "注册");
        assertEquals("请输入验证码", toast());
        regist.findViewById(R.id.btn_get_verify_code).performClick();
        settle();
        // Appending a digit makes the code certainly wrong.
        type(regist, R.id.ed_verify_code, backend.accounts.code("regist", PHONE) + "1");
        tap(regist, "注册");
        assertEquals("验证码错误", toast());
        type(regist, R.id.ed_user_name, "1391234567");
        // The right code is typed back, so that the length check alone explains the next toast.
        type(regist, R.id.ed_verify_code, backend.accounts.code("regist", PHONE));
        tap(regist, "注册");
        assertEquals("请输入11位手机号", toast());
        type(regist, R.id.ed_user_name, "13800000001");
        regist.findViewById(R.id.btn_get_verify_code).performClick();
        settle();
        assertEquals("该手机号已注册", toast());
        tap(regist, "注册");
        assertEquals("该手机号已注册", toast());
        assertEquals(1, backend.users.size());
        assertFalse(regist.isFinishing());
    }

    /**
     * Logging in must store isLogin, the backend's token and the user name, keep no plain
     * password, and set the JPush alias to the phone. Once back on HomePage, the logged-in views
     * show.
     */
    @Test
    public void loginFromUserCenterShowsLoggedInView() throws Exception {
        backend.addUser(PHONE, "secret12");
        HomePage home = home(R.id.rl_user_center);
        home.findViewById(R.id.ll_record).performClick();
        Intent asked = opened(home, Login.class);
        Login login = launch(Login.class, asked);
        type(login, R.id.ed_user_name, PHONE);
        type(login, R.id.ed_password, "secret12");
        tap(login, "登录");
        assertTrue(PreferencesUtil.getBoolean("isLogin", false));
        assertEquals(backend.users.get(PHONE).getString("Token"), PreferencesUtil.getString("token"));
        assertEquals(PHONE, PreferencesUtil.getString("UserName"));
        assertFalse(prefs().contains("secret12"));
        assertEquals(PHONE, JPushInterface.getAlias());

        answer(home, asked, login);
        for (int id : new int[]{R.id.btn_loging_out, R.id.tv_record_num, R.id.tv_coupons_num})
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.tv_login).getVisibility());
        home.findViewById(R.id.ll_record).performClick();
        home.findViewById(R.id.ll_coupons).performClick();
        // No started activity means that the two entries, which opened Login or Regist while
        // logged out, now stay on HomePage.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /**
     * The ten-digit and five-character accounts exist in the backend, so only the app's own length
     * checks can explain their refusals. isLogin must stay false and Login must stay open.
     */
    @Test
    public void loginRefusesBadInput() throws Exception {
        backend.addUser(PHONE, "secret12");
        backend.addUser("1391234567", "secret12");
        backend.addUser("13800000001", "12345");
        Login login = launch(Login.class, new Intent());
        type(login, R.id.ed_user_name, PHONE);
        type(login, R.id.ed_password, "secret13");
        tap(login, "登录");
        assertEquals("用户名或密码错误", toast());
        type(login, R.id.ed_user_name, "1391234567");
        type(login, R.id.ed_password, "secret12");
        tap(login, "登录");
        assertEquals("请输入11位手机号", toast());
        type(login, R.id.ed_user_name, "13800000001");
        type(login, R.id.ed_password, "12345");
        tap(login, "登录");
        assertEquals("请输入6-12位密码", toast());
        assertFalse(PreferencesUtil.getBoolean("isLogin", false));
        assertFalse(login.isFinishing());
    }

    /**
     * With a saved login, Welcome must log in again, replacing the token with the backend's new
     * one and filling the global user. Once the backend password changes, it must clear isLogin.
     */
    @Test
    public void startLogsInAgainWithSavedPassword() throws Exception {
        loggedIn(PHONE, "secret12");
        String before = PreferencesUtil.getString("token");
        launch(Welcome.class, new Intent());
        assertTrue(PreferencesUtil.getBoolean("isLogin", false));
        assertNotEquals(before, PreferencesUtil.getString("token"));
        assertEquals(backend.users.get(PHONE).getString("Token"), PreferencesUtil.getString("token"));
        assertEquals(PHONE, DoGoingForGoodsApplication.u.UserName);

        backend.users.get(PHONE).put("Password", "changed1");
        launch(Welcome.class, new Intent());
        // The default of true makes this pass only when false is really stored.
        assertFalse(PreferencesUtil.getBoolean("isLogin", true));
    }

    /**
     * Logging out must clear the JPush alias and the token, and store isLogin as false. It must
     * switch to the logged-out views and route the record and coupons entries to Login and Regist
     * again.
     */
    @Test
    public void logoutShowsLoggedOutViewAndShortcuts() throws Exception {
        loggedIn(PHONE, "secret12");
        HomePage home = home(R.id.rl_user_center);
        assertEquals(PHONE, JPushInterface.getAlias());
        home.findViewById(R.id.btn_loging_out).performClick();
        assertEquals("", JPushInterface.getAlias());
        assertEquals("", PreferencesUtil.getString("token"));
        assertFalse(PreferencesUtil.getBoolean("isLogin", true));
        assertEquals(View.GONE, home.findViewById(R.id.btn_loging_out).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_login).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_regist).getVisibility());
        home.findViewById(R.id.ll_record).performClick();
        opened(home, Login.class);
        home.findViewById(R.id.ll_coupons).performClick();
        opened(home, Regist.class);
    }

    /**
     * Walks from HomePage through Login to ForgetPassWord. An unregistered number and a wrong code
     * are refused, and the right code resets the password without storing it in plain text. Login
     * then comes back filled in, refusing the old password and accepting the new one.
     */
    @Test
    public void resetForgottenPassword() throws Exception {
        backend.addUser(PHONE, "oldpass1");
        HomePage home = home(R.id.rl_user_center);
        home.findViewById(R.id.ll_record).performClick();
        Login login = follow(home, Login.class);
        login.findViewById(R.id.tv_forget_pwd).performClick();
        Intent asked = opened(login, ForgetPassWord.class);
        ForgetPassWord reset = launch(ForgetPassWord.class, asked);
        type(reset, R.id.ed_user_name, "13800000009");
        reset.findViewById(R.id.btn_get_verify_code).performClick();
        settle();
        assertEquals("该手机号未注册", toast());
        type(reset, R.id.ed_user_name, PHONE);
        reset.findViewById(R.id.btn_get_verify_code).performClick();
        settle();
        assertFalse(reset.findViewById(R.id.btn_get_verify_code).isEnabled());
        type(reset, R.id.ed_password, "newpass1");
        // Prefixing a digit makes the code certainly wrong.
        type(reset, R.id.ed_verify_code, "1" + backend.accounts.code("reset", PHONE));
        reset.findViewById(R.id.btn_submit).performClick();
        settle();
        assertEquals("验证码错误", toast());
        type(reset, R.id.ed_verify_code, backend.accounts.code("reset", PHONE));
        reset.findViewById(R.id.btn_submit).performClick();
        settle();
        assertFalse(prefs().contains("newpass1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(reset.findViewById(R.id.btn_get_verify_code).isEnabled());

        answer(login, asked, reset);
        assertEquals(PHONE, text(login, R.id.ed_user_name));
        assertEquals("newpass1", text(login, R.id.ed_password));
        type(login, R.id.ed_password, "oldpass1");
        tap(login, "登录");
        assertEquals("用户名或密码错误", toast());
        type(login, R.id.ed_password, "newpass1");
        tap(login, "登录");
        assertTrue(PreferencesUtil.getBoolean("isLogin", false));
    }

    /**
     * Typing this user name and tapping login must post the test-server notification and open
     * SelectUrl with a red title. An address saved there must outlive a restart, so a new splash
     * posts the notification again, reaches a red HomePage and finds postUrl stored.
     */
    @Test
    public void testModeSavesTheServerAddress() throws Exception {
        HomePage home = home(R.id.rl_user_center);
        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(red(home));
        home.findViewById(R.id.ll_record).performClick();
        Login login = follow(home, Login.class);
        type(login, R.id.ed_user_name, "31415926");
        tap(login, "登录");
        assertEquals(1, shadowOf(nm).size());
        SelectUrl select = follow(login, SelectUrl.class);
        assertTrue(red(select));
        type(select, R.id.ed_content, "http://10.0.2.2");
        select.findViewById(R.id.btn_sure).performClick();
        assertTrue(select.isFinishing());

        // Clearing first means the count of one below can only come from the new launch.
        nm.cancelAll();
        Welcome welcome = splash();
        assertEquals(1, shadowOf(nm).size());
        assertTrue(red(follow(welcome, HomePage.class)));
        // With a default given, a missing postUrl fails the comparison instead of reading as null.
        assertEquals("http://10.0.2.2", PreferencesUtil.getString("postUrl", "http://www.cargo-service.example"));
    }
}
