/*
 * Exercises the order lists under my orders. There are two pagers, one for whole-truck and one for
 * carpool orders, each with pending, underway and finished tabs backed by pull-to-refresh lists
 * that load 20 rows a page. Orders are seeded straight into the backend with order() and paid(),
 * and the backend's myOrders calls move them through pickup, delivery and completion. Tests then
 * check row text and tab counts, and which screen a tapped row opens and with what extras. They
 * also check that lists reload after those screens answer, and that paging, failed loads, push
 * broadcasts and recreated screens leave the lists right.
 */
package com.user.dogoingforgoods;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.user.dogoingforgoods.activity.HomePage;
import com.user.dogoingforgoods.activity.OrderDetails;
import com.user.dogoingforgoods.activity.OrderReview;
import com.user.dogoingforgoods.activity.SelectOffer;
import com.user.dogoingforgoods.activity.SelectPayWay;
import com.user.dogoingforgoods.activity.ShowWebImageActivity;
import com.user.dogoingforgoods.constant.ResultCode;
import com.user.dogoingforgoods.fragment.AllCarOrder;
import com.user.dogoingforgoods.fragment.AllCarOrderFinish;
import com.user.dogoingforgoods.fragment.AllCarOrderPending;
import com.user.dogoingforgoods.fragment.AllCarOrderUnderway;
import com.user.dogoingforgoods.fragment.FightCarOrder;
import com.user.dogoingforgoods.fragment.FightCarOrderFinish;
import com.user.dogoingforgoods.fragment.FightCarOrderPending;
import com.user.dogoingforgoods.fragment.FightCarOrderUnderway;
import com.user.dogoingforgoods.fragment.MyOrder;
import com.user.dogoingforgoods.utils.PreferencesUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;

public class MyOrdersTest extends AppCase {
    /**
     * Logged in before each test; every order made through order() belongs to this user.
     */
    private JSONObject user;

    @Before
    public void owner() throws Exception {
        user = loggedIn("13800000008", "secret8");
    }

    /** An order as the sending screens leave it: 2 whole truck, 1 carpool. */
    private JSONObject order(int type, int status, String goods) throws Exception {
        // Type 2 rows show truck type and length, while type 1 rows show a piece count instead.
        // The two regions show as 浙江省杭州市西湖区 and 浙江省宁波市鄞州区 in rows and details.
        JSONObject o = backend.newOrder(user, type, status).put("Goods", goods).put("GoodsTypeShow", "日用品")
                .put("Shipper", "张三").put("ShipperMobile", "13900000001").put("ShipperRegion", "330106")
                .put("ShipperAddress", "文三路1号").put("Consignee", "李四").put("ConsigneeMobile", "13900000002")
                .put("ConsigneeRegion", "330212").put("ConsigneeAddress", "中山路2号").put("Weight", "2")
                .put("Volume", "3").put("Remarks", "轻放");
        return type == 2 ? o.put("TruckTypeShow", "厢式").put("TruckLengthShow", "9.6") : o.put("Number", "4");
    }

    /** A paid order with its driver and price, as choosing an offer and paying leave it. */
    private String paid(int type, String goods) throws Exception {
        // Status 21 with PayMode 2, which details show as 货到付款. Details mask the driver, keeping
        // the name's first character, the plate's first two and last three characters, and the
        // phone's first three and last four digits.
        return order(type, 21, goods).put("Price", "1200").put("Freight", "1200").put("PayMode", 2)
                .put("DriverName", "王师傅").put("DriverTelephone", "13700000003").put("PlateNumber", "浙A12345")
                .getString("OrderId");
    }

