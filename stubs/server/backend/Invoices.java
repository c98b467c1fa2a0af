/* Part of the backend replacement (see Backend): invoices. */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Invoices {
    final Backend b;
    /** The invoice types {Value, Name, DisplayName, Tag}; Value 1, the special VAT invoice, needs the two proof photos. */
    final JSONArray types;
    /** Every user's invoices, oldest first: the Invoice objects that Query answers, with their UserId. */
    public final List<JSONObject> invoices = new ArrayList<>();

    Invoices(Backend b) throws IOException, JSONException {
        this.b = b;
        types = new JSONArray(Backend.data("invoice_types.json"));
        b.route("api/Common/GetInvoiceType", call -> types);
        b.route("api/Invoice/GetGoodsOwnerInvoiceMoney", call -> left(call.user).toPlainString());
        b.route("api/Invoice/CreateUpdateInvoice", this::create);
        b.route("api/Invoice/Query", call -> {
            JSONArray out = new JSONArray();
            for (int i = invoices.size() - 1; i >= 0; i--)
                if (invoices.get(i).getString("UserId").equals(call.user.getString("Id")) && matches(invoices.get(i), call))
                    out.put(invoices.get(i));
            return out;
        });
    }

    void reset() throws JSONException {
        invoices.clear();
    }

    /** What the user may still invoice: the prices of the user's paid orders less what was invoiced. */
    public BigDecimal left(JSONObject user) throws JSONException {
        BigDecimal sum = BigDecimal.ZERO;
        String id = user.getString("Id");
        for (JSONObject o : b.orders.values())
            if (o.getString("GoodsOwnerId").equals(id) && o.getInt("OrderStatus") >= 21 && !o.optString("Price").isEmpty())
                sum = sum.add(new BigDecimal(o.getString("Price")));
        for (JSONObject v : invoices)
            if (v.getString("UserId").equals(id))
                sum = sum.subtract(new BigDecimal(v.getString("InvoiceAmount")));
        return sum.stripTrailingZeros();
    }

    private Object create(Backend.Call call) throws JSONException {
        JSONObject type = Backend.find(types, "Value", call.text("InvoiceType"));
        if (type == null)
            throw new Backend.Refusal("请选择发票类型");
        JSONObject v = new JSONObject().put("UserId", call.user.getString("Id"));
        for (String key : new String[]{"InvoiceHead", "Consignee", "Address", "Mobile", "ConsigneeRegion"}) {
            if (call.text(key).isEmpty())
                throw new Backend.Refusal("请填写完整的开票信息");
            v.put(key, call.text(key));
        }
        if (!call.text("Mobile").matches("\\d{11}"))
            throw new Backend.Refusal("请输入11位手机号");
        if (b.regionChain(call.text("ConsigneeRegion")).size() != 3)
            throw new Backend.Refusal("请选择城市");
        BigDecimal amount;
        try {
            amount = new BigDecimal(call.text("InvoiceAmount"));
        } catch (NumberFormatException e) {
            throw new Backend.Refusal("请输入开票金额");
        }
        if (amount.signum() <= 0)
            throw new Backend.Refusal("开票金额须大于0");
        if (amount.compareTo(left(call.user)) > 0)
            throw new Backend.Refusal("发票金额不能大于可开票金额");
        boolean special = type.getInt("Value") == 1;
        if (special && call.text("BankAccountUrl").isEmpty())
            throw new Backend.Refusal("银行开户证明不能为空！");
        if (special && call.text("OrgCodeUrl").isEmpty())
            throw new Backend.Refusal("组织结构代码证不能为空！");
        v.put("OrgCodeUrl", special ? b.storeImage(call.text("OrgCodeUrl")) : "");
        v.put("BankAccountUrl", special ? b.storeImage(call.text("BankAccountUrl")) : "");
        v.put("Id", b.nextId()).put("InvoiceType", call.text("InvoiceType")).put("InvoiceTypeShow", type.getString("DisplayName"))
                .put("InvoiceAmount", amount.toPlainString()).put("CreateTime", Backend.time(b.now()));
        invoices.add(v);
        return v.getString("Id");
    }

    /** Whether an invoice passes Query's filters: an empty filter passes all. */
    private static boolean matches(JSONObject v, Backend.Call call) throws JSONException {
        for (String key : new String[]{"InvoiceType", "InvoiceAmount", "InvoiceHead", "Consignee"})
            if (!v.getString(key).contains(call.text(key)))
                return false;
        return true;
    }
}
