/*
 * Fills the whole-truck form in SendGoods one field at a time through its pickers, then checks the
 * order stored in backend. After each step, a submit's toast names the first field still missing.
 * Each picker is opened by tapping its field, the intent SendGoods started is kept in asked, and
 * that intent is launched as its own activity. After the picker's buttons are tapped, answer()
 * carries its result back to send. Because send and asked are shared by the helpers, send must be
 * set before picker() runs. The other tests cover a recreated form, pickers confirmed before their
 * lists load, and a sender whose region cannot be placed.
 */
package com.user.dogoingforgoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.user.dogoingforgoods.activity.SelectCarType;
import com.user.dogoingforgoods.activity.SelectCity;
import com.user.dogoingforgoods.activity.SelectGoodsType;
import com.user.dogoingforgoods.activity.SelectOffer;
import com.user.dogoingforgoods.activity.SelectSendOrGetAddress;
import com.user.dogoingforgoods.activity.SendGoods;
import com.user.dogoingforgoods.views.SelfDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import kankan.wheel.widget.WheelView;

/** The whole-truck order form (SendGoods → AllCar) and its pickers, from the app's start. */
public class WholeTruckTest extends AppCase {
    private JSONObject user;
    private SendGoods send;
    /**
     * The intent the last opened picker was started with; answer() is handed it together with the
     * picker.
     */
    private Intent asked;

    /** Logged in, the app started, and SendGoods opened from Main's circle. */
    private void openSendGoods() throws Exception {
        user = loggedIn("13800000005", "secret5");
        send = follow(home(R.id.circle), SendGoods.class);
    }

    /** Taps a field of the form and opens the picker it asks for. */
    private <T extends Activity> T picker(int field, Class<T> type) throws Exception {
        // The tap may post work, so the looper settles before the started intent is taken.
        // Robolectric only records started activities, so the picker is then launched by hand from
        // that intent.
        send.findViewById(field).performClick();
        settle();
        asked = opened(send, type);
        return launch(type, asked);
    }

