/* Part of the backend replacement (see Backend): carpool orders, the served routes and area. */
package backend;

import static backend.Backend.text;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

public class Carpool {
    static final String NO_ROUTE = "当前发货线路暂时未开通，请更换收货地址", OUT_OF_AREA = "当前发货位置不在服务范围内，请更换发货地址";
    final Backend b;
    /** Served routes, {start, end} region codes of any level; the served area, boxes {minLng, minLat, maxLng, maxLat}. */
    final JSONArray routes, area;

    Carpool(Backend b) throws IOException, JSONException {
        this.b = b;
        JSONObject data = new JSONObject(Backend.data("carpool.json"));
        routes = data.getJSONArray("routes");
        area = data.getJSONArray("area");
        b.route("api/OrderInfo/CheckPriced", call -> {
            if (!served(call.text("StartRegion"), call.text("EndRegion")))
                throw new Backend.Refusal(NO_ROUTE);
            return true;
        });
        b.route("api/OrderInfo/IsRangeOfNetwork", call -> inArea(call.text("GoodsLongitude"), call.text("GoodsLatitude")));
        b.route("api/OrderInfo/BatchPieceOrderList", this::batch);
    }

    /** Whether a route runs from the start region to the end region. */
    boolean served(String start, String end) throws JSONException {
        for (int i = 0; i < routes.length(); i++)
            if (holds(b.regionChain(start), routes.getJSONArray(i).getString(0)) && holds(b.regionChain(end), routes.getJSONArray(i).getString(1)))
                return true;
        return false;
    }

    private static boolean holds(List<JSONObject> chain, String code) throws JSONException {
        for (JSONObject r : chain)
            if (r.getString("RegionCode").equals(code))
                return true;
        return false;
    }

    /** Whether a point lies in the served area. */
    boolean inArea(String lng, String lat) throws JSONException {
        try {
            double x = Double.parseDouble(lng), y = Double.parseDouble(lat);
            for (int i = 0; i < area.length(); i++) {
                JSONArray box = area.getJSONArray(i);
                if (x >= box.getDouble(0) && y >= box.getDouble(1) && x <= box.getDouble(2) && y <= box.getDouble(3))
                    return true;
            }
        } catch (NumberFormatException e) {
            // no point, so not in the area
        }
        return false;
    }

    /** Stores one carpool order per cart entry, awaiting measurement (10); refuses the whole batch if one entry is wrong. */
    private Object batch(Backend.Call call) throws JSONException {
        JSONArray pieces = call.body.optJSONArray("PieceOrders");
        if (pieces == null || pieces.length() == 0)
            throw new Backend.Refusal("请先添加货物到货物车");
        for (int i = 0; i < pieces.length(); i++)
            check(pieces.getJSONObject(i));
        JSONArray ids = new JSONArray();
        for (int i = 0; i < pieces.length(); i++) {
            JSONObject o = b.newOrder(call.user, 1, 10);
            for (String key : new String[]{"Shipper", "ShipperMobile", "ShipperRegion", "ShipperAddress", "Consignee",
                    "ConsigneeMobile", "ConsigneeRegion", "ConsigneeAddress", "Goods", "Number", "Weight", "Volume",
                    "Remarks", "Longitude", "Latitude"})
                o.put(key, text(pieces.getJSONObject(i), key));
            b.wholeTruck.goodsType(o, text(pieces.getJSONObject(i), "GoodsType"));
            ids.put(o.getString("OrderId"));
        }
        return ids;
    }

    private void check(JSONObject p) throws JSONException {
        b.checkSides(p);
        if (!WholeTruck.positive(text(p, "Weight")))
            throw new Backend.Refusal("请填写货物重量");
        if (!WholeTruck.positive(text(p, "Volume")))
            throw new Backend.Refusal("请选择货物体积");
        if (!text(p, "Number").matches("[1-9]\\d*"))
            throw new Backend.Refusal("请填写货物件数");
        if (text(p, "Goods").isEmpty())
            throw new Backend.Refusal("请填写货物名称");
        if (!served(text(p, "ShipperRegion"), text(p, "ConsigneeRegion")))
            throw new Backend.Refusal(NO_ROUTE);
        if (!inArea(text(p, "Longitude"), text(p, "Latitude")))
            throw new Backend.Refusal(OUT_OF_AREA);
    }
}
