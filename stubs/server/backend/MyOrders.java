/* Part of the backend replacement (see Backend): order lists, receipt and carpool re-measure. */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyOrders {
    final Backend b;
    /** A station's re-measure of a carpool order, by OrderId: {Goods, Number, Weight, Volume, Price}. */
    public final Map<String, JSONObject> reviews = new HashMap<>();

    MyOrders(Backend b) {
        this.b = b;
        b.route("api/OrderInfo/GetOrderListForCustomer", call -> Backend.page(
                orders(call.user, call.text("OrderType"), Integer.parseInt(call.text("OrderBigState"))), call));
        b.route("api/OrderInfo/GetGoodsOwnerBigState", call -> {
            JSONArray counts = new JSONArray();
            for (int sign = 0; sign < 3; sign++)
                counts.put(new JSONObject().put("Sign", sign).put("Count", orders(call.user, call.arg, sign).size()));
            return counts;
        });
        b.route("api/OrderInfo/RepeatAddOrder", call -> {
            JSONObject o = b.order(call, call.text("OrderId"));
            int status = o.getInt("OrderStatus"), type = o.getInt("OrderType");
            if (status == 15 || status == 13 && type == 2) {
                o.put("OrderStatus", type == 2 ? 11 : 10);
                o.put("BiddingEndTime", Backend.time(b.now() + WholeTruck.BIDDING));
            } else if (status != (type == 2 ? 11 : 10))
                throw new Backend.Refusal("只有已过期或已取消的订单可以再次发布");
            return true;
        });
        b.route("api/OrderInfo/ReceiveConfirm", call -> {
            JSONObject o = b.order(call, call.arg);
            if (o.getInt("OrderStatus") == 30)
                signFor(call.arg);
            else if (o.getInt("OrderStatus") < 30)
                throw new Backend.Refusal("货物尚未送达，不能确认收货");
            return true;
        });
        b.route("api/OrderInfo/GetCheckedPiceOrderByOrderId",
                call -> copy(review(call.arg), new JSONObject(b.order(call, call.arg).toString())));
        b.route("api/OrderReview/ConfirmOrderReview", call -> {
            JSONObject o = b.order(call, call.arg), r = review(call.arg);
            if (o.getInt("OrderStatus") == 12) {
                for (String key : new String[]{"Goods", "Number", "Weight", "Volume", "Price"})
                    o.put(key, r.getString(key));
                o.put("Freight", r.getString("Price"));
                if (Double.parseDouble(r.getString("Price")) > 0)
                    step(o, 13, 5, "订单待支付", "货物信息已确认，请支付运费");
                else
                    o.put("OrderStatus", 21);
            }
            return true;
        });
    }

    void reset() throws JSONException {
        reviews.clear();
    }

    /** The state group of a status: 0 waits for the owner, 1 is under way, 2 is finished. */
    static int bigState(int status) {
        return status == 21 || status == 22 ? 1 : status == 31 || status == 32 || status == 41 ? 2 : 0;
    }

    private List<JSONObject> orders(JSONObject user, String type, int bigState) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : b.ordersOf(user))
            if (o.getInt("OrderType") == Integer.parseInt(type) && bigState(o.getInt("OrderStatus")) == bigState)
                list.add(o);
        return list;
    }

    private JSONObject review(String id) {
        if (!reviews.containsKey(id))
            throw new Backend.Refusal("订单尚未复核");
        return reviews.get(id);
    }

    // ---- steps that other parties take ----

    /** The station re-measures a carpool order awaiting it; the owner is asked to confirm (12). */
    public JSONObject remeasure(String id, String goods, String number, String weight, String volume, String price)
            throws JSONException {
        synchronized (b) {
            JSONObject o = at(id, 10, 11);
            reviews.put(id, new JSONObject().put("Goods", goods).put("Number", number).put("Weight", weight)
                    .put("Volume", volume).put("Price", price));
            return step(o, 12, 17, "订单待确认", "拼车货物已复核，请确认货物信息和运费");
        }
    }

    /** The driver picks up a paid order with photos (22); a null driver keeps the order's own. */
    public JSONObject pickUp(String id, JSONObject driver, String remarks, byte[]... photos) throws JSONException {
        synchronized (b) {
            JSONObject o = at(id, 21);
            if (driver != null)
                copy(driver, o);
            o.put("PickupUrl", files(photos)).put("PickRemarks", remarks);
            return step(o, 22, 7, "司机已取货", "司机已取货，货物运输中");
        }
    }

    /** The driver delivers with photos of the signed receipt; the owner is asked to confirm (30). */
    public JSONObject deliver(String id, String remarks, byte[]... photos) throws JSONException {
        synchronized (b) {
            JSONObject o = at(id, 22);
            o.put("SignUrl", files(photos)).put("RecRemarks", remarks);
            return step(o, 30, 8, "货物已送达", "货物已送达，请确认收货");
        }
    }

    /** The order is signed for (31), by the owner's confirmation or on the owner's behalf. */
    public JSONObject signFor(String id) throws JSONException {
        synchronized (b) {
            return step(at(id, 30), 31, 15, "订单已签收", "订单已签收");
        }
    }

    /** The order is completed (41). */
    public JSONObject complete(String id) throws JSONException {
        synchronized (b) {
            return step(at(id, 31, 32), 41, 15, "订单已完成", "订单已完成");
        }
    }

    private JSONObject at(String id, int... statuses) throws JSONException {
        JSONObject o = b.orders.get(id);
        for (int s : statuses)
            if (o != null && o.getInt("OrderStatus") == s)
                return o;
        throw new IllegalStateException("order " + id + " is not at " + Arrays.toString(statuses));
    }

    private static JSONObject copy(JSONObject from, JSONObject to) throws JSONException {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            to.put(key, from.get(key));
        }
        return to;
    }

    private JSONArray files(byte[]... photos) {
        JSONArray urls = new JSONArray();
        for (byte[] p : photos)
            urls.put(b.storeImage(p));
        return urls;
    }

    private JSONObject step(JSONObject o, int status, int msgType, String title, String content) throws JSONException {
        o.put("OrderStatus", status);
        b.addMessage(o, msgType, title, content + "（订单号：" + o.getString("OrderId") + "）");
        return o;
    }
}
