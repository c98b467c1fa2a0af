/*
 * Drives a shipper's whole-truck order through the offer and payment screens under Robolectric,
 * against the in-process backend. The flow runs from listing driver offers with the server's
 * countdowns, to choosing one, to pricing insurance and cross-city return on the confirm screen,
 * to paying cash or through PayTask, and also covers cancelling. Helpers create orders straight in
 * backend state, open each screen with only an OrderId extra, and read rendered rows back as text.
 * The JSONObject that order() returns is asserted on after settle(), so it shows what the screens
 * sent. The @After hook puts PayTask back to answering unpaid.
 */
package com.user.dogoingforgoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.user.dogoingforgoods.activity.SelectOffer;
import com.user.dogoingforgoods.activity.SelectPayWay;
import com.user.dogoingforgoods.activity.SelelctSupportValueAndWP;
import com.user.dogoingforgoods.constant.ResultCode;
import com.user.dogoingforgoods.views.SelfDialog;
import com.user.dogoingforgoods.views.SelfListDialog;
import com.user.dogoingforgoods.views.SelfSelectPriceAlert;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;
import cn.jpush.android.api.JPushInterface;

public class OffersTest extends AppCase {

    @After
    public void unpaid() {
        // onlinePaymentFollowsThePaymentService switches PayTask to answer paid, so every test
        // ends by resetting it; otherwise a later payment test would start from a success.
        PayTask.setAnswerPaid(false);
    }

    /** A whole-truck order as AddWholeOrder leaves it, bidding until the given time. */
    private JSONObject order(int status, long biddingEnd) throws Exception {
        // The order belongs to a freshly logged-in user and has type 2 and the requested status.
        // The fields added after it are the ones the offer rows and the alerts render, such as "高栏
        // 9.6米" built from TruckTypeShow and TruckLengthShow.
        JSONObject o = backend.newOrder(loggedIn("13800000007", "secret7"), 2, status);
        o.put("Goods", "钢材").put("ShipperRegion", "330106").put("ConsigneeRegion", "330203")
                .put("Weight", "10").put("Volume", "20").put("TruckTypeShow", "高栏").put("TruckLengthShow", "9.6")
                .put("PickUpTimeShow", "明天 08:00-12:00").put("BiddingEndTime", Backend.time(biddingEnd));
        return o;
    }

    private JSONObject awaitingPay() throws Exception {
        // Status 20 with bidding already over. Price 2050 is Freight 2000 plus RateFeeValue 50
        // plus ReturnValue 0, the same figures that choosingAnOfferPricesTheOrder leaves behind.
        return order(20, backend.now()).put("Freight", "2000").put("RateFeeValue", "50").put("ReturnValue", "0").put("Price", "2050");
    }

    private static <T extends Activity> T open(Class<T> type, JSONObject order) throws Exception {
        // Only the OrderId travels in the intent, so each screen must fetch everything else from
        // the backend.
        return launch(type, new Intent().putExtra("OrderId", order.getString("OrderId")));
    }

    /**
     * Returns the offer rows as one string, or "" when the list is empty.
     */
    private static String offers(SelectOffer s) {
        ListView lv = s.findViewById(R.id.my_listview);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            out.append(texts(lv.getAdapter().getView(i, null, lv)).replace('\n', ' ')).append('|');
        return out.toString();
    }