    /**
     * One pixel of the 8×8 JPEG takes the given color, so photos made with different colors differ
     * in content. That lets the bytes served back be matched to the upload.
     */
    private static byte[] photo(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private HomePage myOrders(Intent intent) throws Exception {
        HomePage home = launch(HomePage.class, intent);
        // Without a waht_page extra (read as 0) the home page needs a tap on its my-order entry.
        // With one it opens that page itself, as the carpool tests rely on.
        if (intent.getIntExtra("waht_page", 0) == 0) {
            home.findViewById(R.id.rl_my_order).performClick();
            settle();
        }
        return home;
    }

    private static String counts(HomePage home, Class<? extends Fragment> pager) {
        // Each counter's text ends in a newline, so the three read as one string such as
        // "待处理（21）\n进行中（1）\n已完成（1）\n".
        android.view.View v = fragment(home, pager).getView();
        return texts(v.findViewById(R.id.tv_pending)) + texts(v.findViewById(R.id.tv_underway)) + texts(v.findViewById(R.id.tv_finish));
    }

    private int status(String id) throws Exception {
        return backend.orders.get(id).getInt("OrderStatus");
    }

    @Test
    public void listsShowOrdersByStateWithCountsAndPages() throws Exception {
        // Even i gives status 11 (报价中) and odd i gives status 20 (待付款). That makes 11 + 10 = 21
        // pending whole-truck orders, the newest being 钢材20.
        for (int i = 0; i < 21; i++)
            order(2, i % 2 == 0 ? 11 : 20, "钢材" + i);
        order(2, 22, "木材");
        order(2, 41, "水泥");
        // The carpool pager counts status 10 as pending and 31 as finished.
        order(1, 10, "衣服");
        order(1, 31, "鞋子");
        HomePage home = myOrders(new Intent());
        assertEquals("待处理（21）\n进行中（1）\n已完成（1）\n", counts(home, AllCarOrder.class));
        PullToRefreshListView pending = list(home, AllCarOrderPending.class);
        // Only the first 20 of the 21 pending orders load; 钢材0 waits for page 2.
        assertEquals(20, rows(pending).size());
        assertTrue(rows(pending).get(0), rows(pending).get(0).startsWith("钢材20 报价中> 浙江省杭州市西湖区 → 浙江省宁波市鄞州区 日用品 2吨 3m³ 厢式  9.6米 订单号：10"));
        assertTrue(rows(pending).get(1).startsWith("钢材19 待付款>"));

        // Pulling up loads page 2 with the 21st row. Pulling up again finds nothing and toasts
        // 没有更多.
        pull(pending, false);
        assertEquals(21, rows(pending).size());
        pull(pending, false);
        assertEquals("没有更多", ShadowToast.getTextOfLatestToast());
        // A pull down reloads from page 1, so the new status-12 order comes first and the list
        // drops back to 20 rows, while the count rises to 22.
        order(2, 12, "新单");
        pull(pending, true);
        assertEquals(20, rows(pending).size());
        assertTrue(rows(pending).get(0).startsWith("新单 待确认>"));
        assertEquals("待处理（22）\n进行中（1）\n已完成（1）\n", counts(home, AllCarOrder.class));

        home.findViewById(R.id.rl_underway).performClick();
        settle();
        assertTrue(rows(list(home, AllCarOrderUnderway.class)).get(0).startsWith("木材 运输中>"));
        home.findViewById(R.id.rl_finish).performClick();
        settle();
        assertTrue(rows(list(home, AllCarOrderFinish.class)).get(0).startsWith("水泥 已完成 浙江"));

        // Switches MyOrder to its page 1, the carpool pager, whose counts and rows cover only type
        // 1 orders.
        fragment(home, MyOrder.class).getView().findViewById(R.id.tv_center_right).performClick();
        settle();
        assertEquals(1, page(home, MyOrder.class));
        assertEquals("待处理（1）\n进行中（0）\n已完成（1）\n", counts(home, FightCarOrder.class));
        // Carpool rows show the piece count and the weight in 公斤, and no truck fields.
        assertTrue(rows(list(home, FightCarOrderPending.class)).get(0).startsWith("衣服 待报价> 浙江省杭州市西湖区 → 浙江省宁波市鄞州区 日用品 4件   2公斤 3m³ 订单号"));
    }

    @Test
    public void pendingRowsOpenTheScreenTheirStatusLeadsTo() throws Exception {
        // Status picks the screen. For whole truck, 11 opens SelectOffer, 20 opens SelectPayWay
        // and 13 opens OrderDetails. For carpool, 12 opens OrderReview, 13 opens SelectPayWay and
        // 30 opens OrderDetails, the last two with isFightCar.
        String offers = order(2, 11, "a").getString("OrderId"), pay = order(2, 20, "b").getString("OrderId");
        String expired = order(2, 13, "c").getString("OrderId");
        String review = order(1, 12, "d").getString("OrderId"), payCarpool = order(1, 13, "e").getString("OrderId");
        String delivered = order(1, 30, "f").getString("OrderId");
        HomePage home = myOrders(new Intent());
        PullToRefreshListView whole = list(home, AllCarOrderPending.class);
        // The pull header is the list's position 0; the newest order is at 1.
        tap(whole.getRefreshableView(), 3);
        Intent next = opened(home, SelectOffer.class);
        assertEquals(offers, next.getStringExtra("OrderId"));
        // Opened from the list, the offer screen is told this is not the first offer choice.
        assertEquals(false, next.getBooleanExtra("isFirstSelectOffer", true));
        tap(whole.getRefreshableView(), 2);
        assertEquals(pay, opened(home, SelectPayWay.class).getStringExtra("OrderId"));
        tap(whole.getRefreshableView(), 1);
        assertEquals(expired, opened(home, OrderDetails.class).getStringExtra("OrderId"));

        PullToRefreshListView carpool = list(home, FightCarOrderPending.class);
        tap(carpool.getRefreshableView(), 3);
        assertEquals(review, opened(home, OrderReview.class).getStringExtra("OrderId"));
        tap(carpool.getRefreshableView(), 2);
        next = opened(home, SelectPayWay.class);
        assertEquals(payCarpool, next.getStringExtra("OrderId"));
        assertTrue(next.getBooleanExtra("isFightCar", false));
        tap(carpool.getRefreshableView(), 1);
        next = opened(home, OrderDetails.class);
        assertEquals(delivered, next.getStringExtra("OrderId"));
        assertTrue(next.getBooleanExtra("isFightCar", false));
    }

    @Test
    public void finishedOrderShowsItsDetailsAndPhotos() throws Exception {
        String id = paid(2, "钢材");
        byte[] pick1 = photo(0xff0000), pick2 = photo(0x00ff00), sign = photo(0x0000ff);
        // Two pickup photos, one signature photo, then signing and completion move the order into
        // the finished tab.
        backend.myOrders.pickUp(id, null, "外包装完好", pick1, pick2);
        backend.myOrders.deliver(id, "收货人已签字", sign);
        backend.myOrders.signFor(id);
        backend.myOrders.complete(id);
        HomePage home = myOrders(new Intent());
        home.findViewById(R.id.rl_finish).performClick();
        settle();
        tap(list(home, AllCarOrderFinish.class).getRefreshableView(), 1);
        OrderDetails details = follow(home, OrderDetails.class);
        String shown = texts(details.findViewById(R.id.layout_content));
        // Each part is checked by containment, so spacing between parts doesn't matter. The driver
        // fields appear masked as set up in paid().
        for (String part : new String[]{"订单号：" + id, "支付方式：货到付款", "发货人：张三", "13900000001",
                "地    址：浙江省杭州市西湖区  文三路1号", "收货人：李四", "地    址：浙江省宁波市鄞州区  中山路2号",
                "钢材  整车   厢式9.6米  2吨  3m³", "备注轻放", "¥1200", "王**司机", "浙A**345", "137**0003",
                "取货备注：外包装完好", "收货备注：收货人已签字"})
            assertTrue(part + " in " + shown, shown.contains(part));
        assertEquals(2, ((GridView) details.findViewById(R.id.take_goods_grid)).getAdapter().getCount());

        GridView signed = (GridView) details.findViewById(R.id.get_goods_grid);
        assertEquals(1, signed.getAdapter().getCount());
        // The viewer pages through all three photos, pickups first, and opens on the signature
        // photo as 3 of 3. imageArray index 2 serves exactly the bytes uploaded for it.
        signed.performItemClick(null, 0, 0);
        ShowWebImageActivity viewer = follow(details, ShowWebImageActivity.class);
        assertEquals("3/3", text(viewer, R.id.text_page));
        String url = ShowWebImageActivity.imageArray.get(2);
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(sign, in.readAllBytes());
        }
        // Tapping the signature image itself opens the same photo.
        details.findViewById(R.id.img_get_goods).performClick();
        assertEquals("3/3", text(follow(details, ShowWebImageActivity.class), R.id.text_page));
    }

