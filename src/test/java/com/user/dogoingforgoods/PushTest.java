/*
 * Feeds JPush broadcasts to the app's receiver as the push service would and checks the effect. An
 * opened notification starts the screen chosen by the message type. A received notification
 * reloads only the screen in front. Tests move screens out of front explicitly with
 * ActivityController pause and stop. Messages come from backend.addMessage or, after a backend
 * step, from the last message the backend recorded.
 */
package com.user.dogoingforgoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.user.dogoingforgoods.activity.HomePage;
import com.user.dogoingforgoods.activity.MessageCenter;
import com.user.dogoingforgoods.activity.OrderDetails;
import com.user.dogoingforgoods.activity.SelectOffer;
import com.user.dogoingforgoods.activity.SelectPayWay;
import com.user.dogoingforgoods.fragment.AllCarOrder;
import com.user.dogoingforgoods.fragment.AllCarOrderPending;
import com.user.dogoingforgoods.fragment.AllCarOrderUnderway;
import com.user.dogoingforgoods.fragment.FightCarOrder;
import com.user.dogoingforgoods.fragment.FightCarOrderPending;
import com.user.dogoingforgoods.fragment.MyOrder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.jpush.android.api.JPushInterface;

/** Pushes reach jpush/MyReceiver as the push service's broadcasts, run from the app's start. */
public class PushTest extends AppCase {
    private static final String OPENED = JPushInterface.ACTION_NOTIFICATION_OPENED;
    private static final String RECEIVED = JPushInterface.ACTION_NOTIFICATION_RECEIVED;
    private JSONObject user;

    @Before
    public void owner() throws Exception {
        user = loggedIn("13800000011", "secret11");
    }

    /**
     * Creates an order of the given type and status for the logged-in owner.
     */
    private JSONObject order(int type, int status) throws Exception {
        return backend.newOrder(user, type, status).put("Goods", "钢材");
    }

