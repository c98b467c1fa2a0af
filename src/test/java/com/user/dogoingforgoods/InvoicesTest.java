/*
 * Drives the invoice request screen the way a user reaches it from the user center, with the
 * backend holding one owner's orders. It checks what the form shows, which input it refuses, what
 * it sends, and how the history and details screens show the result. Each test builds its state
 * with start(), opens a form with form(), fills it with fill() and submits with sure(), which
 * returns the toast the submission left. An accepted submission leaves no toast and starts the
 * history screen.
 */
package com.user.dogoingforgoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.user.dogoingforgoods.activity.GetInvoice;
import com.user.dogoingforgoods.activity.GetInvoiceDetails;
import com.user.dogoingforgoods.activity.GetInvoiceHistory;
import com.user.dogoingforgoods.activity.HomePage;
import com.user.dogoingforgoods.views.SelfListDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Invoices, run from the app's start (UserCenter → 索取发票) against the replacement, with 450.5 paid. */
public class InvoicesTest extends AppCase {
    /**
     * Set by start() and used by form(), so form() works only after start().
     */
    private HomePage home;

    /** Logged in, with paid orders of 300 and 150.5 (and an unpaid one, and another owner's): UserCenter shown. */
    private void start() throws Exception {
        // Only paid orders count toward the amount left. The 300 and 150.5 orders give the 450.5
        // the form offers, while the status-20 order of 99 and the second user's 500 order stay
        // out.
        JSONObject user = loggedIn("13800000001", "secret1");
        backend.newOrder(user, 2, 21).put("Price", "300");
        backend.newOrder(user, 1, 41).put("Price", "150.5");
        backend.newOrder(user, 2, 20).put("Price", "99");
        backend.newOrder(backend.addUser("13800000002", "secret2"), 2, 21).put("Price", "500");
        home = home(R.id.rl_user_center);
    }

    /**
     * Each call taps the invoice row again and follows to a new form, which reads the amount left
     * when it opens.
     */
    private GetInvoice form() throws Exception {
        home.findViewById(R.id.rl_get_invoice).performClick();
        return follow(home, GetInvoice.class);
    }