    @Test
    public void finishedRowsOpenTheirOrdersAfterTheLastPage() throws Exception {
        order(2, 41, "水泥");
        order(1, 41, "鞋子");
        HomePage home = myOrders(new Intent());
        // Runs once for the whole-truck pager (type 2) and once for the carpool pager, switching
        // MyOrder to its carpool page before the second round.
        for (int type = 2; type >= 1; type--) {
            Class<? extends Fragment> pager = type == 2 ? AllCarOrder.class : FightCarOrder.class;
            if (type == 1)
                fragment(home, MyOrder.class).getView().findViewById(R.id.tv_center_right).performClick();
            fragment(home, pager).getView().findViewById(R.id.rl_finish).performClick();
            settle();
            PullToRefreshListView finished = list(home, type == 2 ? AllCarOrderFinish.class : FightCarOrderFinish.class);
            // With one finished order only page 1 exists, so pulling up toasts 没有更多. The following
            // pull down must pick up the newer order, and a tap on position 1 must open that order
            // rather than the row held before the reload.
            pull(finished, false);
            assertEquals("没有更多", ShadowToast.getTextOfLatestToast());
            String newer = order(type, 41, "新单").getString("OrderId");
            pull(finished, true);
            assertTrue(rows(finished).get(0).startsWith("新单 "));
            tap(finished.getRefreshableView(), 1);
            assertEquals(newer, opened(home, OrderDetails.class).getStringExtra("OrderId"));
        }
    }

