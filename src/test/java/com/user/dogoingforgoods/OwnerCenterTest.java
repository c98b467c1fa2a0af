/*
 * Exercises the user-centre screens reached from HomePage against the backend. These are both
 * address books, owner verification through reject and approve reviews, feedback, an update check
 * whose download fails, the discover pages, and the message centre's paging and unread tip.
 * @Before logs in a fresh user for each test. Screens are reached by taking the intent the
 * previous screen started (follow, opened) and launching it. Each test checks both rendered text
 * and the backend's stored records.
 */
package com.user.dogoingforgoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.user.dogoingforgoods.activity.AddAddressBook;
import com.user.dogoingforgoods.activity.AddressBook;
import com.user.dogoingforgoods.activity.DetailWebView;
import com.user.dogoingforgoods.activity.FeedBack;
import com.user.dogoingforgoods.activity.HomePage;
import com.user.dogoingforgoods.activity.MessageCenter;
import com.user.dogoingforgoods.activity.OrderQuery;
import com.user.dogoingforgoods.activity.RealNameAuth;
import com.user.dogoingforgoods.constant.ResultCode;
import com.user.dogoingforgoods.entity.PushEntity;
import com.user.dogoingforgoods.utils.PreferencesUtil;
import com.user.dogoingforgoods.views.SelfDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The user-centre jobs, run from the app's start against the replacement. */
public class OwnerCenterTest extends AppCase {
    /**
     * The logged-in user's record; its Id is compared with what the backend stores, and it is
     * passed to the review calls.
     */
    private JSONObject user;

    @Before
    public void logIn() throws Exception {
        user = loggedIn("13800000001", "secret1");
    }

    /**
     * One routine covers both books. send picks the entry row, the expected title, and which
     * backend list must end up holding the single remaining entry.
     */
    private void addressBook(boolean send) throws Exception {
        HomePage home = home(R.id.rl_user_center);
        home.findViewById(send ? R.id.rl_sender_address : R.id.rl_recipient_address).performClick();
        AddressBook book = follow(home, AddressBook.class);
        assertEquals(home.getString(send ? R.string.send_address_book : R.string.get_address_book),
                text(book, R.id.text_title));
        ListView list = book.findViewById(R.id.my_listview);

        book.findViewById(R.id.ll_right).performClick();
        Intent asked = opened(book, AddAddressBook.class);
        AddAddressBook form = launch(AddAddressBook.class, asked);
        type(form, R.id.ed_name, "张三");
        // The 10-digit mobile is refused before the missing city is reported, so validation
        // reaches the city only after the mobile passes.
        type(form, R.id.ed_mobile, "1390000000");
        type(form, R.id.ed_details_address, "文三路1号");
        form.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入11位手机号", ShadowToast.getTextOfLatestToast());
        type(form, R.id.ed_mobile, "13900000001");
        form.findViewById(R.id.btn_save).performClick();
        assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
        pickCity(form, 0, 1);
        // City pick (0, 1) renders as 浙江省杭州市西湖区, the same region that OffersTest sends as 330106.
        assertEquals("浙江省杭州市西湖区", text(form, R.id.ed_select_city));
        form.findViewById(R.id.btn_save).performClick();
        settle();
        answer(book, asked, form);

        book.findViewById(R.id.ll_right).performClick();
        asked = opened(book, AddAddressBook.class);
        form = launch(AddAddressBook.class, asked);
        pickContact(form, "李四", "13700000002");
        assertEquals("13700000002", text(form, R.id.ed_mobile));
        type(form, R.id.ed_details_address, "南京路2号");
        form.findViewById(R.id.img_toggle_btn).performClick();
        pickCity(form, 1, 0);
        form.findViewById(R.id.btn_save).performClick();
        settle();
        answer(book, asked, form);
        // Rows are joined with newlines. Only the first entry shows the 默认 marker.
        assertEquals("张三\n13900000001\n默认\n浙江省杭州市西湖区文三路1号\n李四\n13700000002\n浙江省宁波市海曙区南京路2号\n", texts(list));

        // Tapping a row opens the same form prefilled, and saving it edits that entry instead of
        // adding a new one. The list still ends with one entry showing 南京路3号.
        tap(list, 1);
        asked = opened(book, AddAddressBook.class);
        form = launch(AddAddressBook.class, asked);
        assertEquals("李四", text(form, R.id.ed_name));
        type(form, R.id.ed_details_address, "南京路3号");
        form.findViewById(R.id.btn_save).performClick();
        settle();
        answer(book, asked, form);

        // A long-click on row 0 asks for confirmation before deleting. Afterwards exactly one
        // entry remains, in the backend list matching send, and the other list stays empty, which
        // shows each book writes only its own list.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        SelfDialog.getInstance().dlg.findViewById(R.id.dialog_ok).performClick();
        settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("李四\n13700000002\n浙江省宁波市海曙区南京路3号\n", texts(list));
        assertEquals(1, (send ? backend.ownerCenter.shippers : backend.ownerCenter.consignees).size());
        assertEquals(0, (send ? backend.ownerCenter.consignees : backend.ownerCenter.shippers).size());
    }

