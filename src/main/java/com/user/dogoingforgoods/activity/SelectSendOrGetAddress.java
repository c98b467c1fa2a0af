/*
 * Lets the user pick a sender (send) or receiver address, depending on the boolean "isSend" intent
 * extra. On creation it loads the saved addresses from the server into the list, and tapping one
 * returns its fields to the caller. The user can instead type a name and phone, or fill them from
 * a device contact, pick a city through SelectCity, and submit. Once the server accepts the new
 * address, the entered values are returned. Both exits set the same result extras and then finish,
 * and the name, mobileNum, cityCode and cityName fields are shared by the form, the pickers and
 * the submit callback.
 */
package com.user.dogoingforgoods.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.adapter.AddressBookAdapter;
import com.user.dogoingforgoods.constant.ConstantUtil;
import com.user.dogoingforgoods.entity.AddressBookEntity;
import com.user.dogoingforgoods.internet.VolleyHelper;
import com.user.dogoingforgoods.internet.VolleyListener;
import com.user.dogoingforgoods.jpush.ExampleUtil;
import com.user.dogoingforgoods.views.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择发货或者收货地址Activity
 */
public class SelectSendOrGetAddress extends BaseActivity {

    private EditText nameEd;
    private EditText mobileNumEd;
    private TextView selectCityEd;
    private EditText addressEd;
    private LinearLayout oldAddressLl;
    private LinearLayout selectConstantLl;
    /**
     * These two values are the request codes for the city and contact pickers. They are also
     * reused as the "code" result extra: 0 marks a send address and 1 a receive address.
     */
    public static final int SELECT_CITY_CODE = 0;
    public static final int SELECT_CONSTANT_CODE = 1;
    private String mobileNum;
    private String cityName;
    /**
     * Only the city picker result sets this field, and sure() refuses to submit while it is empty.
     */
    private String cityCode;
    private String detailsAdd;
    private String name;
    private String isDefault;
    /**
     * Read once in onCreate. It selects the title, the list URL, the submit URL and the returned
     * "code" value.
     */
    private boolean isSend=false;
    public final static String SEND_ADDRESS_TAG = "SendAddressBook";
    public final static String GET_ADDRESS_TAG = "GetAddressBook";
    AddressBookAdapter adapter;
    List<AddressBookEntity> list;
    MyListView lv;
    /**
     * Result extra keys, spelled exactly as they stand. Callers must read the results through
     * these constants.
     */
    public static final String REGION = "regoin";
    public static final String ADDRESS = "address";
    public static final String MOBIE_NUM = "mobile_num";
    public static final String NAME = "name";
    public static final String REGION_CODE = "regoin_code";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before baseInit, because the screen title depends on it.
        isSend=getIntent().getBooleanExtra("isSend",false);
        if (isSend){
            baseInit(R.layout.activity_send_or_get_address, getString(R.string.send_address));
        }else{
            baseInit(R.layout.activity_send_or_get_address, getString(R.string.get_address));
        }
        init();
    }

    private void init() {
        nameEd = (EditText) findViewById(R.id.ed_name);
        mobileNumEd = (EditText) findViewById(R.id.ed_mobile);
        selectCityEd = (TextView) findViewById(R.id.ed_select_city);
        addressEd = (EditText) findViewById(R.id.ed_details_add);
        selectCityEd.setOnClickListener(selectCityClick);
        oldAddressLl = (LinearLayout) findViewById(R.id.ll_list_content);
        selectConstantLl = (LinearLayout) findViewById(R.id.ll_select_constant);
        selectConstantLl.setOnClickListener(selectClick);
        lv = (MyListView) findViewById(R.id.my_listview);
        lv.setOnItemClickListener(itemClickListener);
        // Runs last in init, after lv is assigned, because the success callback sets the adapter
        // on lv.
        getDate();
    }

    /**
     * Checks fields in a fixed order and shows only the first failing message. For example, a name
     * with mobile "1380000" (7 characters) stops at the 11-digit message. The city is checked
     * last, even though it is chosen through a separate screen.
     */
    public void sure(View v) {
        name = nameEd.getText().toString().trim();
        mobileNum = mobileNumEd.getText().toString().trim();
        detailsAdd = addressEd.getText().toString().trim();
        if (ExampleUtil.isEmpty(name)) {
            Toast.makeText(this, "请输入联系人姓名", Toast.LENGTH_LONG).show();
        } else if (ExampleUtil.isEmpty(mobileNum)) {
            Toast.makeText(this, "请输入联系人手机号", Toast.LENGTH_LONG).show();
        } else if (mobileNum.length() != 11) {
            Toast.makeText(this, "请输入11位手机号", Toast.LENGTH_LONG).show();
        } else if (ExampleUtil.isEmpty(detailsAdd)) {
            Toast.makeText(this, "请输入详细地址", Toast.LENGTH_LONG).show();
        } else if (ExampleUtil.isEmpty(cityCode)) {
            Toast.makeText(this, "请选择城市", Toast.LENGTH_LONG).show();
        } else {
            isDefault = "1";
            sendDate();
        }
    }

    private void sendDate() {
        HashMap<String, String> map = new HashMap<>();
        map.put("Consignee", name);
        map.put("ConsigneeMobile", mobileNum);
        map.put("ConsigneeRegion", cityCode);
        map.put("ConsigneeAddress", detailsAdd);
        map.put("IsDefault", "true");
        String url;
        if (isSend){
            url=ConstantUtil.ADD_SEND_ADDRESS;
        }else{
            url =ConstantUtil.ADD_RECIVER_ADDRESS;
        }
        // The request uses SEND_ADDRESS_TAG for both address kinds. On success it returns the
        // values the user entered, not data parsed from the server reply.
        VolleyHelper.postWithCircle(SEND_ADDRESS_TAG, url, map, new VolleyListener(this) {
            @Override
            public void success(String msg, String obj) {
                Intent intent = new Intent();
                intent.putExtra(ADDRESS, detailsAdd);
                // cityName is the display text from SelectCity, while cityCode below is the region
                // code that was sent to the server.
                intent.putExtra(REGION, cityName);
                intent.putExtra(MOBIE_NUM, mobileNum);
                intent.putExtra(REGION_CODE, cityCode);
                intent.putExtra(NAME, name);
                if (isSend){
                    intent.putExtra("code", SELECT_CITY_CODE);
                }else{
                    intent.putExtra("code", SELECT_CONSTANT_CODE);
                }

                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void error(String error) {
                Toast.makeText(SelectSendOrGetAddress.this, error, Toast.LENGTH_LONG).show();
            }
        }, true);
    }

    private void getDate() {
        String url;
         if (isSend){
             url=ConstantUtil.GET_SEND_ADDRESS;
         }else {
             url = ConstantUtil.GET_RECIVER_ADDRESS;
         }
        Log.d("dogoing", url);
        // On success the list is replaced with the parsed entries and a new adapter is built on
        // it. itemClickListener indexes this same list, so the two must stay in step.
        VolleyHelper.getWithCircle(GET_ADDRESS_TAG, url, new VolleyListener(this) {
            @Override
            public void success(String msg, String obj) {
                list = new ArrayList<>();
                list = AddressBookEntity.StringToList(obj, list);
                adapter = new AddressBookAdapter(list, SelectSendOrGetAddress.this);
                lv.setAdapter(adapter);
            }

            @Override
            public void error(String error) {
                Toast.makeText(SelectSendOrGetAddress.this, error, Toast.LENGTH_LONG).show();
            }
        }, true);
    }

    View.OnClickListener selectClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the system contact picker. Its result comes back in onActivityResult under
            // SELECT_CONSTANT_CODE.
            startActivityForResult(new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI), SELECT_CONSTANT_CODE);
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            // Each entry supplies both a display region (ConsigneeRegionShow) and a region code
            // (ConsigneeRegion). This mirrors cityName and cityCode in sendDate, so callers get
            // the same extras from either path.
            intent.putExtra(REGION, list.get(position).ConsigneeRegionShow);
            intent.putExtra(REGION_CODE, list.get(position).ConsigneeRegion);
            intent.putExtra(ADDRESS, list.get(position).ConsigneeAddress);
            intent.putExtra(MOBIE_NUM, list.get(position).ConsigneeMobile);
            intent.putExtra(NAME, list.get(position).Consignee);
            if (isSend){
                intent.putExtra("code", SELECT_CITY_CODE);
            }else{
                intent.putExtra("code", SELECT_CONSTANT_CODE);
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    View.OnClickListener selectCityClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens SelectCity, which is read back through its "RegionCode" and "address" extras.
            startActivityForResult(new Intent(SelectSendOrGetAddress.this,
                            SelectCity.class),
                    SELECT_CITY_CODE);
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Requiring RESULT_OK means a cancelled picker leaves the current fields untouched.
        if (requestCode == SELECT_CITY_CODE && resultCode == RESULT_OK) {
            cityCode = data.getStringExtra("RegionCode");
            selectCityEd.setText(data.getStringExtra("address"));
            cityName= data.getStringExtra("address");
        } else if (requestCode == SELECT_CONSTANT_CODE && resultCode == RESULT_OK) {

            ContentResolver reContentResolverol = getContentResolver();
            Uri contactData = data.getData();
            @SuppressWarnings("deprecation")
            Cursor cursor = managedQuery(contactData, null, null, null, null);
            // Only the first row of the picked contact URI is read, for its display name and _ID.
            cursor.moveToFirst();
            name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            String contactId = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts._ID));
            // Looks up every phone row whose CONTACT_ID matches the picked contact's _ID.
            Cursor phone = reContentResolverol.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[]{contactId}, null);
            // Each row overwrites mobileNum, so the contact's last listed number wins. With no
            // phone rows, mobileNum keeps whatever it held before.
            while (phone.moveToNext()) {
                mobileNum = phone.getString(phone
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            }
            phone.close();
            // This only fills the inputs. sure() reads them again, so the user can still edit the
            // contact's name or number before submitting.
            nameEd.setText(name);
            mobileNumEd.setText(mobileNum);
        }
    }
}
