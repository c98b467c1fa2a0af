/*
 * Drives the start path and a few shared screen helpers under Robolectric. Each test takes a
 * screen from the splash, or launches one directly. It clicks views by id, idles the main looper
 * where a click posts work, and checks texts, visibility, toasts and the next started intent.
 * PreferencesUtil and the SelfDialog singleton are shared between the app and these checks: a flag
 * is written before the splash reads it, and the dialog's views are read straight from
 * SelfDialog.getInstance().dlg.
 */
package com.user.dogoingforgoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.TextView;

import com.user.dogoingforgoods.activity.FirstOpenActivity;
import com.user.dogoingforgoods.activity.HomePage;
import com.user.dogoingforgoods.activity.Login;
import com.user.dogoingforgoods.activity.Regist;
import com.user.dogoingforgoods.activity.Welcome;
import com.user.dogoingforgoods.utils.PreferencesUtil;
import com.user.dogoingforgoods.views.SelectDateSmall;
import com.user.dogoingforgoods.views.SelfDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class StartTest extends AppCase {

    /**
     * Reads only the fragment container, so a tab check sees the page that tab put in, not the
     * title bar or the tab labels.
     */
    private String shown(HomePage home) {
        return texts(home.findViewById(R.id.fragment_container));
    }

    @Test
    public void startShowsHomeAndItsTabs() throws Exception {
        // Without isFirstStart set to true, which firstStartShowsTheGuideOnce does, the splash is
        // followed to HomePage.
        HomePage home = follow(splash(), HomePage.class);
        assertEquals("首页", text(home, R.id.text_title));
        assertTrue(home.findViewById(R.id.circle).isShown());

        home.findViewById(R.id.rl_discover).performClick();
        // The tab switch is read only after the main looper is idled, so whatever the click posted
        // has run; otherwise the container could still hold the previous tab.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home).contains("运单查询"));

        home.findViewById(R.id.rl_user_center).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home).contains("发货地址簿"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_login).getVisibility());

        // My orders without a login shows the SelfDialog message, and its OK button must open
        // Login.
        home.findViewById(R.id.rl_my_order).performClick();
        assertEquals("未登录，请登录", ((TextView) SelfDialog.getInstance().dlg.findViewById(R.id.dialog_message)).getText().toString());
        SelfDialog.getInstance().dlg.findViewById(R.id.dialog_ok).performClick();
        opened(home, Login.class);
    }

    @Test
    public void firstStartShowsTheGuideOnce() throws Exception {
        // Written before splash() so the splash sees it and routes to the guide; the guide's end
        // button must then store false, so a later start goes straight home.
        PreferencesUtil.putBoolean("isFirstStart", true);
        FirstOpenActivity guide = follow(splash(), FirstOpenActivity.class);
        guide.findViewById(R.id.btn_end).performClick();
        follow(guide, HomePage.class);
        assertEquals(false, PreferencesUtil.getBoolean("isFirstStart", true));
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        HomePage home = follow(splash(), HomePage.class);
        // Only ACTION_DOWN is sent. The first back press toasts and starts nothing; the second
        // starts an intent with the HOME category, which leaves the app.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(home.getString(R.string.click_again_exit), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void leavingTheSplashEarlyOpensNothing() throws Exception {
        // setup() runs the splash through create, start and resume. Finishing and destroying it
        // before five seconds of looper time have passed must leave no next activity started.
        ActivityController<Welcome> start = Robolectric.buildActivity(Welcome.class).setup();
        start.get().finish();
        start.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(start.get()).getNextStartedActivity());
    }

    @Test
    public void titleBarRightButtonsShowTheirText() throws Exception {
        Login screen = launch(Login.class, new Intent());
        // The right button's text must reach btn_right in both baseInit forms: the fourth argument
        // of the five-argument call, the seventh of the eight-argument one.
        screen.baseInit(R.layout.activity_login, "标题", null, "保存", null);
        assertEquals("保存", text(screen, R.id.btn_right));
        screen.baseInit(R.layout.activity_login, "左", "右", null, null, null, "编辑", null);
        assertEquals("编辑", text(screen, R.id.btn_right));
    }

    @Test
    public void screensOpenedByBaseStartZoomIn() throws Exception {
        Login login = launch(Login.class, new Intent());
        // baseStart must open Regist and set a pending transition. Both the enter and exit
        // animations are loaded from their resource ids, and each must last 300 ms.
        login.baseStart(Regist.class);
        opened(login, Regist.class);
        assertEquals(300, AnimationUtils.loadAnimation(login, shadowOf(login).getPendingTransitionEnterAnimationResourceId()).getDuration());
        assertEquals(300, AnimationUtils.loadAnimation(login, shadowOf(login).getPendingTransitionExitAnimationResourceId()).getDuration());
    }

    @Test
    public void smallDatePickerShowsHidesAndGivesItsDate() throws Exception {
        Login screen = launch(Login.class, new Intent());
        // The picker is built directly and laid over the content, so its views can be found; it
        // starts hidden.
        SelectDateSmall picker = new SelectDateSmall(screen);
        screen.addContentView(picker, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A one-element array lets the lambda record the callback, since a captured local must be
        // effectively final.
        final boolean[] sure = {false};
        View.OnClickListener listener = v -> sure[0] = true;
        assertFalse(picker.isShow());
        picker.show(listener);
        assertTrue(picker.isShow());
        // Cancel and a tap on the rlSelectDateSmall layout must each hide the picker.
        picker.findViewById(R.id.tv_cancle).performClick();
        assertFalse(picker.isShow());
        picker.show(listener);
        picker.findViewById(R.id.rlSelectDateSmall).performClick();
        assertFalse(picker.isShow());
        picker.show(listener);
        ((DatePicker) picker.findViewById(R.id.new_act_date_picker)).updateDate(2027, 0, 5);
        picker.findViewById(R.id.tv_sure).performClick();
        assertTrue(sure[0]);
        // updateDate takes a zero-based month, so 2027, 0, 5 is 5 January. getDate gives
        // 2027-01-05, and getDateForChinal gives the 年月日 form; both are zero-padded.
        assertEquals("2027-01-05 2027年01月05日", picker.getDate() + " " + picker.getDateForChinal());
    }
}
