/*
 * Checks the waybill query list and its details page against orders seeded through backend. Each
 * test logs a user in and seeds orders for them, and the first test also seeds one for another
 * user. It opens 运单查询 from the Discover tab and reads rows by building adapter views directly. The
 * details page's web content is fetched by the test itself from the URL the WebView was given,
 * since Robolectric does not run the page.
 */
package com.user.dogoingforgoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.user.dogoingforgoods.activity.HomePage;
import com.user.dogoingforgoods.activity.MapWebView;
import com.user.dogoingforgoods.activity.OrderQuery;
import com.user.dogoingforgoods.activity.OrderQueryDetails;

import org.json.JSONObject;
import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import backend.Backend;

public class WaybillTest extends AppCase {
    /**
     * Set by each test before order() is called; every order() row belongs to this user.
     */
    private JSONObject user;

    /** Logged in, from the app's start: Discover, then 运单查询. */
    private OrderQuery orderQuery() throws Exception {
        HomePage home = home(R.id.rl_discover);
        home.findViewById(R.id.ll_waybill_query).performClick();
        return follow(home, OrderQuery.class);
    }

    /**
     * Adds both parties, their region codes and the goods fields on top of what backend.newOrder
     * gives, so rows and details have fixed texts to match; type and status are passed on
     * unchanged.
     */
    private JSONObject order(int type, int status, String goods) throws Exception {
        JSONObject o = backend.newOrder(user, type, status);
        o.put("Shipper", "张三").put("ShipperMobile", "13900000001").put("ShipperRegion", "330106").put("ShipperAddress", "文三路1号");
        o.put("Consignee", "李四").put("ConsigneeMobile", "13900000002").put("ConsigneeRegion", "310104").put("ConsigneeAddress", "漕溪路2号");
        o.put("Goods", goods).put("Weight", "3").put("Volume", "12").put("TruckTypeShow", "厢式").put("TruckLengthShow", "9.6").put("Remarks", "轻放");
        return o;
    }

    /**
     * Builds each row fresh from the adapter with no recycled view, so no layout pass is needed
     * before its texts are read.
     */
    private View row(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    @Test
    public void listNarrowsToTheNumberSearched() throws Exception {
        user = loggedIn("13800000001", "secret1");
        // Belongs to another user, so the list must leave it out: two rows, not three.
        backend.newOrder(backend.addUser("13800000002", "secret2"), 2, 22);
        JSONObject moving = order(2, 22, "家具");
        order(1, 20, "茶叶");
        OrderQuery q = orderQuery();
        ListView lv = (ListView) q.findViewById(R.id.my_listview);
        assertEquals(2, lv.getAdapter().getCount());
        // The second order made (茶叶) is row 0 and the first (家具) is row 1.
        View first = row(lv, 1);
        assertTrue(texts(first).contains("订单号：" + moving.getString("OrderId")));
        // Type 2 with weight 3 shows 3吨 while type 1 shows 3公斤. Region codes 330106 and 310104
        // come out as full province, city and district names.
        assertTrue(texts(first).contains("浙江省杭州市西湖区\n→\n上海市上海市徐汇区\n家具\n3吨  12m³\n厢式 9.6米"));
        assertTrue(texts(row(lv, 0)).contains("茶叶\n3公斤  12m³"));
        // Status 22 selects the transporting icon and status 20 the confirming one.
        assertTrue(first.findViewById(R.id.img_transporting).isSelected());
        assertFalse(first.findViewById(R.id.tv_sureing).isSelected());
        assertTrue(row(lv, 0).findViewById(R.id.img_sureing).isSelected());

        EditText field = (EditText) q.findViewById(R.id.search_eidt);
        field.requestFocus();
        // A suffix of the order id, from index 12 on, must still find that single order, so the
        // search is not only on the whole id.
        field.setText(moving.getString("OrderId").substring(12));
        TextView search = (TextView) q.findViewById(R.id.search_text);
        assertTrue(search.isShown() && search.getText().toString().equals("查询"));
        search.performClick();
        settle();
        assertEquals(1, lv.getAdapter().getCount());
        assertTrue(texts(row(lv, 0)).contains(moving.getString("OrderId")));
        assertEquals(View.GONE, q.findViewById(R.id.no_data).getVisibility());

        // A number that matches nothing must empty the list and show no_data.
        field.setText("99999999");
        search.performClick();
        settle();
        assertEquals(0, lv.getAdapter().getCount());
        assertEquals(View.VISIBLE, q.findViewById(R.id.no_data).getVisibility());

        q.findViewById(R.id.img_delete).performClick();
        assertEquals("", field.getText().toString());
    }

    @Test
    public void detailsFollowTheMapPage() throws Exception {
        user = loggedIn("13800000001", "secret1");
        JSONObject o = order(2, 22, "家具");
        // One message on the order, which the served page must include.
        backend.addMessage(o, 1, "运单", "司机已提货");
        OrderQuery q = orderQuery();
        ListView lv = (ListView) q.findViewById(R.id.my_listview);
        lv.performItemClick(row(lv, 0), 0, 0);
        OrderQueryDetails d = follow(q, OrderQueryDetails.class);

        WebView web = (WebView) d.findViewById(R.id.webview);
        // Robolectric does not run the WebView, so the URL is read from its shadow and fetched
        // over HTTP to check what the backend serves for this order.
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://" + Backend.HOST + ":888/Page/PathQuery.html?orderId=" + o.getString("OrderId"), url);
        try (InputStream in = new URL(url).openStream()) {
            String page = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            assertTrue(page, page.contains("浙江省杭州市西湖区 文三路1号 → 上海市上海市徐汇区 漕溪路2号<br>运输中"));
            assertTrue(page, page.contains("司机已提货"));
        }
        // Until the page reports progress, the native detail fields stay empty.
        assertEquals("", text(d, R.id.tv_goods_name));

        // Progress 100 is sent by hand through the WebChromeClient; after settling, the details
        // are filled and 查看更多 expands them.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        settle();
        d.findViewById(R.id.ll_see_more).performClick();
        String shown = texts(d.findViewById(R.id.layout_content));
        // For type 2 the transport shows 整车, and the truck shows length then type, as in 9.6米  厢式.
        for (String s : new String[]{"订单号：" + o.getString("OrderId"), "运输中", "姓    名：张三", "手机号13900000001",
                "地    址：浙江省杭州市西湖区  文三路1号", "姓    名：李四", "地    址：上海市上海市徐汇区  漕溪路2号",
                "货物名称：家具", "体积：12m³", "重量：3吨", "运输方式：整车", "需求车型：9.6米  厢式", "轻放", "收起"})
            assertTrue(s + " in " + shown, shown.contains(s));
        // MapWebView, given only the OrderId extra, must load the same URL as the details page.
        MapWebView map = launch(MapWebView.class, new Intent().putExtra("OrderId", o.getString("OrderId")));
        assertEquals(url, shadowOf((WebView) map.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