    /**
     * Simulates a downward drag from y=100 to y=1500 through 28 ACTION_MOVE steps of 50 px, far
     * enough to fire the scroll view's pull-to-refresh. All events share one timestamp.
     */
    private static void pullDown(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 1500; y += 50)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1500, 0));
    }

    /**
     * The screen must finish with RESULT_OK and carry ResultCode.ALL_CAR_PENDING_REFUSH under
     * "fight_car_or_all_car". The default of 0 makes a missing extra fail the check.
     */
    private static void assertToldMyOrders(Activity a) {
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(ResultCode.ALL_CAR_PENDING_REFUSH, shadowOf(a).getResultIntent().getIntExtra("fight_car_or_all_car", 0));
    }

    @Test
    public void offersShowCheapestFirstWithTheServersCountdown() throws Exception {
        // The backend clock moves five hours ahead before the order is made, so the one-hour
        // countdowns below only match if the screen measures them against the server's time.
        backend.passTime(5 * 3600_000L);
        JSONObject o = order(11, backend.now() + 3600_000L);
        String id = o.getString("OrderId");
        backend.offers.addOffer(id, "张伟", "13900000001", "浙A12345", "2000");
        backend.offers.addOffer(id, "李强", "13900000002", "浙B23456", "1800");
        SelectOffer s = open(SelectOffer.class, o);

        // The 1800 offer was added second but is listed first, so rows are sorted by amount,
        // lowest first. Driver names show only the first character followed by asterisks.
        assertEquals("李**司机 高栏 9.6米 ¥1800 |张**司机 高栏 9.6米 ¥2000 |", offers(s));
        // The patterns allow for a few seconds passing between setup and the check. The first
        // argument is the failure message and shows the text that was actually rendered.
        assertTrue(text(s, R.id.tv_end_time), text(s, R.id.tv_end_time).matches("01:00:00|00:59:5\\d"));
        assertTrue(text(s, R.id.tv_can_select_time).matches("60:00|59:5\\d"));
        // While bidding is still open, the select button has no click listener at all.
        assertFalse(s.findViewById(R.id.btn_select_offer).hasOnClickListeners());

        // The new offer exists only on the server. The list shows it only after the pull-down
        // refresh, and at 1500 it sorts to the top.
        backend.offers.addOffer(id, "王军", "13900000003", "浙C34567", "1500");
        pullDown(s.findViewById(R.id.scroll_view));
        settle();
        assertTrue(offers(s).startsWith("王**司机 高栏 9.6米 ¥1500 |李**司机"));
        // Each addOffer records one message with MsgType 2, so three offers give 3.
        assertEquals(3, backend.messages.stream().filter(m -> m.optInt("MsgType") == 2).count());
    }

    @Test
    public void choosingAnOfferPricesTheOrder() throws Exception {
        JSONObject o = order(11, backend.now() + 60_000L);
        String id = o.getString("OrderId");
        backend.offers.addOffer(id, "李强", "13900000002", "浙B23456", "1800");
        String second = backend.offers.addOffer(id, "张伟", "13900000001", "浙A12345", "2000").getString("Id");
        // Bidding is closed before the screen opens, so selection is enabled at once even though
        // the end time lies a minute ahead.
        backend.offers.endBidding(id);
        SelectOffer s = open(SelectOffer.class, o);
        ListView lv = s.findViewById(R.id.my_listview);
        // Because of the sort, position 1 is the 2000 offer, which is the one whose Id was kept as
        // second.
        lv.performItemClick(null, 1, 1);
        s.findViewById(R.id.btn_select_offer).performClick();
        View alert = SelfSelectPriceAlert.getInstance().dlg.getWindow().getDecorView();
        assertEquals("您选择张**司机的9.6米高栏", ((TextView) alert.findViewById(R.id.dialog_message)).getText().toString());
        assertEquals("¥2000", ((TextView) alert.findViewById(R.id.tv_price)).getText().toString());
        alert.findViewById(R.id.dialog_ok).performClick();

        SelelctSupportValueAndWP confirm = follow(s, SelelctSupportValueAndWP.class);
        confirm.findViewById(R.id.ed_goods_support_values).performClick();
        ((ListView) SelfListDialog.getInstance().dlg.findViewById(R.id.dialog_list)).performItemClick(null, 2, 2);
        assertEquals("¥50", text(confirm, R.id.tv_goods_suport_values));
        assertEquals("¥2050", text(confirm, R.id.tv_all_price));
        confirm.findViewById(R.id.btn_sure_order).performClick();
        settle();

        assertEquals(second, o.getString("SelectedPriceId"));
        assertEquals("2", o.getString("SelectedFeeRateId"));
        assertEquals("2050", o.getString("Price"));
        // Confirming moves the order from status 11 to 20, the state that awaitingPay builds
        // directly.
        assertEquals(20, o.getInt("OrderStatus"));
        SelectPayWay pay = follow(confirm, SelectPayWay.class);
        // The pay screen prefixes amounts with the full-width ￥, while the confirm screen uses ¥.
        assertEquals("￥2000", text(pay, R.id.tv_transport_price));
        assertEquals("￥50", text(pay, R.id.tv_goods_suport_values));
        assertEquals("￥2050", text(pay, R.id.tv_all_price));
    }

    /** A bidding order ends with one offer of this amount, which SelectOffer chooses: the confirm screen opens. */
    private SelelctSupportValueAndWP confirming(String amount) throws Exception {
        JSONObject o = order(11, backend.now() + 60_000L);
        backend.offers.addOffer(o.getString("OrderId"), "李强", "13900000002", "浙B23456", amount);
        backend.offers.endBidding(o.getString("OrderId"));
        SelectOffer s = open(SelectOffer.class, o);
        ((ListView) s.findViewById(R.id.my_listview)).performItemClick(null, 0, 0);
        s.findViewById(R.id.btn_select_offer).performClick();
        SelfSelectPriceAlert.getInstance().dlg.findViewById(R.id.dialog_ok).performClick();
        SelelctSupportValueAndWP confirm = follow(s, SelelctSupportValueAndWP.class);
        // Each fresh confirm screen starts with the no-return option at ¥0.0.
        assertEquals("无需返回（¥0.0）", text(confirm, R.id.ed_cross_return));
        return confirm;
    }

    /**
     * In the return list, position 1 adds 20 and position 2 adds 100 to the price, as the totals
     * 1820 and 1900 from 1800 show.
     */
    private static void pickReturn(SelelctSupportValueAndWP confirm, int type) {
        confirm.findViewById(R.id.ed_cross_return).performClick();
        ((ListView) SelfListDialog.getInstance().dlg.findViewById(R.id.dialog_list)).performItemClick(null, type, type);
    }

    private static void sureOrder(SelelctSupportValueAndWP confirm, String toast) throws Exception {
        // Clearing toasts first means a null result proves the submit raised no validation
        // message.
        ShadowToast.reset();
        confirm.findViewById(R.id.btn_sure_order).performClick();
        settle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void crossCityReturnIsPricedAndGoesToTheSendersOrANewAddress() throws Exception {
        SelelctSupportValueAndWP confirm = confirming("1800");
        pickReturn(confirm, 1);
        assertEquals("回单返回（¥20.0）", text(confirm, R.id.ed_cross_return));
        assertEquals("¥1820", text(confirm, R.id.tv_all_price));
        // Only the return option at position 2 shows the address section.
        assertFalse(confirm.findViewById(R.id.ll_select_add).isShown());
        pickReturn(confirm, 2);
        assertEquals("¥1900", text(confirm, R.id.tv_all_price));
        assertTrue(confirm.findViewById(R.id.ll_select_add).isShown());
        sureOrder(confirm, null);
        JSONObject sent = backend.orders.get(confirm.getIntent().getStringExtra("OrderId"));
        // Position 2 is sent as ReturnOrderType 3 with ReturnValue 100. NewAddress is empty when
        // no new address was entered.
        assertEquals("3 100 1900 ", sent.getString("ReturnOrderType") + " " + sent.getString("ReturnValue") + " "
                + sent.getString("Price") + " " + sent.getString("NewAddress"));

        confirm = confirming("1800");
        pickReturn(confirm, 2);
        confirm.findViewById(R.id.tv_add_new_address).performClick();
        // The new-address form is checked in a fixed order: contact name, then an 11-digit mobile
        // (10 digits are refused), then the detailed address, then the city.
        sureOrder(confirm, "请输入联系人姓名");
        type(confirm, R.id.ed_name, "赵六");
        type(confirm, R.id.ed_mobile, "1390000000");
        sureOrder(confirm, "请输入11位手机号");
        // Picking a contact replaces both the name typed before and the short mobile number.
        pickContact(confirm, "钱七", "13900000007");
        sureOrder(confirm, "请输入详细地址");
        type(confirm, R.id.ed_details_address, "解放路5号");
        sureOrder(confirm, "请选择城市");
        // City pick (0, 1) resolves to region code 330106.
        pickCity(confirm, 0, 1);
        sureOrder(confirm, null);
        sent = backend.orders.get(confirm.getIntent().getStringExtra("OrderId"));
        assertEquals("钱七 13900000007 330106 解放路5号 1900", sent.getString("NewConsignee") + " " + sent.getString("NewMobile")
                + " " + sent.getString("NewConsigneeRegion") + " " + sent.getString("NewAddress") + " " + sent.getString("Price"));
        // The pay screen shows the return charge of 100 on its own line.
        assertEquals("￥100", text(follow(confirm, SelectPayWay.class), R.id.tv_cross_return_price));
    }

    @Test
    public void tenthsOfAYuanAreShownAndAddedUpAsTheyAre() throws Exception {
        // An offer of 1800.1 keeps its tenth. Adding the 20 return charge gives 1820.1, with no
        // rounding and no padding to two decimals.
        SelelctSupportValueAndWP confirm = confirming("1800.1");
        assertEquals("¥1800.1", text(confirm, R.id.tv_all_price));
        pickReturn(confirm, 1);
        assertEquals("¥1820.1", text(confirm, R.id.tv_all_price));
    }

    @Test
    public void aPushedOrderIsTheOneConfirmedAndTheCounterEndsWithTheScreen() throws Exception {
        // The screen opens on the first order with isFirstSelectOffer set, and the push that
        // follows concerns a different order.
        JSONObject first = order(11, backend.now() + 60_000L);
        ActivityController<SelectOffer> c = Robolectric.buildActivity(SelectOffer.class,
                new Intent().putExtra("OrderId", first.getString("OrderId")).putExtra("isFirstSelectOffer", true)).setup();
        // The second order belongs to the same user as the first.
        String id = backend.newOrder(backend.users.get("13800000007"), 2, 11).getString("OrderId");
        backend.offers.addOffer(id, "李强", "13900000002", "浙B23456", "1800");
        // The offer message is captured before endBidding, which may record further messages.
        JSONObject offered = backend.messages.get(backend.messages.size() - 1);
        backend.offers.endBidding(id);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .putExtra(JPushInterface.EXTRA_EXTRA, offered.toString()));
        settle();
        SelectOffer s = c.get();
        // After the received push, the screen shows the pushed order's number instead of the first
        // one.
        assertEquals("订单号：" + id, text(s, R.id.tv_order_num));
        ((ListView) s.findViewById(R.id.my_listview)).performItemClick(null, 0, 0);
        s.findViewById(R.id.btn_select_offer).performClick();
        SelfSelectPriceAlert.getInstance().dlg.findViewById(R.id.dialog_ok).performClick();
        // The confirm screen is asked for with the pushed OrderId, not the one the screen was
        // launched with.
        assertEquals(id, opened(s, SelelctSupportValueAndWP.class).getStringExtra("OrderId"));

        // After destroy, ten seconds of main-looper time must leave the found-count text
        // unchanged, which shows the repeating counter stopped with the screen.
        c.pause().stop().destroy();
        String found = text(s, R.id.tv_find_car_num);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(found, text(s, R.id.tv_find_car_num));
    }

    @Test
    public void cashOnDeliveryConfirmsTheOrder() throws Exception {
        JSONObject o = awaitingPay();
        SelectPayWay pay = open(SelectPayWay.class, o);
        // Choosing ll_goods_to_funk before confirming ends with status 21 and PayMode 2.
        pay.findViewById(R.id.ll_goods_to_funk).performClick();
        pay.findViewById(R.id.btn_sure_order).performClick();
        settle();
        assertEquals("订单确认成功，请等待司机上门提货", ShadowToast.getTextOfLatestToast());
        assertEquals(21, o.getInt("OrderStatus"));
        assertEquals(2, o.getInt("PayMode"));
        assertToldMyOrders(pay);

        // When the order already has PayMode 2, confirming without touching the row still
        // completes as cash.
        o = awaitingPay().put("PayMode", 2);
        pay = open(SelectPayWay.class, o);
        pay.findViewById(R.id.btn_sure_order).performClick();
        settle();
        assertEquals(21, o.getInt("OrderStatus"));
        assertEquals(2, o.getInt("PayMode"));
    }

    /**
     * PayTask answers off the main thread. The loop idles the main looper every 10 ms for up to
     * about 5 s until some toast appears, and the toast reset beforehand stops a stale toast from
     * ending the wait early.
     */
    private static void payOnline(SelectPayWay pay) throws Exception {
        ShadowToast.reset();
        pay.findViewById(R.id.btn_sure_order).performClick();
        settle();
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void onlinePaymentFollowsThePaymentService() throws Exception {
        JSONObject o = awaitingPay();
        SelectPayWay pay = open(SelectPayWay.class, o);
        payOnline(pay);
        // A failed payment keeps the screen open and the status at 20, but PayMode 1 has already
        // been stored.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        assertEquals(1, o.getInt("PayMode"));
        assertEquals(20, o.getInt("OrderStatus"));

        PayTask.setAnswerPaid(true);
        payOnline(pay);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertToldMyOrders(pay);
    }

    @Test
    public void cancelAfterConfirmation() throws Exception {
        JSONObject o = order(11, backend.now() + 60_000L);
        SelectOffer s = open(SelectOffer.class, o);
        // Cancelling from the offer screen asks for confirmation in a SelfDialog, after which the
        // backend sets status 15.
        s.findViewById(R.id.btn_cancle_order).performClick();
        View dialog = SelfDialog.getInstance().dlg.getWindow().getDecorView();
        assertEquals("确定取消订单", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_ok).performClick();
        settle();
        assertEquals("订单取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals(15, o.getInt("OrderStatus"));
        assertToldMyOrders(s);

        JSONObject confirmed = awaitingPay();
        s = open(SelectOffer.class, confirmed);
        // Here cancle is called directly rather than through the button. An order at status 20 is
        // refused by the backend, and the refusal shows as a toast with the status left unchanged.
        s.cancle(null);
        SelfDialog.getInstance().dlg.findViewById(R.id.dialog_ok).performClick();
        settle();
        assertEquals("订单当前状态不能取消", ShadowToast.getTextOfLatestToast());
        assertEquals(20, confirmed.getInt("OrderStatus"));
    }

    @Test
    public void selectionOpensWhenItsCountdownEnds() throws Exception {
        // Bidding ends after 30 s, and the select button stays without a listener until then.
        JSONObject o = order(11, backend.now() + 30_000L);
        backend.offers.addOffer(o.getString("OrderId"), "李强", "13900000002", "浙B23456", "1800");
        SelectOffer s = open(SelectOffer.class, o);
        assertFalse(s.findViewById(R.id.btn_select_offer).hasOnClickListeners());

        backend.offers.endBidding(o.getString("OrderId"));
        // The 31 s idle carries the screen's countdown past the 30 s end, so the countdown label
        // hides and the select button gains its listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        settle();
        assertEquals(View.GONE, s.findViewById(R.id.tv_can_select_time).getVisibility());
        assertTrue(s.findViewById(R.id.btn_select_offer).hasOnClickListeners());
    }
}
