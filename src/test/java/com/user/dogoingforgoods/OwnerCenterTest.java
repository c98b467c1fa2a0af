package com.user.dogoingforgoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.user.dogoingforgoods.activity.AddAddressBook;
import com.user.dogoingforgoods.activity.AddressBook;
import com.user.dogoingforgoods.activity.HomePage;
import com.user.dogoingforgoods.activity.SelectCity;
import com.user.dogoingforgoods.activity.Welcome;
import com.user.dogoingforgoods.views.SelfDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** The user-centre jobs, run from the app's start against the replacement. */
public class OwnerCenterTest extends AppCase {
    private JSONObject user;

    /** Logged in, the app started and the given tab of HomePage shown. */
    private HomePage home(int tab) throws Exception {
        user = loggedIn("13800000001", "secret1");
        Welcome welcome = launch(Welcome.class, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        HomePage home = follow(welcome, HomePage.class);
        home.findViewById(tab).performClick();
        settle();
        return home;
    }

    /** Hands the result that a finished screen set back to the screen that asked for it. */
    private static void answer(Activity caller, Intent asked, Activity callee) throws Exception {
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(asked, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        settle();
    }

    private static void tap(ListView list, int position) throws Exception {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Picks 浙江省 / the city / the district in SelectCity's three lists. */
    private static void pickCity(AddAddressBook form, int city, int area) throws Exception {
        form.findViewById(R.id.ed_select_city).performClick();
        Intent asked = opened(form, SelectCity.class);
        SelectCity pick = launch(SelectCity.class, asked);
        tap((ListView) pick.findViewById(R.id.list_province), 0);
        tap((ListView) pick.findViewById(R.id.list_city), city);
        tap((ListView) pick.findViewById(R.id.list_area), area);
        answer(form, asked, pick);
    }

    private void addressBook(boolean send) throws Exception {
        HomePage home = home(R.id.rl_user_center);
        home.findViewById(send ? R.id.rl_sender_address : R.id.rl_recipient_address).performClick();
        AddressBook book = follow(home, AddressBook.class);
        assertEquals(home.getString(send ? R.string.send_address_book : R.string.get_address_book),
                ((TextView) book.findViewById(R.id.text_title)).getText().toString());
        ListView list = book.findViewById(R.id.my_listview);

        book.findViewById(R.id.ll_right).performClick();
        Intent asked = opened(book, AddAddressBook.class);
        AddAddressBook form = launch(AddAddressBook.class, asked);
        type(form, R.id.ed_name, "张三");
        type(form, R.id.ed_mobile, "1390000000");
        type(form, R.id.ed_details_address, "文三路1号");
        form.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入11位手机号", ShadowToast.getTextOfLatestToast());
        type(form, R.id.ed_mobile, "13900000001");
        form.findViewById(R.id.btn_save).performClick();
        assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
        pickCity(form, 0, 1);
        assertEquals("浙江省杭州市西湖区", ((TextView) form.findViewById(R.id.ed_select_city)).getText().toString());
        form.findViewById(R.id.btn_save).performClick();
        settle();
        answer(book, asked, form);

        book.findViewById(R.id.ll_right).performClick();
        asked = opened(book, AddAddressBook.class);
        form = launch(AddAddressBook.class, asked);
        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        shadowOf(form.getContentResolver()).setCursor(contact, rows(new String[]{ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts._ID}, "李四", "7"));
        shadowOf(form.getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                rows(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, "13700000002"));
        form.findViewById(R.id.ll_select_constant).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        assertEquals("13700000002", ((TextView) form.findViewById(R.id.ed_mobile)).getText().toString());
        type(form, R.id.ed_details_address, "南京路2号");
        form.findViewById(R.id.img_toggle_btn).performClick();
        pickCity(form, 1, 0);
        form.findViewById(R.id.btn_save).performClick();
        settle();
        answer(book, asked, form);
        assertEquals("张三\n13900000001\n默认\n浙江省杭州市西湖区文三路1号\n李四\n13700000002\n浙江省宁波市海曙区南京路2号\n", texts(list));

        tap(list, 1);
        asked = opened(book, AddAddressBook.class);
        form = launch(AddAddressBook.class, asked);
        assertEquals("李四", ((TextView) form.findViewById(R.id.ed_name)).getText().toString());
        type(form, R.id.ed_details_address, "南京路3号");
        form.findViewById(R.id.btn_save).performClick();
        settle();
        answer(book, asked, form);

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        SelfDialog.getInstance().dlg.findViewById(R.id.dialog_ok).performClick();
        settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("李四\n13700000002\n浙江省宁波市海曙区南京路3号\n", texts(list));
        assertEquals(1, (send ? backend.ownerCenter.shippers : backend.ownerCenter.consignees).size());
        assertEquals(0, (send ? backend.ownerCenter.consignees : backend.ownerCenter.shippers).size());
    }

    private static RoboCursor rows(String[] columns, Object... row) {
        RoboCursor c = new RoboCursor();
        c.setColumnNames(Arrays.asList(columns));
        c.setResults(new Object[][]{row});
        return c;
    }

    @Test
    public void senderAddressBook() throws Exception {
        addressBook(true);
    }

    @Test
    public void receiverAddressBook() throws Exception {
        addressBook(false);
    }
}