    private static String sure(GetInvoice form) throws Exception {
        // Resetting first means the result reflects only this submission, and it is null when
        // nothing was toasted. Sure is called directly with a null view rather than through a
        // click, and settle lets the request finish before the toast is read.
        ShadowToast.reset();
        form.Sure(null);
        settle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Fills the form, the city picked in SelectCity (浙江省杭州市西湖区). */
    private static void fill(GetInvoice form, String header, String amount) throws Exception {
        type(form, R.id.ed_invoice_header, header);
        type(form, R.id.ed_invoice_price, amount);
        type(form, R.id.ed_name, "王五");
        type(form, R.id.ed_mobile, "13900000003");
        type(form, R.id.ed_details_address, "文三路1号");
        pickCity(form, 0, 1);
    }

    @Test
    public void ordinaryInvoiceIsSentListedAndLowersTheAmountLeft() throws Exception {
        start();
        GetInvoice form = form();
        // 300 + 150.5 = 450.5. Whole amounts show without decimals, as the later hint of 350
        // shows.
        assertEquals("可开票金额（450.5）", ((EditText) form.findViewById(R.id.ed_invoice_price)).getHint().toString());
        assertEquals("增值税普通发票", text(form, R.id.ed_invoice_type));
        // The ordinary type is the default and keeps the organization and bank proof section
        // hidden.
        assertEquals(View.GONE, form.findViewById(R.id.ll_org_and_bank).getVisibility());
        fill(form, "某某物流有限公司", "100.5");
        assertEquals("浙江省杭州市西湖区", text(form, R.id.ed_select_city));
        assertEquals(null, sure(form));
        GetInvoiceHistory history = follow(form, GetInvoiceHistory.class);
        JSONObject sent = backend.invoices.invoices.get(0);
        // The ordinary invoice goes out as type 2, and the city picked in fill() goes out as
        // region 330106.
        assertEquals("2|330106|王五|13900000003|文三路1号", sent.getString("InvoiceType") + "|" + sent.getString("ConsigneeRegion")
                + "|" + sent.getString("Consignee") + "|" + sent.getString("Mobile") + "|" + sent.getString("Address"));
        // The history row shows the header, the amount after ¥, the type, and the backend's
        // CreateTime with its T turned into a space.
        assertEquals("某某物流有限公司\n¥100.5\n增值税普通发票\n" + sent.getString("CreateTime").replace('T', ' ') + "\n",
                texts(history.findViewById(R.id.my_listview)));
        assertEquals("", texts(history.findViewById(R.id.no_data)));
        // Both screens are closed and a fresh form is opened, so the hint comes from a form
        // created after the invoice: 450.5 - 100.5 = 350.
        history.finish();
        form.finish();
        assertEquals("可开票金额（350）", ((EditText) form().findViewById(R.id.ed_invoice_price)).getHint().toString());
    }

    @Test
    public void specialInvoiceNeedsBothProofPhotos() throws Exception {
        start();
        GetInvoice form = form();
        form.findViewById(R.id.ed_invoice_type).performClick();
        // Position 1 of the type dialog is the special invoice, which shows the proof section that
        // the ordinary type hides.
        tap((ListView) SelfListDialog.getInstance().dlg.findViewById(R.id.dialog_list), 1);
        assertEquals("增值税专用发票", text(form, R.id.ed_invoice_type));
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_org_and_bank).getVisibility());
        fill(form, "某某物流有限公司", "200");
        // With neither photo set, the bank proof is reported first. The organization proof is
        // checked only once the bank proof is present.
        assertEquals("银行开户证明不能为空！", sure(form));
        photo(form, R.id.img_take_photo_bank_prove, true);
        assertEquals("组织结构代码证不能为空！", sure(form));
        photo(form, R.id.img_take_photo_org_prove, false);
        assertEquals(null, sure(form));
        follow(form, GetInvoiceHistory.class);
        JSONObject sent = backend.invoices.invoices.get(0);
        assertEquals("1", sent.getString("InvoiceType"));
        assertEquals(2, backend.files.size());
        for (String key : new String[]{"OrgCodeUrl", "BankAccountUrl"})
            assertTrue(backend.files.containsKey(sent.getString(key).replaceFirst(".*/", "")));
    }

    @Test
    public void emptyFieldsAndAmountsAboveWhatIsLeftAreRefused() throws Exception {
        start();
        GetInvoice form = form();
        // Each step gives the toast expected now and the field and text typed to get past it. The
        // checks therefore run in this order: name, mobile, an 11-digit mobile (the 10-digit
        // number is refused), address. City, header and amount follow.
        Object[][] steps = {{"请输入联系人姓名", R.id.ed_name, "王五"}, {"请输入联系人手机号", R.id.ed_mobile, "1390000000"},
                {"请输入11位手机号", R.id.ed_mobile, "13900000003"}, {"请输入详细地址", R.id.ed_details_address, "文三路1号"}};
        for (Object[] step : steps) {
            assertEquals(step[0], sure(form));
            type(form, (Integer) step[1], (String) step[2]);
        }
        assertEquals("请选择城市", sure(form));
        fill(form, "", "");
        assertEquals("请填写发票开头", sure(form));
        type(form, R.id.ed_invoice_header, "某某物流有限公司");
        assertEquals("请输入开票金额", sure(form));
        // A lone dot gets the same message as an empty amount.
        type(form, R.id.ed_invoice_price, ".");
        assertEquals("请输入开票金额", sure(form));
        // 450.51 is 0.01 over the 450.5 left and is refused, while 400 fits.
        type(form, R.id.ed_invoice_price, "450.51");
        assertEquals("发票金额不能大于可开票金额", sure(form));
        type(form, R.id.ed_invoice_price, "400");
        assertEquals(null, sure(form));
        // the form still holds the first amount left; the replacement refuses what is no longer left
        type(form, R.id.ed_invoice_price, "100");
        // The backend has 450.5 - 400 = 50.5 left, so 100 is refused even though the form's hint
        // still shows 450.5. The count confirms that no second invoice was stored.
        assertEquals("发票金额不能大于可开票金额", sure(form));
        assertEquals(1, backend.invoices.invoices.size());
    }

    @Test
    public void tapInTheHistoryShowsThatInvoice() throws Exception {
        start();
        GetInvoice form = form();
        fill(form, "甲公司", "100");
        sure(form);
        // The second submission changes only the header and contact name; every other field keeps
        // its first value.
        type(form, R.id.ed_invoice_header, "乙公司");
        type(form, R.id.ed_name, "赵六");
        sure(form);
        // Each accepted submission starts a history screen. Popping the first start leaves the one
        // from the second submission to be followed.
        shadowOf(form).getNextStartedActivity();
        GetInvoiceHistory history = follow(form, GetInvoiceHistory.class);
        ListView list = history.findViewById(R.id.my_listview);
        // Both invoices are listed. Position 1 holds the first one sent, so the newest comes
        // first.
        assertEquals(2, list.getAdapter().getCount());
        tap(list, 1);
        GetInvoiceDetails details = follow(history, GetInvoiceDetails.class);
        String time = backend.invoices.invoices.get(0).getString("CreateTime").replace('T', ' ');
        // Courier, tracking number and courier payment show only their labels.
        assertEquals("发票详情\n快递公司\n快递单号\n快递付款方式\n申请时间\n" + time + "\n发票抬头\n甲公司\n发票内容\n增值税普通发票\n"
                + "发票金额\n¥100\n发票号码\n收件人\n王五\n手机号\n13900000003\n详细地址\n文三路1号\n", texts(details.getWindow().getDecorView()));
    }
}