    @Test
    public void senderAddressBook() throws Exception {
        addressBook(true);
    }

    @Test
    public void receiverAddressBook() throws Exception {
        addressBook(false);
    }

    /** Opens RealNameAuth from UserCenter. */
    private RealNameAuth verification(HomePage home) throws Exception {
        home.findViewById(R.id.rl_real_name_auther).performClick();
        return follow(home, RealNameAuth.class);
    }

    @Test
    public void ownerVerification() throws Exception {
        HomePage home = home(R.id.rl_user_center);
        RealNameAuth auth = verification(home);
        // Submission is checked in a fixed order: real name, then ID number (17 characters are
        // refused and 18 ending in X pass), then the photo.
        assertEquals("未认证", text(auth, R.id.tv_authe_status));
        auth.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        type(auth, R.id.ed_real_name, "王小明");
        type(auth, R.id.ed_id_number, "33010619900101123");
        auth.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        type(auth, R.id.ed_id_number, "33010619900101123X");
        auth.findViewById(R.id.btn_submit).performClick();
        assertEquals("请拍摄手持身份证照片", ShadowToast.getTextOfLatestToast());
        photo(auth, R.id.img_take_photo, true);
        auth.findViewById(R.id.btn_submit).performClick();
        settle();
        // A pending submission hides the submit button and stores the ID number and photo URL,
        // with one file uploaded.
        assertEquals("待审核", text(auth, R.id.tv_authe_status));
        assertEquals(View.GONE, auth.findViewById(R.id.btn_submit).getVisibility());
        JSONObject record = backend.ownerCenter.owners.get(user.getString("Id"));
        String photoUrl = record.getString("AuthenticationUrl");
        assertEquals("33010619900101123X", record.getString("UserIdCard"));
        assertEquals(1, backend.files.size());

        // A rejection with a reason shows the reason on reopening. Resubmitting with only a
        // changed name keeps the earlier photo URL and uploads nothing.
        backend.ownerCenter.review(user, false, "照片不清晰");
        auth = verification(home);
        assertEquals("审核未通过：照片不清晰", text(auth, R.id.tv_authe_status));
        type(auth, R.id.ed_real_name, "王晓明");
        auth.findViewById(R.id.btn_submit).performClick();
        settle();
        assertEquals("待审核", text(auth, R.id.tv_authe_status));
        assertEquals(photoUrl, record.getString("AuthenticationUrl"));
        // Retaking the photo after btn_right makes the next submit upload a second file.
        auth.findViewById(R.id.btn_right).performClick();
        photo(auth, R.id.img_take_photo, false);
        auth.findViewById(R.id.btn_submit).performClick();
        settle();
        assertEquals(2, backend.files.size());

        // Once approved, the stored name is shown and the name field is disabled.
        backend.ownerCenter.review(user, true, null);
        auth = verification(home);
        assertEquals("已认证", text(auth, R.id.tv_authe_status));
        assertEquals("王晓明", text(auth, R.id.ed_real_name));
        assertTrue(!auth.findViewById(R.id.ed_real_name).isEnabled());
    }