    /**
     * Each submit is judged by the latest toast alone, so every missing field shows up as its own
     * message.
     */
    private void submit(String toast) throws Exception {
        send.findViewById(R.id.btn_submit_send).performClick();
        settle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendsWholeTruckOrderCheckingEachFieldInTurn() throws Exception {
        openSendGoods();
        // A saved consignee; it later appears as row 0 in the receiving-address picker.
        saved(user, backend.ownerCenter.consignees, "王五", "320106", "江苏省南京市鼓楼区", "中山北路8号");
        // The submit checks run in this order: weight, volume, car type, sender, receiver, pickup
        // date, goods name. Each step fills one field and expects the next message.
        submit("请填写货物重量");
        type(send, R.id.ed_goods_kg, "12.5");
        submit("请选择货物体积");
        type(send, R.id.ed_goods_stere, "30");
        submit("请选择车型");

        SelectCarType car = picker(R.id.ed_need_car_type, SelectCarType.class);
        GridView lengths = car.findViewById(R.id.my_car_length_gride);
        // The length grid shows 20 entries until 查看更多 opens all 22. Index 21 is 17.5米, and type
        // index 1 is 平板; the field shows length, then type.
        assertEquals(20, lengths.getAdapter().getCount());
        car.findViewById(R.id.ll_check_mmore).performClick();
        assertEquals(22, lengths.getAdapter().getCount());
        assertEquals("收起", text(car, R.id.tv_check_more));
        tap(lengths, 21);
        tap((GridView) car.findViewById(R.id.my_car_type_gride), 1);
        tap(car, "确定");
        answer(send, asked, car);
        assertEquals("17.5米  平板", text(send, R.id.ed_need_car_type));
        submit("请选择正确发货地址");

        SelectSendOrGetAddress address = picker(R.id.ed_send_address, SelectSendOrGetAddress.class);
        // A new sender is built from a picked contact, a street and pickCity with 0 and 1. 确定添加
        // saves it, so shippers grows to one entry.
        pickContact(address, "李四", "13700000002");
        type(address, R.id.ed_details_add, "文三路1号");
        pickCity(address, 0, 1);
        tap(address, "确定添加");
        answer(send, asked, address);
        assertEquals("浙江省杭州市西湖区文三路1号", text(send, R.id.ed_send_address));
        assertEquals(1, backend.ownerCenter.shippers.size());
        submit("请选择正确收货地址");

        address = picker(R.id.ed_get_address, SelectSendOrGetAddress.class);
        tap((ListView) address.findViewById(R.id.my_listview), 0);
        answer(send, asked, address);
        assertEquals("江苏省南京市鼓楼区中山北路8号", text(send, R.id.ed_get_address));
        submit("请选择提货日期");

        SelectGoodsType goods = picker(R.id.ed_goods_type, SelectGoodsType.class);
        // Grid index 2 is 家具家电; it is stored later as GoodsType 3.
        tap((GridView) goods.findViewById(R.id.my_gride), 2);
        tap(goods, "确定");
        answer(send, asked, goods);
        assertEquals("家具家电", text(send, R.id.ed_goods_type));
        // Picking the goods type must leave the sender address as it was.
        assertEquals("浙江省杭州市西湖区文三路1号", text(send, R.id.ed_send_address));

        // The pickup date is a wheel panel inside SendGoods, not another activity. Day item 1 and
        // hour item 1 give 明天 or 后天 with the 12:00-18:00 slot, and 确定 must hide the panel.
        send.findViewById(R.id.ed_send_time).performClick();
        settle();
        ((WheelView) send.findViewById(R.id.id_day)).setCurrentItem(1);
        ((WheelView) send.findViewById(R.id.id_hour)).setCurrentItem(1);
        send.findViewById(R.id.tv_sure).performClick();
        assertTrue(text(send, R.id.ed_send_time), text(send, R.id.ed_send_time).matches("(明天|后天) \\d\\d-\\d\\d 12:00-18:00"));
        assertFalse(send.findViewById(R.id.rlSelectDateSmall).isShown());
        submit("请填写货物名称");

        type(send, R.id.ed_goods_name, "钢材");
        type(send, R.id.ed_goods_num, "5");
        submit("发货成功");
        // Only one order exists, so the first value in orders is the one just sent.
        JSONObject o = backend.orders.values().iterator().next();
        // A successful send opens SelectOffer with that order id and finishes the form.
        assertEquals(o.getString("OrderId"), opened(send, SelectOffer.class).getStringExtra("OrderId"));
        assertTrue(send.isFinishing());
        assertEquals(user.getString("Id"), o.getString("GoodsOwnerId"));
        // Each stored field must follow what the pickers gave: the new sender, 王五 as receiver,
        // GoodsType 3, TruckType 2 for 平板, and OrderStatus 11.
        for (String[] kv : new String[][]{{"Shipper", "李四"}, {"ShipperMobile", "13700000002"}, {"ShipperRegion", "330106"},
                {"ShipperAddress", "文三路1号"}, {"Consignee", "王五"}, {"ConsigneeRegion", "320106"}, {"Goods", "钢材"},
                {"GoodsType", "3"}, {"GoodsTypeShow", "家具家电"}, {"Number", "5"}, {"Weight", "12.5"}, {"Volume", "30"}, {"TruckType", "2"}, {"TruckLengthShow", "17.5"},
                {"Longitude", "120.15"}, {"Latitude", "30.28"}, {"OrderStatus", "11"}})
            assertEquals(kv[0], kv[1], o.getString(kv[0]));
        // Only the slot suffix is checked, since the day part is relative to the date the test
        // runs.
        assertTrue(o.getString("PickUpTimeShow"), o.getString("PickUpTimeShow").endsWith(" 12:00-18:00"));
    }

    @Test
    public void recreatedFormTakesItsPickersResults() throws Exception {
        loggedIn("13800000005", "secret5");
        // SendGoods is built from the intent the circle started and then recreated, so picker
        // results must reach the new instance.
        send = Robolectric.buildActivity(SendGoods.class, opened(home(R.id.circle), SendGoods.class)).setup().recreate().get();
        settle();
        SelectGoodsType goods = picker(R.id.ed_goods_type, SelectGoodsType.class);
        // Grid index 1 is 食品饮料.
        tap((GridView) goods.findViewById(R.id.my_gride), 1);
        tap(goods, "确定");
        answer(send, asked, goods);
        assertEquals("食品饮料", text(send, R.id.ed_goods_type));
    }

    @Test
    public void pickersConfirmOnlyWhatTheyShow() throws Exception {
        SelectCity city = launch(SelectCity.class, new Intent());
        ListView provinces = city.findViewById(R.id.list_province), cities = city.findViewById(R.id.list_city);
        tap(provinces, 0);
        tap(cities, 0);
        // Item clicks at position 1 with no view must leave the next list empty: the areas after a
        // city click, and the cities after a province click.
        cities.performItemClick(null, 1, 1);
        assertEquals(0, ((ListView) city.findViewById(R.id.list_area)).getCount());
        provinces.performItemClick(null, 1, 1);
        assertEquals(0, cities.getCount());
        settle();

        SelectCarType car;
        SelectGoodsType goods;
        synchronized (backend) { // their lists are still loading when 确定 is tapped
            car = Robolectric.buildActivity(SelectCarType.class).setup().get();
            goods = Robolectric.buildActivity(SelectGoodsType.class).setup().get();
            car.sure(null);
            goods.sure(null);
        }
        // Confirming before anything has loaded must leave both pickers open.
        assertFalse(car.isFinishing() || goods.isFinishing());
        settle();
        // Expanding, picking index 21, then collapsing again hides that choice, so 确定 must give
        // 1.8米  厢式 and not the hidden length.
        car.findViewById(R.id.ll_check_mmore).performClick();
        tap((GridView) car.findViewById(R.id.my_car_length_gride), 21);
        car.findViewById(R.id.ll_check_mmore).performClick();
        tap(car, "确定");
        assertEquals("1.8米  厢式", shadowOf(car).getResultIntent().getStringExtra(SelectCarType.CAR_TYPE));
    }

    @Test
    public void unplaceableSenderGreysOutSubmitUntilAGoodOneIsChosen() throws Exception {
        openSendGoods();
        saved(user, backend.ownerCenter.shippers, "赵六", "330203", "浙江省宁波市海曙区", "中山西路9号");
        saved(user, backend.ownerCenter.shippers, "赵六", "990101", "海外仓", "码头1号");
        SelectSendOrGetAddress address = picker(R.id.ed_send_address, SelectSendOrGetAddress.class);
        // Row 0 is the second saved shipper, whose region 990101 must bring up the invalid-address
        // dialog.
        tap((ListView) address.findViewById(R.id.my_listview), 0);
        answer(send, asked, address);
        assertEquals("当前发货地址不是有效地址，请重新选择",
                ((TextView) SelfDialog.getInstance().dlg.findViewById(R.id.dialog_message)).getText().toString());
        // While the invalid sender stands, the submit button has no click listener at all.
        assertFalse(send.findViewById(R.id.btn_submit_send).hasOnClickListeners());

        // The dialog's OK must reopen the address picker in sender mode, with isSend true.
        SelfDialog.getInstance().dlg.findViewById(R.id.dialog_ok).performClick();
        asked = opened(send, SelectSendOrGetAddress.class);
        assertTrue(asked.getBooleanExtra("isSend", false));
        address = launch(SelectSendOrGetAddress.class, asked);
        // Row 1 is the first saved shipper, the one in Ningbo.
        tap((ListView) address.findViewById(R.id.my_listview), 1);
        answer(send, asked, address);
        assertEquals("浙江省宁波市海曙区中山西路9号", text(send, R.id.ed_send_address));
        // With a valid sender, submit works again and stops at the first empty field, the weight.
        submit("请填写货物重量");
    }
}
