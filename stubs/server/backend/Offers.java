/* Part of the backend replacement (see Backend): drivers' offers, insurance, confirmation and payment. */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Offers {
    final Backend b;
    /** The insurance rates {Id, MinValue, MaxValue, Money, Show}; the first, Id "0", is no insurance. */
    final JSONArray feeRates;
    /** The cross-city return types {Value, Name, DisplayName, Tag (the price)}; the first is no return. */
    final JSONArray returnTypes;
    /** Drivers' offers by OrderId, each {Id, DriverName, DriverTelephone, PlateNumber, BiddingAmount, TruckTypeShow, TruckLengthShow, TrcuckHeadPicURL, CreateTime}. */
    final Map<String, List<JSONObject>> offers = new HashMap<>();

    Offers(Backend b) throws IOException, JSONException {
        this.b = b;
        feeRates = new JSONArray(Backend.data("fee_rates.json"));
        returnTypes = new JSONArray(Backend.data("return_types.json"));
        b.route("api/OrderInfo/GetOrderLowPrice", call -> {
            b.order(call, call.arg);
            List<JSONObject> list = new ArrayList<>(offersOf(call.arg));
            list.sort(Comparator.comparing(o -> new BigDecimal(o.optString("BiddingAmount"))));
            return new JSONArray(list);
        });
        b.route("api/OrderInfo/GetCountDownByOrderId", call -> {
            JSONObject o = b.order(call, call.arg);
            long left = o.getInt("OrderStatus") == 11 ? Backend.parseTime(o.getString("BiddingEndTime")) - b.now() : 0;
            return Math.max(0, (left + 999) / 1000);
        });
        b.route("api/OrderInfo/CancelOrder", call -> {
            JSONObject o = b.order(call, call.text("OrderId"));
            int status = o.getInt("OrderStatus");
            if (status < 10 || status > 13)
                throw new Backend.Refusal("订单当前状态不能取消");
            o.put("OrderStatus", 15);
            offers.remove(o.getString("OrderId"));
            b.addMessage(o, 10, "订单已取消", "您的订单" + o.getString("OrderId") + "已取消");
            return true;
        });
        b.route("api/FeeRate/GetAllFeeRate", call -> feeRates);
        b.route("api/Common/GetOrderReturnType", call -> returnTypes);
        b.route("api/OrderInfo/ConfirmOrderInfo", call -> {
            JSONObject o = b.order(call, call.text("OrderId"));
            String id = o.getString("OrderId");
            if (o.getInt("OrderStatus") == 11)
                throw new Backend.Refusal("司机报价中，请报价结束后再选择");
            if (o.getInt("OrderType") != 2 || o.getInt("OrderStatus") != 12)
                throw new Backend.Refusal("订单当前状态不能确认");
            JSONObject offer = Backend.find(new JSONArray(offersOf(id)), "Id", call.text("SelectedPriceId"));
            String feeId = call.text("SelectedFeeRateId");
            JSONObject fee = Backend.find(feeRates, "Id", feeId.isEmpty() ? "0" : feeId);
            if (offer == null || fee == null)
                throw new Backend.Refusal(offer == null ? "报价不存在" : "保价费率不存在");
            String returnType = call.text("ReturnOrderType");
            boolean noReturn = returnType.isEmpty() || returnType.equals("0");
            JSONObject back = noReturn ? null : Backend.find(returnTypes, "Value", returnType);
            if (!noReturn && back == null)
                throw new Backend.Refusal("返回方式不存在");
            // The app sends the New* fields only with a new return address.
            boolean newAddress = call.body.has("NewAddress");
            if (newAddress && (call.text("NewConsignee").isEmpty() || !call.text("NewMobile").matches("\\d{11}")
                    || call.text("NewAddress").isEmpty() || b.regionChain(call.text("NewConsigneeRegion")).size() != 3))
                throw new Backend.Refusal("请填写正确的返回地址");
            BigDecimal freight = new BigDecimal(offer.getString("BiddingAmount"));
            BigDecimal rate = new BigDecimal(fee.get("Money").toString());
            o.put("SelectedPriceId", offer.getString("Id"));
            o.put("SelectedFeeRateId", fee.getString("Id"));
            o.put("DriverName", offer.getString("DriverName"));
            o.put("DriverTelephone", offer.getString("DriverTelephone"));
            o.put("PlateNumber", offer.getString("PlateNumber"));
            o.put("TruckHeadPicUrl", offer.getString("TrcuckHeadPicURL"));
            o.put("Freight", freight.toPlainString());
            o.put("RateFeeValue", rate.toPlainString());
            BigDecimal returnPrice = back == null ? BigDecimal.ZERO : new BigDecimal(back.get("Tag").toString());
            o.put("ReturnOrderType", back == null ? "0" : returnType);
            o.put("ReturnValue", returnPrice.toPlainString());
            for (String key : new String[]{"NewConsignee", "NewMobile", "NewConsigneeRegion", "NewAddress"})
                o.put(key, newAddress ? call.text(key) : "");
            o.put("Price", freight.add(rate).add(returnPrice).toPlainString());
            o.put("OrderStatus", 20);
            b.addMessage(o, 5, "待付款", "您的订单" + id + "已确认，请选择支付方式");
            return true;
        });
        b.route("api/OrderInfo/IsWaitingPay", call -> awaitingPay(b.order(call, call.arg)));
        b.route("api/OrderInfo/ConfirmPayModel", call -> {
            JSONObject o = b.order(call, call.text("OrderId"));
            if (!awaitingPay(o))
                throw new Backend.Refusal("订单不是待付款状态");
            if (call.text("PayModel").equals("2")) {
                if (o.getInt("OrderType") != 2)
                    throw new Backend.Refusal("拼车订单请在线支付");
                o.put("PayMode", 2);
                o.put("OrderStatus", 21);
                return true;
            }
            o.put("PayMode", 1);
            return "out_trade_no=\"" + o.getString("OrderId") + "\"&subject=\"运费\"&total_fee=\"" + o.getString("Price") + "\"";
        });
    }

    void reset() throws JSONException {
        offers.clear();
    }

    /** A driver (a user of the drivers' app) bids on an order still collecting offers; the owner is told. */
    public JSONObject addOffer(String orderId, String driverName, String telephone, String plateNumber, String amount)
            throws JSONException {
        synchronized (b) {
            JSONObject o = collecting(orderId);
            JSONObject offer = new JSONObject();
            offer.put("Id", b.nextId());
            offer.put("DriverName", driverName);
            offer.put("DriverTelephone", telephone);
            offer.put("PlateNumber", plateNumber);
            offer.put("BiddingAmount", new BigDecimal(amount).toPlainString());
            offer.put("TruckTypeShow", o.getString("TruckTypeShow"));
            offer.put("TruckLengthShow", o.getString("TruckLengthShow"));
            offer.put("TrcuckHeadPicURL", "");
            offer.put("CreateTime", Backend.time(b.now()));
            offers.computeIfAbsent(orderId, k -> new ArrayList<>()).add(offer);
            b.addMessage(o, 2, "有车接您的单", driverName.substring(0, 1) + "**司机报价¥" + amount);
            return offer;
        }
    }

    /** The bidding of an order ends: awaiting the owner's choice (12) with offers, expired (13) without. */
    public void endBidding(String orderId) throws JSONException {
        synchronized (b) {
            JSONObject o = collecting(orderId);
            boolean offered = !offersOf(orderId).isEmpty();
            o.put("OrderStatus", offered ? 12 : 13);
            if (Backend.parseTime(o.getString("BiddingEndTime")) > b.now())
                o.put("BiddingEndTime", Backend.time(b.now()));
            if (offered)
                b.addMessage(o, 3, "报价结束", "您的订单" + orderId + "已有司机报价，请选择");
            else
                b.addMessage(o, 9, "订单已过期", "您的订单" + orderId + "无司机报价，已过期");
        }
    }

    private JSONObject collecting(String orderId) throws JSONException {
        JSONObject o = b.orders.get(orderId);
        if (o == null || o.getInt("OrderStatus") != 11)
            throw new IllegalStateException("order " + orderId + " is not collecting offers");
        return o;
    }

    private List<JSONObject> offersOf(String orderId) {
        return offers.getOrDefault(orderId, new ArrayList<>());
    }

    /** Awaiting payment: a whole-truck order at 20, a carpool order at 13. */
    private static boolean awaitingPay(JSONObject o) throws JSONException {
        int status = o.getInt("OrderStatus");
        return status == 20 || status == 13 && o.getInt("OrderType") == 1;
    }
}
