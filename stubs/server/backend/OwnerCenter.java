/* Part of the backend replacement (see Backend): owner verification, address books, feedback, update check, pages and messages. */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class OwnerCenter {
    final Backend b;
    /** What CheckAppEdition answers: {Version, Log, Compel, DownloadUrl}; a run or a test gives it. */
    public JSONObject appVersion;
    /** The sender ("Shipper") and receiver ("Consignee") address entries of every user, oldest first. */
    public final List<JSONObject> shippers = new ArrayList<>(), consignees = new ArrayList<>();

    OwnerCenter(Backend b) throws JSONException {
        this.b = b;
        reset();
        b.openRoute("api/Common/CheckAppEdition", call -> appVersion);
        b.openRoute("api/MessageInfo/GetJPushInfoReadState", call -> {
            if (call.user != null)
                for (JSONObject m : b.messages)
                    if (m.getString("UserId").equals(call.user.getString("Id")) && !m.getBoolean("IsReader"))
                        return true;
            return false;
        });
        b.route("api/CommonShipper/GetAllCommonShipper", call -> book(shippers, call));
        b.route("api/CommonConsignee/GetAllCommonConsignee", call -> book(consignees, call));
        b.route("api/CommonShipper/CreateUpdateCommonShipper", call -> save(shippers, call));
        b.route("api/CommonConsignee/CreateUpdateCommonConsignee", call -> save(consignees, call));
        b.route("api/CommonShipper/DelCommonShipperById", call -> entry(shippers, call, call.arg, true));
        b.route("api/CommonConsignee/DeleteById", call -> entry(consignees, call, call.arg, true));
    }

    void reset() throws JSONException {
        appVersion = new JSONObject().put("Version", "1.0.0").put("Log", "").put("Compel", 0).put("DownloadUrl", "");
        shippers.clear();
        consignees.clear();
    }

    // ---- address books: both kinds use the Consignee* keys ----

    /** The user's entries: the default first, then the newest. */
    private JSONArray book(List<JSONObject> all, Backend.Call call) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : all)
            if (e.getString("UserId").equals(call.user.getString("Id")))
                list.add(e.getBoolean("IsDefault") ? 0 : Math.min(list.size(), defaults(list)), e);
        return new JSONArray(list);
    }

    private static int defaults(List<JSONObject> list) throws JSONException {
        int n = 0;
        while (n < list.size() && list.get(n).getBoolean("IsDefault"))
            n++;
        return n;
    }

    /** Creates an entry, or with Id updates the user's entry; a default entry ends the others' default. */
    private Object save(List<JSONObject> all, Backend.Call call) throws JSONException {
        String name = call.text("Consignee"), mobile = call.text("ConsigneeMobile"), region = call.text("ConsigneeRegion");
        if (name.isEmpty())
            throw new Backend.Refusal("请输入联系人姓名");
        if (!mobile.matches("\\d{11}"))
            throw new Backend.Refusal("请输入11位手机号");
        if (call.text("ConsigneeAddress").isEmpty())
            throw new Backend.Refusal("请输入详细地址");
        List<JSONObject> chain = b.regionChain(region);
        if (chain.size() != 3)
            throw new Backend.Refusal("请选择城市");
        JSONObject e = call.text("Id").isEmpty() ? null : entry(all, call, call.text("Id"), false);
        if (e == null) {
            e = new JSONObject().put("Id", b.nextId()).put("UserId", call.user.getString("Id"))
                    .put("CreateTime", Backend.time(b.now()));
            all.add(e);
        }
        boolean isDefault = call.text("IsDefault").matches("(?i)true|1");
        if (isDefault)
            for (JSONObject o : all)
                if (o.getString("UserId").equals(e.getString("UserId")))
                    o.put("IsDefault", false);
        StringBuilder show = new StringBuilder();
        for (JSONObject r : chain)
            show.append(r.getString("RegionName"));
        return e.put("Consignee", name).put("ConsigneeMobile", mobile).put("ConsigneeRegion", region)
                .put("ConsigneeRegionShow", show.toString()).put("ConsigneeAddress", call.text("ConsigneeAddress"))
                .put("IsDefault", isDefault);
    }

    /** The user's entry of that id (removed when asked), or a refusal. */
    private JSONObject entry(List<JSONObject> all, Backend.Call call, String id, boolean remove) throws JSONException {
        for (JSONObject e : all)
            if (e.getString("Id").equals(id) && e.getString("UserId").equals(call.user.getString("Id"))) {
                if (remove)
                    all.remove(e);
                return e;
            }
        throw new Backend.Refusal("地址不存在");
    }
}
