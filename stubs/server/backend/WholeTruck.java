/* Part of the backend replacement (see Backend): whole-truck orders, their pickers and the geocoder. */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WholeTruck {
    final Backend b;
    /** The code tables by type (100 truck lengths, 101 truck types, 102 goods types), each {Id, CodeValue, CodeName}. */
    final Map<String, JSONArray> codes = new HashMap<>();
    /** How long drivers may bid on a new order. */
    static final long BIDDING = 30 * 60 * 1000;
    /** The pick-up windows of a day, as hours. */
    static final int[][] WINDOWS = {{8, 12}, {12, 18}, {18, 22}};

    WholeTruck(Backend b) throws IOException, JSONException {
        this.b = b;
        JSONObject data = new JSONObject(Backend.data("codes.json"));
        for (String type : data.keySet()) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < data.getJSONArray(type).length(); i++) {
                JSONArray c = data.getJSONArray(type).getJSONArray(i);
                list.put(new JSONObject().put("Id", c.getString(0)).put("CodeValue", c.getString(0)).put("CodeName", c.getString(1)));
            }
            codes.put(type, list);
        }
        b.openRoute("api/SysCode/GetSysCodeByCodeType", call -> {
            if (!codes.containsKey(call.arg))
                throw new Backend.Refusal("没有这类代码");
            return codes.get(call.arg);
        });
        b.openRoute("api/Common/GetTruckLength", call -> codes.get("100"));
        b.openRoute("api/Common/GetPickUpTime", call -> pickUpDays());
        b.route("api/OrderInfo/AddWholeOrder", this::addWholeOrder);
        b.openRoute("geocoder/v2", this::geocode);
    }

    /** The coming three days, each with its windows that have not ended by the replacement's clock. */
    private JSONArray pickUpDays() throws JSONException {
        SimpleDateFormat md = new SimpleDateFormat("MM-dd", Locale.ROOT), hm = new SimpleDateFormat("HH:mm", Locale.ROOT);
        JSONArray days = new JSONArray();
        for (int d = 0; d < 3; d++) {
            JSONArray ranges = new JSONArray();
            for (int[] w : WINDOWS) {
                long begin = at(d, w[0]), end = at(d, w[1]);
                if (end > b.now())
                    ranges.put(new JSONObject().put("Show", hm.format(begin) + "-" + hm.format(end))
                            .put("BeginTime", Backend.time(begin)).put("EndTime", Backend.time(end)));
            }
            if (ranges.length() > 0)
                days.put(new JSONObject().put("Title", new String[]{"今天", "明天", "后天"}[d] + " " + md.format(at(d, 0)))
                        .put("TimeRange", ranges));
        }
        return days;
    }

    /** The time of an hour of a day from today, by the replacement's clock. */
    private long at(int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(b.now());
        c.add(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Stores a whole-truck order of the user, collecting offers; answers its id. */
    private Object addWholeOrder(Backend.Call call) throws JSONException {
        if (!positive(call.text("Weight")))
            throw new Backend.Refusal("请填写货物重量");
        if (!positive(call.text("Volume")))
            throw new Backend.Refusal("请选择货物体积");
        JSONObject type = Backend.find(codes.get("101"), "CodeValue", call.text("TruckType"));
        JSONObject length = Backend.find(codes.get("100"), "CodeValue", call.text("TruckLength"));
        if (type == null || length == null)
            throw new Backend.Refusal("请选择车型");
        b.checkSides(call.body);
        long begin = Backend.parseTime(call.text("StartTime")), end = Backend.parseTime(call.text("EndTime"));
        if (begin <= 0 || end <= begin)
            throw new Backend.Refusal("请选择提货日期");
        if (end <= b.now())
            throw new Backend.Refusal("提货时间已过，请重新选择");
        if (call.text("Goods").isEmpty())
            throw new Backend.Refusal("请填写货物名称");
        JSONObject o = b.newOrder(call.user, 2, 11);
        for (String key : new String[]{"Shipper", "ShipperMobile", "ShipperRegion", "ShipperAddress", "Consignee",
                "ConsigneeMobile", "ConsigneeRegion", "ConsigneeAddress", "Goods", "Number", "Weight", "Volume", "Remarks",
                "Longitude", "Latitude", "TruckType", "TruckLength", "StartTime", "EndTime"})
            o.put(key, call.text(key));
        goodsType(o, call.text("GoodsType"));
        o.put("TruckTypeShow", type.getString("CodeName"));
        o.put("TruckLengthShow", length.getString("CodeName"));
        o.put("PickupTime", Backend.time(begin));
        o.put("PickUpTimeShow", new SimpleDateFormat("MM月dd日 HH:mm", Locale.ROOT).format(begin)
                + new SimpleDateFormat("-HH:mm", Locale.ROOT).format(end));
        o.put("BiddingEndTime", Backend.time(b.now() + BIDDING));
        return o.getString("OrderId");
    }

    /** Keeps an order's goods type with its name from code table 102 (none when the type is not there). */
    void goodsType(JSONObject o, String code) throws JSONException {
        JSONObject type = Backend.find(codes.get("102"), "CodeValue", code);
        o.put("GoodsType", code).put("GoodsTypeShow", type == null ? "" : type.getString("CodeName"));
    }

    static boolean positive(String number) {
        try {
            return Double.parseDouble(number) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The map geocoder's answer, its own JSON with no envelope: status 0 with the location, or 1 when it cannot place the address. */
    private Object geocode(Backend.Call call) throws JSONException {
        JSONObject city = place(call.query.getOrDefault("address", "")), reply = new JSONObject().put("status", city == null ? 1 : 0);
        if (city == null)
            reply.put("msg", "无相关结果");
        else
            reply.put("result", new JSONObject().put("location", new JSONObject().put("lng", city.getDouble("Lng"))
                    .put("lat", city.getDouble("Lat"))).put("precise", 0).put("confidence", 50).put("level", "城市"));
        return new Backend.Page("application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The city of the deepest region of the table whose name the address holds, or null. */
    private JSONObject place(String address) throws JSONException {
        for (int type = 3; type >= 2; type--)
            for (int i = 0; i < b.regions.length(); i++) {
                JSONObject r = b.regions.getJSONObject(i);
                if (r.getInt("RegionType") == type && address.contains(r.getString("RegionName")))
                    return type == 3 ? b.region(r.getString("ParentRegionCode")) : r;
            }
        return null;
    }
}