    @Test
    public void homePageRecreatedOnMyOrdersWorksAgain() throws Exception {
        // After pickup and delivery the order sits in the pending tab. Once its details button is
        // pressed, the counts read 0, 0 and 1.
        String id = paid(2, "钢材");
        backend.myOrders.pickUp(id, null, "", photo(0));
        backend.myOrders.deliver(id, "", photo(1));
        ActivityController<HomePage> controller = Robolectric.buildActivity(HomePage.class, new Intent()).setup();
        controller.get().findViewById(R.id.rl_my_order).performClick();
        settle();
        // Recreating the activity while my orders is shown must leave exactly one child view in
        // the container, and tapping my orders again must still work.
        HomePage home = controller.recreate().get();
        settle();
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.fragment_container)).getChildCount());
        home.findViewById(R.id.rl_my_order).performClick();
        settle();
        tap(list(home, AllCarOrderPending.class).getRefreshableView(), 1);
        Intent request = opened(home, OrderDetails.class);
        OrderDetails details = launch(OrderDetails.class, request);
        details.findViewById(R.id.btn_goods_details).performClick();
        settle();
        // After the details screen's result reaches the home page, the counts show the order
        // finished.
        answer(home, request, details);
        assertEquals("待处理（0）\n进行中（0）\n已完成（1）\n", counts(home, AllCarOrder.class));
    }

    @Test
    public void confirmingReceiptSignsTheOrderAndReloadsTheLists() throws Exception {
        String id = paid(1, "衣服");
        // The JSON given to pickUp changes the driver name, and details show the new name masked.
        backend.myOrders.pickUp(id, new JSONObject().put("DriverName", "赵师傅"), "", photo(0));
        backend.myOrders.deliver(id, "", photo(1));
        HomePage home = myOrders(new Intent().putExtra("waht_page", ResultCode.START_FIGHT_CAR_PENDING));
        tap(list(home, FightCarOrderPending.class).getRefreshableView(), 1);
        Intent request = opened(home, OrderDetails.class);
        OrderDetails details = launch(OrderDetails.class, request);
        assertTrue(texts(details.findViewById(R.id.layout_content)).contains("赵**司机"));

        details.findViewById(R.id.btn_apply_drawback).performClick();
        // The refund button dials the number in the severs_tell string resource instead of opening
        // a screen.
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + details.getString(R.string.severs_tell), call.getDataString());

        Button sure = (Button) details.findViewById(R.id.btn_goods_details);
        assertEquals("确认收货", sure.getText().toString());
        sure.performClick();
        settle();
        // Confirming receipt sets status 31, which the carpool pager counts as finished once the
        // lists reload.
        assertEquals(31, status(id));
        answer(home, request, details);
        assertEquals(0, rows(list(home, FightCarOrderPending.class)).size());
        assertEquals("待处理（0）\n进行中（0）\n已完成（1）\n", counts(home, FightCarOrder.class));
        // The three message types are compared in the order the backend recorded them.
        List<Integer> types = new ArrayList<>();
        for (JSONObject m : backend.messages)
            types.add(m.getInt("MsgType"));
        assertEquals("[7, 8, 15]", types.toString());
    }

    @Test
    public void expiredOrderIsPublishedAgain() throws Exception {
        // A whole-truck order in status 13 opens details with a republish button, which puts it
        // back to status 11 (报价中).
        String id = order(2, 13, "钢材").getString("OrderId");
        HomePage home = myOrders(new Intent());
        tap(list(home, AllCarOrderPending.class).getRefreshableView(), 1);
        Intent request = opened(home, OrderDetails.class);
        OrderDetails details = launch(OrderDetails.class, request);
        Button again = (Button) details.findViewById(R.id.btn_goods_details);
        assertEquals("再次发布", again.getText().toString());
        again.performClick();
        settle();
        assertEquals("订单重新发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals(11, status(id));
        answer(home, request, details);
        assertTrue(rows(list(home, AllCarOrderPending.class)).get(0).startsWith("钢材 报价中>"));
    }

    @Test
    public void remeasuredCarpoolOrderIsReviewedAndLeadsToPayment() throws Exception {
        String id = order(1, 10, "衣服").getString("OrderId");
        // The review screen shows these values as 5 pieces, 120 kg, 1.5 m³ and ￥260. The first
        // message the backend records has type 17.
        backend.myOrders.remeasure(id, "衣服", "5", "120", "1.5", "260");
        assertEquals(17, backend.messages.get(0).getInt("MsgType"));
        HomePage home = myOrders(new Intent().putExtra("waht_page", ResultCode.START_FIGHT_CAR_PENDING));
        assertTrue(rows(list(home, FightCarOrderPending.class)).get(0).startsWith("衣服 待确认>"));
        tap(list(home, FightCarOrderPending.class).getRefreshableView(), 1);
        Intent request = opened(home, OrderReview.class);
        OrderReview review = launch(OrderReview.class, request);
        String shown = "";
        for (int view : new int[]{R.id.tv_send_name, R.id.tv_get_address, R.id.tv_default_goods_num, R.id.tv_review_goods_num,
                R.id.tv_default_goods_kg, R.id.tv_review_goods_kg, R.id.tv_review_goods_stere, R.id.tv_review_goods_transport_price})
            shown += texts(review.findViewById(view));
        // Each original value shows beside the remeasured one: 4 against 5 pieces, 2 against 120
        // kg.
        assertEquals("姓    名：张三\n地    址：浙江省宁波市鄞州区  中山路2号\n4件\n5件\n2kg\n120kg\n1.5m³\n￥260\n", shown);

        // Accepting the review sets status 13, stores 260 as the price and opens SelectPayWay.
        review.findViewById(R.id.btn_sure).performClick();
        settle();
        assertEquals(13, status(id));
        assertEquals("260", backend.orders.get(id).getString("Price"));
        Intent pay = opened(review, SelectPayWay.class);
        assertEquals(id, pay.getStringExtra("OrderId"));
        assertTrue(pay.getBooleanExtra("isFightCar", false));
        // The test sets status 21 itself, as paying would leave it, then returns RESULT_OK with
        // FIGHT_CAR_PENGING_REFUSH. Once the review answers the home page, the reloaded pending
        // list is empty.
        backend.orders.get(id).put("OrderStatus", 21);
        shadowOf(review).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("fight_car_or_all_car", ResultCode.FIGHT_CAR_PENGING_REFUSH));
        answer(home, request, review);
        assertEquals(0, rows(list(home, FightCarOrderPending.class)).size());
    }

    @Test
    public void leavingAPageAndComingBackKeepsItsList() throws Exception {
        order(2, 41, "水泥");
        HomePage home = myOrders(new Intent());
        home.findViewById(R.id.rl_finish).performClick();
        settle();
        List<String> shown = rows(list(home, AllCarOrderFinish.class));
        home.findViewById(R.id.rl_pending).performClick();
        settle();
        // With the backend emptied and no settle after the tap, the rows seen on return can only
        // be the ones kept from the first load.
        backend.orders.clear();
        home.findViewById(R.id.rl_finish).performClick();
        assertEquals(shown, rows(list(home, AllCarOrderFinish.class)));
        // The kept rows still carry the truck size fields.
        assertTrue(shown.get(0).contains("2吨 3m³ 厢式  9.6米"));
    }

    /**
     * Index i is tab i % 3 of the whole-truck pager for i < 3, and of the carpool pager from 3 on.
     */
    private static final Class<?>[] LISTS = {AllCarOrderPending.class, AllCarOrderUnderway.class, AllCarOrderFinish.class,
            FightCarOrderPending.class, FightCarOrderUnderway.class, FightCarOrderFinish.class};
    private static final int[] TABS = {R.id.rl_pending, R.id.rl_underway, R.id.rl_finish};

    /** 21 orders in each of the six lists; 单20 is the newest, 单0 alone on page 2. */
    private void sixLists() throws Exception {
        // 21 × 2 types × 3 statuses = 126 orders. Pending uses status 11 for whole truck and 10
        // for carpool.
        for (int i = 0; i < 21; i++)
            for (int type = 1; type <= 2; type++)
                for (int status : new int[]{type == 2 ? 11 : 10, 21, 41})
                    order(type, status, "单" + i);
    }

    /** Shows list i of LISTS (the carpool pager from 3 on) and lets its load end. */
    private static PullToRefreshListView show(HomePage home, int i) throws Exception {
        // Only index 3 switches MyOrder to its carpool page, so indexes 4 and 5 must follow a call
        // with 3.
        if (i == 3)
            fragment(home, MyOrder.class).getView().findViewById(R.id.tv_center_right).performClick();
        Class<? extends Fragment> pager = i < 3 ? AllCarOrder.class : FightCarOrder.class;
        fragment(home, pager).getView().findViewById(TABS[i % 3]).performClick();
        settle();
        return list(home, LISTS[i].asSubclass(Fragment.class));
    }

    /** How many rows a list holds, without drawing them. */
    private static int count(PullToRefreshListView list) {
        // The pull-to-refresh list wraps its adapter with a header, so the wrapped adapter counts
        // data rows alone.
        return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void aReloadAfterMorePagesShowsTheFirstPageAgain() throws Exception {
        sixLists();
        HomePage home = myOrders(new Intent());
        for (int i = 0; i < 6; i++) {
            PullToRefreshListView list = show(home, i);
            pull(list, false);
            assertEquals(21, count(list));
            // The other tab is in the same pager: i % 3 == 1 goes to tab 0, otherwise to tab 1. So
            // 0 → 1, 1 → 0, 2 → 1, 3 → 4, 4 → 3 and 5 → 4.
            show(home, i - i % 3 + (i % 3 == 1 ? 0 : 1));
            // Coming back reloads from page 1, so once settled the 21 rows are back to 20.
            assertEquals(20, count(show(home, i)));
        }
    }

    @Test
    public void failedLoadsLeaveTheNextPullsRight() throws Exception {
        sixLists();
        // A token the replacement doesn't know makes each request fail, as a lost connection would.
        String token = PreferencesUtil.getString("token");
        PreferencesUtil.putString("token", "lost");
        HomePage home = myOrders(new Intent());
        for (int i = 0; i < 6; i++) {
            // The list's first load fails under the lost token. The pull up after the token is
            // restored must then fetch page 1 with 20 rows, not page 2.
            PullToRefreshListView list = show(home, i);
            PreferencesUtil.putString("token", token);
            pull(list, false);
            assertEquals(20, count(list));
            // In the first round, a failed pull up must not advance the page, so the next pull up
            // loads page 2 with 单0 at row 20. In the second round, after another failed pull up
            // and a new order, a pull down puts 新单 first.
            for (boolean down : new boolean[]{false, true}) {
                PreferencesUtil.putString("token", "lost");
                pull(list, false);
                if (down)
                    order(i < 3 ? 2 : 1, new int[]{i < 3 ? 11 : 10, 21, 41}[i % 3], "新单");
                PreferencesUtil.putString("token", token);
                pull(list, down);
                assertEquals(down ? "新单" : "单0", rows(list).get(down ? 0 : 20).split(" ")[0]);
            }
            // The next list's first load again runs under the failing token.
            PreferencesUtil.putString("token", "lost");
        }
    }

    @Test
    public void pagesBuiltAgainKeepOneReceiverEachAndReloadOnPushes() throws Exception {
        HomePage home = myOrders(new Intent());
        // Each pending and finished page loses its view to the far tab and gets a new one.
        for (int i : new int[]{2, 0, 2, 0, 3, 5, 3, 5, 3})
            show(home, i);
        Intent push = new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        List<String> receivers = new ArrayList<>();
        for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(push))
            receivers.add(r.getClass().getName());
        // Each receiver for the push action must be of a distinct class; the set without
        // duplicates is compared with the full list.
        assertEquals(receivers.toString(), new HashSet<>(receivers).size(), receivers.size());
        // A new carpool order plus one push broadcast must reload the carpool pending list, the
        // one shown last, to one row.
        order(1, 10, "衣服");
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        settle();
        assertEquals(1, rows(list(home, FightCarOrderPending.class)).size());
    }

    @Test
    public void listsRecreatedByTheSystemLoadAndCountAgain() throws Exception {
        order(2, 41, "水泥");
        order(1, 41, "鞋子");
        // Each pager is hosted alone in a plain FragmentActivity. Recreating the activity restores
        // it, and the restored fragment's view is checked, not the one added.
        for (Fragment pager : new Fragment[]{new AllCarOrder(), new FightCarOrder()}) {
            ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
            c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, pager).commit();
            settle();
            android.view.View v = c.recreate().get().getSupportFragmentManager().getFragments().get(0).getView();
            settle();
            // Clicking every tab lets each list load. Each pager counts only its own order type,
            // so both show one finished order.
            for (int tab : TABS) {
                v.findViewById(tab).performClick();
                settle();
            }
            assertEquals("待处理（0）\n进行中（0）\n已完成（1）\n", texts(v.findViewById(R.id.tv_pending))
                    + texts(v.findViewById(R.id.tv_underway)) + texts(v.findViewById(R.id.tv_finish)));
        }
    }
}