    /** The push service hands a message to the app, as its broadcast to MyReceiver. */
    private static void push(String action, JSONObject message) throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, message.toString()));
        // settle lets the receiver and any reload it starts finish before assertions.
        settle();
    }

    /** The message the replacement recorded for the last step of an order. */
    private JSONObject last() {
        return backend.messages.get(backend.messages.size() - 1);
    }

    /** Starts the screen the app asked for; the test pauses it when another screen comes in front. */
    private static <T extends Activity> ActivityController<T> show(Intent asked, Class<T> type) throws Exception {
        // Fails fast when the app asked for a different screen, then builds and fully sets up the
        // requested one.
        assertEquals(type.getName(), asked.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, asked).setup();
        settle();
        return c;
    }

    private static Intent started() {
        // Takes the next activity started anywhere in the app, or null when none was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private ActivityController<HomePage> start() throws Exception {
        // Goes from splash to HomePage the way a cold start does.
        return show(opened(splash(), HomePage.class), HomePage.class);
    }

    private static int offers(SelectOffer s) {
        return ((ListView) s.findViewById(R.id.my_listview)).getAdapter().getCount();
    }

    @Test
    public void openedNotificationOpensTheScreenOfItsType() throws Exception {
        start();
        JSONObject o = order(2, 11);
        // These message types each open a screen showing the order's number.
        Object[][] screens = {{2, SelectOffer.class}, {3, SelectOffer.class}, {5, SelectPayWay.class},
                {8, OrderDetails.class}, {15, OrderDetails.class}};
        for (Object[] s : screens) {
            push(OPENED, backend.addMessage(o, (Integer) s[0], "t", "c"));
            Activity a = show(started(), ((Class<?>) s[1]).asSubclass(Activity.class)).get();
            assertEquals("订单号：" + o.getString("OrderId") + "\n", texts(a.findViewById(R.id.tv_order_num)));
        }
        // Each row is a message type, the MyOrder page it selects, and the subpage within
        // AllCarOrder when the page is 0 or within FightCarOrder otherwise.
        int[][] lists = {{7, 0, 1}, {9, 0, 0}, {10, 0, 0}, {17, 1, 0}};
        for (int[] l : lists) {
            push(OPENED, backend.addMessage(o, l[0], "t", "c"));
            HomePage home = show(started(), HomePage.class).get();
            assertEquals(l[1], page(home, MyOrder.class));
            assertEquals(l[2], page(home, l[1] == 0 ? AllCarOrder.class : FightCarOrder.class));
        }
        // A message with no order opens MessageCenter, which lists it.
        push(OPENED, backend.addMessage(user.getString("Id"), 0, null, "通知", "欢迎使用"));
        MessageCenter centre = show(started(), MessageCenter.class).get();
        assertTrue(texts(centre.getWindow().getDecorView()).contains("欢迎使用"));
        // Type 6 starts no screen.
        push(OPENED, backend.addMessage(o, 6, "t", "c"));
        assertNull(started());
    }

    @Test
    public void receivedNotificationReloadsTheScreenInFront() throws Exception {
        // The orders exist before start, so the first list load already contains them.
        String expiring = order(2, 11).getString("OrderId"), paid = order(2, 21).getString("OrderId");
        String carpool = order(1, 10).getString("OrderId");
        ActivityController<HomePage> home = start();
        HomePage h = home.get();
        h.findViewById(R.id.rl_my_order).performClick();
        settle();
        PullToRefreshListView pending = list(h, AllCarOrderPending.class);
        push(RECEIVED, backend.addMessage(order(2, 20), 5, "待付款", ""));
        // Pushing a new status-20 order reloads the pending list to two rows.
        assertEquals(2, rows(pending).size());
        backend.offers.endBidding(expiring);
        // endBidding records a message, and pushing it marks that order's row as expired.
        push(RECEIVED, last());
        assertTrue(rows(pending).get(1).contains("已过期"));

        h.findViewById(R.id.rl_underway).performClick();
        settle();
        // pickUp records a message whose push reloads the underway list, and a newly pushed
        // status-21 order adds a second row.
        backend.myOrders.pickUp(paid, null, "");
        push(RECEIVED, last());
        assertTrue(rows(list(h, AllCarOrderUnderway.class)).get(0).contains("运输中"));
        push(RECEIVED, backend.addMessage(order(2, 21), 4, "运输中", ""));
        assertEquals(2, rows(list(h, AllCarOrderUnderway.class)).size());

        h.findViewById(R.id.tv_center_right).performClick();
        settle();
        backend.myOrders.remeasure(carpool, "钢材", "1", "10", "1", "100");
        push(RECEIVED, last());
        assertTrue(rows(list(h, FightCarOrderPending.class)).get(0).contains("待确认"));

        // A tapped row brings OrderDetails in front: it reloads, the lists behind it do not.
        h.findViewById(R.id.tv_center_left).performClick();
        settle();
        tap(list(h, AllCarOrderUnderway.class).getRefreshableView(), 2);
        Intent asked = opened(h, OrderDetails.class);
        // Home is paused and stopped so OrderDetails is the screen in front.
        home.pause().stop();
        ActivityController<OrderDetails> details = show(asked, OrderDetails.class);
        backend.myOrders.deliver(paid, "");
        push(RECEIVED, last());
        assertEquals("确认收货\n", texts(details.get().findViewById(R.id.btn_goods_details)));
        backend.myOrders.signFor(paid);
        push(RECEIVED, last());
        assertEquals("评价\n", texts(details.get().findViewById(R.id.btn_goods_details)));
        // With the details in front, a new pending order does not reload the list behind it, which
        // stays at two rows.
        push(RECEIVED, backend.addMessage(order(2, 20), 5, "待付款", ""));
        assertEquals(2, rows(pending).size());

        // Once the details screen is paused and stopped, a completion push no longer reloads it.
        details.pause().stop();
        backend.myOrders.complete(paid);
        push(RECEIVED, last());
        assertEquals("评价\n", texts(details.get().findViewById(R.id.btn_goods_details)));
    }

    @Test
    public void receivedOfferReloadsSelectOfferInFront() throws Exception {
        String id = order(2, 11).getString("OrderId");
        start();
        backend.offers.addOffer(id, "李强", "13900000002", "浙B23456", "1800");
        // Opening the offer notification shows SelectOffer with the one offer.
        push(OPENED, last());
        ActivityController<SelectOffer> s = show(started(), SelectOffer.class);
        assertEquals(1, offers(s.get()));
        backend.offers.addOffer(id, "张伟", "13900000001", "浙A12345", "2000");
        push(RECEIVED, last());
        assertEquals(2, offers(s.get()));
        // After pause and stop the screen is not in front, so the third offer's push leaves the
        // count at 2.
        s.pause().stop();
        backend.offers.addOffer(id, "王军", "13900000003", "浙C34567", "1500");
        push(RECEIVED, last());
        assertEquals(2, offers(s.get()));
    }
}
