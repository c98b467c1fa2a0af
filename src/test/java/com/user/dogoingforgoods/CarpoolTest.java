/*
 * End-to-end tests of the carpool cart on SendGoods: each starts logged in with two saved senders
 * and three saved receivers, opens SendGoods from HomePage's circle, switches to its carpool tab,
 * and fills FightCar forms whose results come back to SendGoods as cart rows. The cart is checked
 * both on screen, through rows(), and in the application cache under "fight_car", and sending is
 * checked against the orders the backend recorded. Every screen change goes through AppCase's
 * opened/launch/answer, so each expected intent has to be taken in the order the app started it.
 */
package com.user.dogoingforgoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.user.dogoingforgoods.activity.HomePage;
import com.user.dogoingforgoods.activity.SelectGoodsType;
import com.user.dogoingforgoods.activity.SelectSendOrGetAddress;
import com.user.dogoingforgoods.activity.SendGoods;
import com.user.dogoingforgoods.application.DoGoingForGoodsApplication;
import com.user.dogoingforgoods.fragment.FightCar;
import com.user.dogoingforgoods.fragment.FightCarOrderPending;
import com.user.dogoingforgoods.views.SelfDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The carpool cart (SendGoods' carpool page, FightCarList and FightCar), from the app's start. */
public class CarpoolTest extends AppCase {
    private JSONObject user;
    private HomePage home;
    /**
     * sendAsked is HomePage's intent for SendGoods; asked is SendGoods' latest intent for
     * FightCar, reused by answer() after each form.
     */
    private Intent sendAsked, asked;
    private SendGoods send;

    /** Logged in with saved senders (杭州, 广州) and receivers (南京, 上海, 广州), listed newest first; the app started. */
    @Before
    public void start() throws Exception {
        user = loggedIn("13800000006", "secret6");
        // Books list the newest entry first, so sender row 0 is the 330106 entry and row 1 the
        // 440106 entry; receiver rows 0, 1 and 2 are the 320106, 310104 and 440103 entries.
        saved(user, backend.ownerCenter.shippers, "陈八", "440106", "广东省广州市天河区", "体育西路2号");
        saved(user, backend.ownerCenter.shippers, "张三", "330106", "浙江省杭州市西湖区", "文三路1号");
        saved(user, backend.ownerCenter.consignees, "孙九", "440103", "广东省广州市荔湾区", "龙津路4号");
        saved(user, backend.ownerCenter.consignees, "钱七", "310104", "上海市上海市徐汇区", "漕溪路3号");
        saved(user, backend.ownerCenter.consignees, "王五", "320106", "江苏省南京市鼓楼区", "中山北路8号");
        home = follow(splash(), HomePage.class);
    }

    /** Main's circle opens SendGoods; its carpool tab shows the cart. */
    private void openCarpool() throws Exception {
        home.findViewById(R.id.circle).performClick();
        settle();
        sendAsked = opened(home, SendGoods.class);
        send = launch(SendGoods.class, sendAsked);
        // tv_center_right switches SendGoods to its carpool page, where the cart list and its
        // buttons live.
        send.findViewById(R.id.tv_center_right).performClick();
        settle();
    }

    private FightCar form(int button) throws Exception {
        send.findViewById(button).performClick();
        settle();
        // Each form is taken as the intent SendGoods started, so answer() can later return
        // FightCar's result to it.
        asked = opened(send, FightCar.class);
        return launch(FightCar.class, asked);
    }

    /** Picks a row of the sender or receiver book from a field of the form. */
    private void pick(FightCar fight, int field, int row) throws Exception {
        fight.findViewById(field).performClick();
        settle();
        Intent a = opened(fight, SelectSendOrGetAddress.class);
        SelectSendOrGetAddress address = launch(SelectSendOrGetAddress.class, a);
        // The address screen's list is tapped at row, which counts any header views of that list.
        tap((ListView) address.findViewById(R.id.my_listview), row);
        answer(fight, a, address);
    }

    private void submit(FightCar fight, String toast) throws Exception {
        fight.findViewById(R.id.btn_submit_send).performClick();
        settle();
        // Compares only the latest toast, so a submit that shows no toast keeps the previous one.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Fills FightCar's form (the sender too when given) and adds the goods to the cart. */
    private void add(int button, int sender, int receiver, String goods) throws Exception {
        FightCar fight = form(button);
        // A negative sender skips the sender field, for forms where it is already filled and
        // locked.
        if (sender >= 0)
            pick(fight, R.id.ed_send_address, sender);
        pick(fight, R.id.ed_get_address, receiver);
        type(fight, R.id.ed_goods_kg, "80");
        type(fight, R.id.ed_goods_stere, "0.5");
        type(fight, R.id.ed_goods_num, "3");
        type(fight, R.id.ed_goods_name, goods);
        fight.findViewById(R.id.ed_goods_type).performClick();
        Intent a = opened(fight, SelectGoodsType.class);
        SelectGoodsType type = launch(SelectGoodsType.class, a);
        // Grid row 0 is the goods type the form then shows as "普通货物"; the choice takes effect only
        // after "确定".
        tap((GridView) type.findViewById(R.id.my_gride), 0);
        tap(type, "确定");
        answer(fight, a, type);
        assertEquals("普通货物", text(fight, R.id.ed_goods_type));
        fight.findViewById(R.id.btn_submit_send).performClick();
        // Submitting finishes FightCar; the entry reaches the cart only when its result is handed
        // back to SendGoods.
        answer(send, asked, fight);
    }

    private PullToRefreshListView cart() {
        return send.findViewById(R.id.my_listview);
    }

    private ListView list() {
        return cart().getRefreshableView();
    }

    @Test
    public void fillsTheCartWhoseSenderTheSecondEntryTakesAndKeepsItAcrossVisits() throws Exception {
        openCarpool();
        // An empty cart shows the no_data view.
        assertTrue(send.findViewById(R.id.no_data).isShown());
        add(R.id.btn_go_send_goods, 0, 0, "茶叶");

        // ll_right opens the form for a further entry, whose sender is locked to the sender
        // already in the cart.
        FightCar second = form(R.id.ll_right);
        TextView sender = second.findViewById(R.id.ed_send_address);
        assertFalse(sender.isEnabled());
        assertEquals("浙江省杭州市西湖区文三路1号", sender.getText().toString());
        second.finish();
        // This entry skips the sender and takes receiver row 1, yet keeps the first entry's
        // sender.
        add(R.id.ll_right, -1, 1, "丝绸");
        List<String> shown = Arrays.asList("茶叶 浙江省杭州市西湖区文三路1号 江苏省南京市鼓楼区中山北路8号 3件   80公斤 0.5m³ ",
                "丝绸 浙江省杭州市西湖区文三路1号 上海市上海市徐汇区漕溪路3号 3件   80公斤 0.5m³ ");
        assertEquals(shown, rows(cart()));
        assertFalse(send.findViewById(R.id.no_data).isShown());
        // Index 1 is the second entry, whose sender fields and coordinates are copied from the
        // first.
        JSONObject entry = DoGoingForGoodsApplication.acache.getAsJSONArray("fight_car").getJSONObject(1);
        assertEquals("张三 330106 120.15 30.28", entry.getString("Shipper") + " " + entry.getString("ShipperRegion")
                + " " + entry.getString("Longitude") + " " + entry.getString("Latitude"));

        // img_left finishes SendGoods; reopening it shows the same rows, read back from the cache.
        send.findViewById(R.id.img_left).performClick();
        assertTrue(send.isFinishing());
        openCarpool();
        assertEquals(shown, rows(cart()));
    }

    @Test
    public void editsATappedEntryAndRemovesALongPressedOneAfterConfirming() throws Exception {
        openCarpool();
        add(R.id.btn_go_send_goods, 0, 0, "茶叶");
        add(R.id.btn_go_send_goods, -1, 1, "丝绸");

        // Position 2 counts the pull-to-refresh header, so it is the second cart row.
        tap(list(), 2);
        asked = opened(send, FightCar.class);
        assertTrue(asked.getBooleanExtra("isEdit", false));
        FightCar edit = launch(FightCar.class, asked);
        assertEquals("丝绸", text(edit, R.id.ed_goods_name));
        // Receiver row 0 and a count of 5 replace the edited entry's receiver and number.
        pick(edit, R.id.ed_get_address, 0);
        type(edit, R.id.ed_goods_num, "5");
        edit.findViewById(R.id.btn_submit_send).performClick();
        answer(send, asked, edit);
        assertEquals("丝绸 浙江省杭州市西湖区文三路1号 江苏省南京市鼓楼区中山北路8号 5件   80公斤 0.5m³ ", rows(cart()).get(1));
        JSONObject edited = DoGoingForGoodsApplication.acache.getAsJSONArray("fight_car").getJSONObject(1);
        assertEquals("120.15 30.28 1", edited.getString("Longitude") + " " + edited.getString("Latitude") + " " + edited.getString("GoodsType"));

        // A sender saved now becomes row 0 of the sender book when it is next loaded.
        saved(user, backend.ownerCenter.shippers, "周十", "320106", "江苏省南京市鼓楼区", "中山北路9号");
        tap(list(), 2);
        asked = opened(send, FightCar.class);
        edit = launch(FightCar.class, asked);
        assertEquals("普通货物", text(edit, R.id.ed_goods_type));
        // Changing the sender while editing one entry rewrites every entry's sender and
        // coordinates, as the loop below checks for both.
        pick(edit, R.id.ed_send_address, 0);
        edit.findViewById(R.id.btn_submit_send).performClick();
        answer(send, asked, edit);
        for (int i = 0; i < 2; i++) {
            JSONObject entry = DoGoingForGoodsApplication.acache.getAsJSONArray("fight_car").getJSONObject(i);
            assertEquals("周十 118.8 32.06", entry.getString("Shipper") + " " + entry.getString("Longitude") + " " + entry.getString("Latitude"));
        }

        View row = list().getAdapter().getView(1, null, list());
        // The long-press listener is called directly with position 1, the first cart row under the
        // header, which holds the first-added goods.
        list().getOnItemLongClickListener().onItemLongClick(list(), row, 1, 1);
        assertEquals("确定移除当前货物？", ((TextView) SelfDialog.getInstance().dlg.findViewById(R.id.dialog_message)).getText().toString());
        // Removal waits for the dialog's confirm button; the cache is shortened along with the
        // list.
        SelfDialog.getInstance().dlg.findViewById(R.id.dialog_ok).performClick();
        settle();
        assertEquals(1, rows(cart()).size());
        assertTrue(rows(cart()).get(0).startsWith("丝绸 "));
        assertEquals(1, DoGoingForGoodsApplication.acache.getAsJSONArray("fight_car").length());
    }

    @Test
    public void unservedRouteOrSenderGreysOutSubmitAndEachMissingFieldStopsIt() throws Exception {
        openCarpool();
        FightCar fight = form(R.id.btn_go_send_goods);
        View tip = fight.findViewById(R.id.ll_tip), submit = fight.findViewById(R.id.btn_submit_send);
        // With nothing chosen, a submit first asks for the sender.
        submit(fight, "请选择正确发货地址");

        // Sender row 1 is outside the service area: the tip appears and submit loses its click
        // listener.
        pick(fight, R.id.ed_send_address, 1);
        assertTrue(tip.isShown());
        assertEquals("当前发货位置不在服务范围内，请更换发货地址", text(fight, R.id.tv_tip));
        assertFalse(submit.hasOnClickListeners());
        // ll_visbale only hides the tip; submit stays without a listener until a served sender is
        // picked.
        fight.findViewById(R.id.ll_visbale).performClick();
        assertFalse(tip.isShown());
        assertFalse(submit.hasOnClickListeners());

        // A served sender hides the tip and gives submit its listener back, so the next missing
        // field is reported.
        pick(fight, R.id.ed_send_address, 0);
        assertFalse(tip.isShown());
        submit(fight, "请选择正确收货地址");
        // Receiver row 2 is a route that is not open, which greys submit out in the same way.
        pick(fight, R.id.ed_get_address, 2);
        assertTrue(tip.isShown());
        assertEquals("当前发货线路暂时未开通，请更换收货地址", text(fight, R.id.tv_tip));
        assertFalse(submit.hasOnClickListeners());

        pick(fight, R.id.ed_get_address, 0);
        assertFalse(tip.isShown());
        // The missing goods fields are then reported one per submit, in the order weight, volume,
        // count, name.
        submit(fight, "请填写货物重量");
        type(fight, R.id.ed_goods_kg, "80");
        submit(fight, "请选择货物体积");
        type(fight, R.id.ed_goods_stere, "0.5");
        submit(fight, "请填写货物件数");
        type(fight, R.id.ed_goods_num, "3");
        submit(fight, "请填写货物名称");
        // The goods type was never chosen, yet the form stops at the missing name and stays open.
        assertFalse(fight.isFinishing());

        // Picking an unserved sender again, then a valid receiver, leaves submit disabled: the
        // receiver pick does not clear the sender's block.
        pick(fight, R.id.ed_send_address, 1);
        assertEquals("当前发货位置不在服务范围内，请更换发货地址", text(fight, R.id.tv_tip));
        pick(fight, R.id.ed_get_address, 0);
        assertFalse(submit.hasOnClickListeners());
    }

    @Test
    public void sendsTheBatchAsOneCarpoolOrderPerEntryAndOpensCarpoolOrders() throws Exception {
        openCarpool();
        // An empty cart refuses to send.
        send.findViewById(R.id.btn_send_goods).performClick();
        settle();
        assertEquals("请先添加货物到货物车", ShadowToast.getTextOfLatestToast());
        add(R.id.btn_go_send_goods, 0, 0, "茶叶");
        add(R.id.btn_go_send_goods, -1, 1, "丝绸");

        send.findViewById(R.id.btn_send_goods).performClick();
        settle();
        assertEquals("发货成功", ShadowToast.getTextOfLatestToast());
        // After a successful send the cached cart is an empty array.
        assertEquals(new JSONArray().toString(), DoGoingForGoodsApplication.acache.getAsJSONArray("fight_car").toString());
        StringBuilder orders = new StringBuilder();
        // The backend lists the user's orders newest first, so the second-added goods come first,
        // one order per cart entry with the same type and status codes.
        for (JSONObject o : backend.ordersOf(user))
            orders.append(o.getString("Goods")).append(' ').append(o.getInt("OrderType")).append(' ').append(o.getInt("OrderStatus"))
                    .append(' ').append(o.getString("ShipperRegionShow")).append(' ').append(o.getString("ConsigneeRegionShow"))
                    .append(' ').append(o.getString("Number")).append(' ').append(o.getString("Weight"))
                    .append(' ').append(o.getString("GoodsType")).append(' ').append(o.getString("GoodsTypeShow")).append('|');
        assertEquals("丝绸 1 10 浙江省杭州市西湖区 上海市上海市徐汇区 3 80 1 普通货物|茶叶 1 10 浙江省杭州市西湖区 江苏省南京市鼓楼区 3 80 1 普通货物|",
                orders.toString());

        // Finishing SendGoods hands its result to HomePage, which then shows the My-Order tab, the
        // carpool side, pager page 1 and the pending carpool list.
        answer(home, sendAsked, send);
        assertTrue(home.findViewById(R.id.img_my_order).isSelected());
        assertTrue(home.findViewById(R.id.tv_center_right).isSelected());
        assertEquals(1, ((ViewPager) home.findViewById(R.id.mViewPager)).getCurrentItem());
        assertTrue(rows(list(home, FightCarOrderPending.class)).get(0).contains(" 普通货物 3件"));
    }
}
