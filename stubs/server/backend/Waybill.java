/* Part of the backend replacement (see Backend): the waybill query and the map page. */
package backend;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Waybill {
    final Backend b;

    Waybill(Backend b) {
        this.b = b;
        b.route("api/OrderInfo/QueryOrderByCode", call -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject o : b.ordersOf(call.user))
                if (o.getString("OrderId").contains(call.text("OrderIdCode")))
                    found.add(o);
            return Backend.page(found, call);
        });
        // The WebView sends no Token: the page is open, and shows the order's route and its steps.
        b.openRoute("map/Page/PathQuery.html", call -> {
            String id = String.valueOf(call.query.get("orderId"));
            JSONObject o = b.orders.get(id);
            if (o == null)
                return Backend.Page.html("运单查询", "没有运单 " + id.replace("<", "&lt;"));
            b.shown(o);
            StringBuilder text = new StringBuilder(o.getString("ShipperRegionShow") + " " + o.getString("ShipperAddress")
                    + " → " + o.getString("ConsigneeRegionShow") + " " + o.getString("ConsigneeAddress")
                    + "<br>" + o.getString("OrderStatusShow"));
            for (JSONObject m : b.messages)
                if (m.getString("OrderId").equals(id))
                    text.append("<br>").append(m.getString("CreateTime")).append(' ').append(m.getString("Content"));
            return Backend.Page.html("运单 " + id, text.toString());
        });
    }
}
