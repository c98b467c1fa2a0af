package com.user.dogoingforgoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.user.dogoingforgoods.activity.FirstOpenActivity;
import com.user.dogoingforgoods.activity.HomePage;
import com.user.dogoingforgoods.activity.Login;
import com.user.dogoingforgoods.activity.Welcome;
import com.user.dogoingforgoods.utils.PreferencesUtil;
import com.user.dogoingforgoods.views.SelfDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class StartTest extends AppCase {

    private HomePage start() throws Exception {
        Welcome welcome = launch(Welcome.class, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return follow(welcome, HomePage.class);
    }

    private String shown(HomePage home) {
        return texts(home.findViewById(R.id.fragment_container));
    }

    @Test
    public void startShowsHomeAndItsTabs() throws Exception {
        HomePage home = start();
        assertEquals("首页", ((TextView) home.findViewById(R.id.text_title)).getText().toString());
        assertTrue(home.findViewById(R.id.circle).isShown());

        home.findViewById(R.id.rl_discover).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home).contains("运单查询"));

        home.findViewById(R.id.rl_user_center).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home).contains("发货地址簿"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_login).getVisibility());

        home.findViewById(R.id.rl_my_order).performClick();
        assertEquals("未登录，请登录", ((TextView) SelfDialog.getInstance().dlg.findViewById(R.id.dialog_message)).getText().toString());
        SelfDialog.getInstance().dlg.findViewById(R.id.dialog_ok).performClick();
        opened(home, Login.class);
    }

    @Test
    public void firstStartShowsTheGuideOnce() throws Exception {
        PreferencesUtil.putBoolean("isFirstStart", true);
        Welcome welcome = launch(Welcome.class, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        FirstOpenActivity guide = follow(welcome, FirstOpenActivity.class);
        guide.findViewById(R.id.btn_end).performClick();
        follow(guide, HomePage.class);
        assertEquals(false, PreferencesUtil.getBoolean("isFirstStart", true));
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        HomePage home = start();
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(home.getString(R.string.click_again_exit), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
