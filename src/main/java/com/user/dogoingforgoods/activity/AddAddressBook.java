/*
 * Screen for adding or editing a saved address on the send or the receive side; the isSend and
 * isEdit intent extras choose the title, the endpoint and whether fields are pre-filled. Fields
 * are filled by typing, by a city picked in SelectCity, or by a phone contact picked from the
 * system contacts list, and both pickers report back through onActivityResult. Edit mode reads the
 * static editAdd, which the caller sets before starting this screen. Saving validates the form,
 * posts it, and on success returns RESULT_OK and closes.
 */
package com.user.dogoingforgoods.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.constant.ConstantUtil;
import com.user.dogoingforgoods.entity.AddressBookEntity;
import com.user.dogoingforgoods.internet.VolleyHelper;
import com.user.dogoingforgoods.internet.VolleyListener;
import com.user.dogoingforgoods.jpush.ExampleUtil;

import java.util.HashMap;

/**
 * 添加联系人
 * 
 */
public class AddAddressBook extends BaseActivity {
	public static final String TAG = "AddAddressBook";
	private EditText nameEd, mobileEd, detailsAddressEd;
	private TextView selectCityEd;
	private LinearLayout selectConstantLl;
	private Button saveBtn;
	private ImageView toggleBtnImg;
	/**
	 * Form values read from the fields at save time; cityCode is set only by the city picker or by
	 * edit pre-fill, so a new address cannot pass validation until a city is chosen.
	 */
	private String name,mobileNum,cityCode,detailsAdd,isDefault;
	public static final int SELECT_CITY_CODE=0;
	public static final int SELECT_CONSTANT_CODE=1;
	private boolean isSend=false,isEdit=false;
	/**
	 * Static handoff from the list screen. Edit mode reads it both in init and in sendDate, so it
	 * must be set before this activity starts with isEdit true.
	 */
	public static AddressBookEntity editAdd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isSend=getIntent().getBooleanExtra("isSend", false);
		isEdit=getIntent().getBooleanExtra("isEdit", false);
		if(isSend){
			baseInit(R.layout.activity_add_address_book,
					getString(R.string.add_send_address_book));
		}else{
			baseInit(R.layout.activity_add_address_book,
					getString(R.string.add_get_address_book));
		}
		init();
	}

	private void init() {
		mobileEd=(EditText)findViewById(R.id.ed_mobile);
		nameEd=(EditText)findViewById(R.id.ed_name);
		detailsAddressEd=(EditText)findViewById(R.id.ed_details_address);
		selectCityEd=(TextView)findViewById(R.id.ed_select_city);
		saveBtn=(Button)findViewById(R.id.btn_save);
		toggleBtnImg=(ImageView)findViewById(R.id.img_toggle_btn);
		selectConstantLl=(LinearLayout)findViewById(R.id.ll_select_constant);
		
		// A new address starts marked as default; in edit mode this is overridden below with the
		// stored IsDefault.
		toggleBtnImg.setSelected(true);
		saveBtn.setOnClickListener(saveClick);
		selectCityEd.setOnClickListener(selectCityClick);
		toggleBtnImg.setOnClickListener(toggleBtnClick);
		selectConstantLl.setOnClickListener(selectClick);
		
		if(isEdit){
			mobileEd.setText(ExampleUtil.EmptyStringFormat(editAdd.ConsigneeMobile));
			nameEd.setText(ExampleUtil.EmptyStringFormat(editAdd.Consignee));
			cityCode=editAdd.ConsigneeRegion;
			selectCityEd.setText(ExampleUtil.EmptyStringFormat(editAdd.ConsigneeRegionShow));
			detailsAddressEd.setText(ExampleUtil.EmptyStringFormat(editAdd.ConsigneeAddress));
			toggleBtnImg.setSelected(editAdd.IsDefault);
		}
	}
	
	/**
	 * 保存按钮的点击监听
	 */
	View.OnClickListener saveClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Values are trimmed, so input that is only spaces counts as empty.
			name=nameEd.getText().toString().trim();
			mobileNum=mobileEd.getText().toString().trim();
			detailsAdd=detailsAddressEd.getText().toString().trim();
			
			// Checks run in order and the first failure shows its toast. For example, name "Li"
			// with mobile "1380013800" (10 characters) stops at the 11-character check. Only the
			// length is checked, not whether it is all digits.
			if(ExampleUtil.isEmpty(name)){
				Toast.makeText(AddAddressBook.this, "请输入联系人姓名", Toast.LENGTH_LONG).show();
			}else if(ExampleUtil.isEmpty(mobileNum)){
				Toast.makeText(AddAddressBook.this, "请输入联系人手机号", Toast.LENGTH_LONG).show();
			}else if(mobileNum.length()!=11){
				Toast.makeText(AddAddressBook.this, "请输入11位手机号", Toast.LENGTH_LONG).show();
			}else if(ExampleUtil.isEmpty(detailsAdd)){
				Toast.makeText(AddAddressBook.this, "请输入详细地址", Toast.LENGTH_LONG).show();
			}else if(ExampleUtil.isEmpty(cityCode)){
				Toast.makeText(AddAddressBook.this, "请选择城市", Toast.LENGTH_LONG).show();
			}else{
				// The toggle's selected state becomes the string "1" or "0" sent as IsDefault.
				if(toggleBtnImg.isSelected()){
					isDefault="1";
				}else{
					isDefault="0";
				}
				sendDate();
			}
		}

	};
	
	/**
	 * 选择城市的点击监听
	 */
	View.OnClickListener selectCityClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The result arrives in onActivityResult under SELECT_CITY_CODE with the RegionCode
			// and address extras.
			startActivityForResult(new Intent(AddAddressBook.this,SelectCity.class), SELECT_CITY_CODE);
		}
	};
	
	/**
	 * 选择联系人的点击监听
	 */
	View.OnClickListener selectClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivityForResult(new Intent(Intent.ACTION_PICK, 
					ContactsContract.Contacts.CONTENT_URI), SELECT_CONSTANT_CODE);
		}
	};
	
	/**
	 * 默认地址按钮的点击监听
	 */
	View.OnClickListener toggleBtnClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Selected state is the only record of the default flag; it is read at save time.
			if(toggleBtnImg.isSelected()){
				toggleBtnImg.setSelected(false);
			}else{
				toggleBtnImg.setSelected(true);
			}
		}
	};
	
	/**
	 * 添加或者编辑地址信息
	 */
	private void sendDate(){
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("Consignee", name);
		map.put("ConsigneeMobile", mobileNum);
		map.put("ConsigneeRegion", cityCode);
		map.put("ConsigneeAddress", detailsAdd);
		map.put("IsDefault", isDefault);
		if(isEdit){
			// Id is added only when editing; a new address is sent without it.
			map.put("Id", editAdd.Id);
		}
		String url;
		// isSend picks the endpoint, matching the title chosen in onCreate.
		if(isSend){
			url=ConstantUtil.ADD_SEND_ADDRESS;
		}else{
			url=ConstantUtil.ADD_RECIVER_ADDRESS;
		}
		VolleyHelper.postWithCircle(TAG, url, map, new VolleyListener(this) {
			
			@Override
			public void success(String msg, String obj) {
				// RESULT_OK tells the launching list screen to reload.
				setResult(RESULT_OK);
				finish();
			}
			
			@Override
			public void error(String error) {
				Toast.makeText(AddAddressBook.this, error, Toast.LENGTH_LONG).show();
			}
		}, true);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// RegionCode is kept for sending, while the address text is only displayed.
		if(requestCode==SELECT_CITY_CODE&&resultCode==RESULT_OK){
			cityCode=data.getStringExtra("RegionCode");
			selectCityEd.setText(data.getStringExtra("address"));
			
		}else if(requestCode==SELECT_CONSTANT_CODE&&resultCode==RESULT_OK){
			ContentResolver reContentResolverol = getContentResolver();  
			Uri contactData = data.getData();  
			// managedQuery ties the cursor to the activity's lifecycle. moveToFirst is assumed to
			// succeed, so the picked contact row must exist.
			Cursor cursor = managedQuery(contactData, null, null, null, null);  
			cursor.moveToFirst();  
			name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));  
			String contactId = cursor.getString(cursor  
			.getColumnIndex(ContactsContract.Contacts._ID));  

			// Phone rows are filtered by the contact's id. The loop keeps overwriting mobileNum,
			// so a contact with several numbers yields the last one returned; with none, mobileNum
			// keeps its previous value.
			Cursor phone = reContentResolverol.query(  
			ContactsContract.CommonDataKinds.Phone.CONTENT_URI,  
			null,  
			ContactsContract.CommonDataKinds.Phone.CONTACT_ID+" = "+ contactId,  
			null, null);  
			while (phone.moveToNext()) {  
				mobileNum=phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)); 
			}  
			phone.close();
			// Results go into the editable fields, and the save click re-reads them, so the user
			// can still correct a picked name or number.
			nameEd.setText(name);
			mobileEd.setText(mobileNum);
		}
	}
}