    @Test
    public void feedBack() throws Exception {
        HomePage home = home(R.id.rl_user_center);
        home.findViewById(R.id.rl_feed_back).performClick();
        FeedBack form = follow(home, FeedBack.class);
        type(form, R.id.ed_mobile, "13800000001");
        tap(form, form.getString(R.string.commit));
        // A missing feedback text is refused. A successful submit finishes the screen and stores
        // the content, contact and user Id.
        assertEquals("请输入反馈意见", ShadowToast.getTextOfLatestToast());
        type(form, R.id.ed_content, "希望增加冷链车型");
        tap(form, form.getString(R.string.commit));
        assertEquals("意见提交成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        JSONObject sent = backend.ownerCenter.suggestions.get(0);
        assertEquals("希望增加冷链车型|13800000001|" + user.getString("Id"),
                sent.getString("Content") + "|" + sent.getString("Contact") + "|" + sent.getString("UserId"));
    }

    @Test
    public void checkForUpdates() throws Exception {
        HomePage home = home(R.id.rl_user_center);
        home.findViewById(R.id.rl_check_update).performClick();
        settle();
        // With no newer version on the backend, the check only shows a toast.
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

        backend.ownerCenter.appVersion.put("Version", "1.0.1").put("Log", "修复若干问题")
                .put("DownloadUrl", "http://127.0.0.1:889/download/dogoingforgoods.apk");
        // External storage is reported as mounted so the download proceeds once the update dialog
        // is confirmed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        home.findViewById(R.id.rl_check_update).performClick();
        settle();
        assertEquals("修复若干问题", ((TextView) SelfDialog.getInstance().dlg.findViewById(R.id.dialog_message)).getText().toString());
        SelfDialog.getInstance().dlg.findViewById(R.id.dialog_ok).performClick();
        // Waits up to 10 s of real time, idling the main looper, for the download-failure toast.
        for (long end = System.currentTimeMillis() + 10000; !"下载新版本失败".equals(ShadowToast.getTextOfLatestToast()); Thread.sleep(20)) {
            assertTrue("the download did not end", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After the failed download, no activity is started and the dialog is closed.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void discoverPages() throws Exception {
        HomePage home = home(R.id.rl_discover);
        home.findViewById(R.id.ll_price_aging).performClick();
        // Price aging has no screen yet and answers with a toast.
        assertEquals("功能正在赶来的路上...", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.ll_waybill_query).performClick();
        opened(home, OrderQuery.class);
        for (int row : new int[]{R.id.ll_transport_requirement, R.id.ll_product_introduction}) {
            home.findViewById(row).performClick();
            DetailWebView page = follow(home, DetailWebView.class);
            String title = text(page, R.id.text_title);
            String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
            // The page URL is actually fetched, and its <title> must equal the screen's heading,
            // which ties each row to the right document.
            try (InputStream in = new URL(url).openStream()) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>" + title + "</title>"));
            }
        }
    }

    @Test
    public void messageCentre() throws Exception {
        // 25 messages where only the newest is type 17 and linked to order 1001.
        for (int i = 1; i <= 25; i++)
            backend.addMessage(user.getString("Id"), i == 25 ? 17 : 0, i == 25 ? "1001" : null, "通知" + i, "内容" + i);
        HomePage home = home(R.id.rl_main);
        assertEquals(View.VISIBLE, home.findViewById(R.id.tip_view).getVisibility());
        home.findViewById(R.id.ll_right).performClick();
        MessageCenter centre = follow(home, MessageCenter.class);
        PullToRefreshListView view = centre.findViewById(R.id.my_listview);
        ListAdapter rows = ((HeaderViewListAdapter) view.getRefreshableView().getAdapter()).getWrappedAdapter();
        // The first load holds 20 rows with the newest first.
        assertEquals(20, rows.getCount());
        assertEquals("通知25", ((PushEntity) rows.getItem(0)).Title);
        home.findViewById(R.id.rl_discover).performClick();
        settle();
        // Switching tabs while unread messages remain keeps the tip visible.
        assertEquals(View.VISIBLE, home.findViewById(R.id.tip_view).getVisibility());

        pull(view, false);
        // Loading more brings the count to 25 with the oldest last. Once everything has been
        // loaded, returning to the main tab hides the tip.
        assertEquals(25, rows.getCount());
        assertEquals("通知1", ((PushEntity) rows.getItem(24)).Title);
        home.findViewById(R.id.rl_main).performClick();
        settle();
        assertEquals(View.GONE, home.findViewById(R.id.tip_view).getVisibility());

        // Position 1 is the first message, the type 17 one. It opens HomePage with
        // START_FIGHT_CAR_PENDING and finishes the centre.
        tap(view.getRefreshableView(), 1);
        Intent next = opened(centre, HomePage.class);
        assertEquals(ResultCode.START_FIGHT_CAR_PENDING, next.getIntExtra("waht_page", 0));
        assertTrue(centre.isFinishing());
    }

    @Test
    public void messageCentreLoadsAfterFailedRequests() throws Exception {
        for (int i = 1; i <= 25; i++)
            backend.addMessage(user.getString("Id"), 0, null, "通知" + i, "内容" + i);
        String token = PreferencesUtil.getString("token");
        // The lapsed token makes the first load fail. It is restored only after the screen exists.
        PreferencesUtil.putString("token", "lapsed");
        MessageCenter centre = launch(MessageCenter.class, new Intent());
        PullToRefreshListView view = centre.findViewById(R.id.my_listview);
        PreferencesUtil.putString("token", token);
        pull(view, false);
        assertEquals(20, rows(view).size());
        PreferencesUtil.putString("token", "lapsed");
        // A load-more that fails with the lapsed token must not lose or skip a page, so the next
        // successful pull reaches all 25 rows.
        pull(view, true);
        PreferencesUtil.putString("token", token);
        pull(view, false);
        assertEquals(25, rows(view).size());
    }
}
