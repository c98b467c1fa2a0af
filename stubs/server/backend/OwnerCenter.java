/* Part of the backend replacement (see Backend): owner verification, address books, feedback, update check, pages and messages. */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OwnerCenter {
    final Backend b;
    /** What CheckAppEdition answers: {Version, Log, Compel, DownloadUrl}; a run or a test gives it. */
    public JSONObject appVersion;
    /** The sender ("Shipper") and receiver ("Consignee") address entries of every user, oldest first. */
    public final List<JSONObject> shippers = new ArrayList<>(), consignees = new ArrayList<>();
    /** Owner verification records by user Id, as GetGoodsOwnerInfo answers them. */
    public final Map<String, JSONObject> owners = new HashMap<>();
    /** Feedback: {Content, Contact, UserId ("" when sent logged out), CreateTime}. */
    public final List<JSONObject> suggestions = new ArrayList<>();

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
        b.route("api/GoodsOwner/GetGoodsOwnerInfo", call -> {
            JSONObject o = owners.get(call.user.getString("Id"));
            return o != null ? o : new JSONObject().put("AuditStatus", 0).put("AuthenticationUrl", JSONObject.NULL);
        });
        b.route("api/GoodsOwner/GoodsOwnerAuthen", this::authen);
        b.openRoute("api/Suggestion/AddSuggestionInfo", call -> {
            if (call.text("Contact").isEmpty() || call.text("Content").isEmpty())
                throw new Backend.Refusal("请输入联系方式和反馈意见");
            suggestions.add(new JSONObject().put("Content", call.text("Content")).put("Contact", call.text("Contact"))
                    .put("UserId", call.user == null ? "" : call.user.getString("Id")).put("CreateTime", Backend.time(b.now())));
            return true;
        });
        b.route("api/MessageInfo/GetJPushInfoList", call -> {
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject m : b.messages)
                if (m.getString("UserId").equals(call.user.getString("Id")))
                    mine.add(0, m);
            JSONArray page = Backend.page(mine, call), sent = new JSONArray(page.toString());
            for (int i = 0; i < page.length(); i++)
                page.getJSONObject(i).put("IsReader", true);
            return sent;
        });
        b.openRoute("mobile/page/agreement.html", call -> Backend.Page.html("运输要求",
                "货物须如实申报名称、重量和体积，包装牢固，适合运输；不得夹带易燃、易爆、有毒等危险品及国家禁运物品。"));
        b.openRoute("mobile/page/companyDetails.html", call -> Backend.Page.html("产品介绍",
                "货主在线发布整车和拼车货源，司机报价，货主选定司机后在线支付，全程查询运单和路线。"));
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
        owners.clear();
        suggestions.clear();
    }

    // ---- owner verification ----

    /** Stores the owner's name, ID number and photo (a new one, or the one kept); it then waits for review. */
    private Object authen(Backend.Call call) throws JSONException {
        String uid = call.user.getString("Id"), photo = call.text("AuthenticationUrl");
        JSONObject o = owners.get(uid);
        if (call.text("OwnerName").isEmpty())
            throw new Backend.Refusal("请输入真实姓名");
        if (!call.text("UserIdCard").matches("\\d{17}[\\dXx]"))
            throw new Backend.Refusal("请输入正确的身份证号");
        if (photo.isEmpty() && o == null)
            throw new Backend.Refusal("请拍摄手持身份证照片");
        if (o == null) {
            o = new JSONObject().put("Id", b.nextId()).put("UserId", uid).put("Address", "")
                    .put("CreateTime", Backend.time(b.now()));
            owners.put(uid, o);
        }
        if (!photo.isEmpty())
            o.put("AuthenticationUrl", b.storeImage(photo));
        return o.put("OwnerName", call.text("OwnerName")).put("UserIdCard", call.text("UserIdCard"))
                .put("AuditStatus", 3).put("CheckStateTypeShow", "待审核").put("Reasons", "");
    }

    /** The operator's review of the user's waiting verification: approved, or rejected for the reasons given. */
    public void review(JSONObject user, boolean approved, String reasons) throws JSONException {
        synchronized (b) {
            JSONObject o = owners.get(user.getString("Id"));
            if (o == null || o.getInt("AuditStatus") != 3)
                throw new IllegalStateException("no verification of this user waits for review");
            o.put("AuditStatus", approved ? 2 : 1).put("CheckStateTypeShow", approved ? "已认证" : "审核未通过")
                    .put("Reasons", approved ? "" : reasons);
        }
    }

    // ---- address books: both kinds use the Consignee* keys ----

    /** The user's entries: the default first, then the newest. */
    private JSONArray book(List<JSONObject> all, Backend.Call call) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : all)
            if (e.getString("UserId").equals(call.user.getString("Id")))
                list.add(0, e);
        list.sort(Comparator.comparing(e -> !e.optBoolean("IsDefault")));
        return new JSONArray(list);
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
