/*
 * Collects an invoice request (contact name, 11-digit mobile, address, city, invoice header,
 * amount and type) and posts it to the server, opening GetInvoiceHistory on success. init loads
 * the invoice types from the cache key "InvoiceType" or from the server, and always fetches the
 * maximum invoiceable amount into maxPrice. The first type, or the one picked from the dialog,
 * decides whether the bank and organisation photos are shown, required and sent; that happens only
 * when its Value is 1. The isOrg flag is set by the photo click listeners, and setBitmap reads it
 * to decide which slot the captured or gallery image fills.
 */
package com.user.dogoingforgoods.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.application.DoGoingForGoodsApplication;
import com.user.dogoingforgoods.constant.ConstantUtil;
import com.user.dogoingforgoods.entity.InvoiceTypeEntity;
import com.user.dogoingforgoods.internet.VolleyHelper;
import com.user.dogoingforgoods.internet.VolleyListener;
import com.user.dogoingforgoods.jpush.ExampleUtil;
import com.user.dogoingforgoods.takephoto.ActivityPhtotoPop;
import com.user.dogoingforgoods.takephoto.ImageUtil;
import com.user.dogoingforgoods.utils.BitmapUtils;
import com.user.dogoingforgoods.views.SelfListDialog;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetInvoice extends ActivityPhtotoPop {
	private EditText mobileEd, nameEd, detailsAddressEd, invoicePriceEd,
			invoiceTypeEd, invoiceHeaderEd;
	private TextView selectCityEd;
	List<InvoiceTypeEntity> invoiceTypeEntityList;
	private ImageView bankProveImg,orgProveImg;
	private Bitmap bankBitmap = null, orgBitmap = null;
	/**
	 * Set by orgClick or bankClick just before popup, then read by setBitmap. onSelfResult sets it
	 * back to false on any non-OK result, so the next image goes to the bank slot unless org is
	 * tapped again.
	 */
	private boolean isOrg = false;// 是否是图片 默认false 为银行许可证
	/**
	 * True when the selected type's Value is not 1; Sure then skips both photo checks and
	 * addInvoice sends no images. It starts false, so both photos stay required until a type has
	 * been applied.
	 */
	private boolean isNormal = false;
	private String name = null, mobileNum = null, address = null,
			cityCode = null, invoicePrice = null, invoiceHeader = null;
	/**
	 * Default until initInvoiceType applies the Value of the first loaded type.
	 */
	private int invoiceType = 2;
	/**
	 * Stays 0 until getInvoicePrice succeeds, so until then Sure rejects any amount above zero.
	 */
	private double maxPrice = 0;
	private LinearLayout orgAndBankLl;
	
	/**
	 * Request tags passed to VolleyHelper, one per request kind.
	 */
	private static final String SEND_DATA = "send_data",
			GET_INVOICE_TYPE = "get_invoice_type",
			GET_INVOICE_PRICE = "get_invoice_price";
	private static final int RESULT_REQUEST_CODE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_get_invoice, getString(R.string.get_invoice_for_price));
		findview();
		init();
	}

	private void findview() {
		mobileEd = (EditText) findViewById(R.id.ed_mobile);
		nameEd = (EditText) findViewById(R.id.ed_name);
		detailsAddressEd = (EditText) findViewById(R.id.ed_details_address);
		selectCityEd = (TextView) findViewById(R.id.ed_select_city);
		invoicePriceEd = (EditText) findViewById(R.id.ed_invoice_price);
		invoiceTypeEd = (EditText) findViewById(R.id.ed_invoice_type);
		invoiceHeaderEd = (EditText) findViewById(R.id.ed_invoice_header);
		bankProveImg=(ImageView) findViewById(R.id.img_take_photo_bank_prove);
		orgProveImg=(ImageView) findViewById(R.id.img_take_photo_org_prove);
		orgAndBankLl =(LinearLayout)findViewById(R.id.ll_org_and_bank);
	}

	private void init() {
		// Starts empty so typeClick can open the dialog even before the invoice types have loaded.
		voiceTypeList = new ArrayList<String>();
		invoiceTypeEd.setOnClickListener(typeClick);
		selectCityEd.setOnClickListener(selectCityClick);
		orgProveImg.setOnClickListener(orgClick);
		bankProveImg.setOnClickListener(bankClick);
		// The raw type response is cached by getInvoiceType, so the request is only made when
		// nothing has been cached yet.
		if (ExampleUtil.isEmpty(DoGoingForGoodsApplication.acache.getAsString("InvoiceType"))) {
			getInvoiceType();
		} else {
			initInvoiceType(DoGoingForGoodsApplication.acache.getAsString("InvoiceType"));
		}
		
		// Unlike the types, the invoiceable amount is fetched from the server on every launch.
		getInvoicePrice();
	}

	/**
	 * 结果处理
	 */
	@Override
	protected void onSelfResult(int requestCode, int resultCode,
			Intent data) {
		// Only the city request is handled here. Photo results arrive through onCaptureComplete
		// and onGalleryComplete instead.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_CITY_CODE:
				try {
					// Sure checks cityCode, not the displayed text, so the city counts as chosen
					// only once a result has set this value.
					cityCode = data.getStringExtra("RegionCode");
					selectCityEd.setText(data.getStringExtra("address"));
				} catch (Exception e) {
					isOrg = false;
					Log.e("dogoing", e.getMessage(), e);
				}
				break;

			}

		} else {
			try {
				isOrg = false;
			} catch (Exception e) {
				isOrg = false;
				Log.e("dogoing", e.getMessage(), e);
			}
		}

	}


	@Override
	protected void onCaptureComplete(File captureFile) {
		if (captureFile != null) {
			// The image is passed through ImageUtil.getResizedImage with 500, then through
			// BitmapUtils.comp, before it is stored. onGalleryComplete uses the same steps.
			Bitmap bmp = BitmapUtils.comp(ImageUtil.getResizedImage(captureFile
					.getAbsolutePath(), null, 500, true, 0));
			Log.d("dogoing", captureFile.getAbsolutePath());
			setBitmap(bmp);
		}
	}

	@Override
	protected void onGalleryComplete(String path) {
		if (path != null) {
			Bitmap bmp = BitmapUtils.comp(ImageUtil.getResizedImage(path, null, 500,
					true, 0));
			Log.d("dogoing", "-->" + path);
			setBitmap(bmp);
		}
	}

	private void setBitmap(Bitmap bitmap) {
		// Images go to the org slot only while isOrg is true; otherwise they fill the bank slot.
		if (isOrg) {
			orgBitmap = bitmap;
			orgProveImg.setImageBitmap(bitmap);
		}else{
			bankBitmap = bitmap;
			bankProveImg.setImageBitmap(bitmap);
		}
		
	}

	private List<String> voiceTypeList;

	View.OnClickListener typeClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			SelfListDialog.getInstance().show(GetInvoice.this, voiceTypeList,"",voiceTypeItemClick);
		}
	};
	
	AdapterView.OnItemClickListener voiceTypeItemClick = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			SelfListDialog.getInstance().dismiss();
			// This position indexes both lists because initInvoiceType builds voiceTypeList in the
			// same order as invoiceTypeEntityList.
			invoiceType = invoiceTypeEntityList.get(position).Value;
			// The dialog position also indexes invoiceTypeEntityList, because both lists are built
			// in the same order. For example, Value 0 sets isNormal to true and hides the photo
			// section.
			if(invoiceType==1){//0:增值税普票 1：增值税专票
				isNormal = false;
				orgAndBankLl.setVisibility(LinearLayout.VISIBLE);
				invoiceTypeEd.setText(voiceTypeList.get(position));
			}else{
				isNormal = true;
				orgAndBankLl.setVisibility(LinearLayout.GONE);
				invoiceTypeEd.setText(voiceTypeList.get(position));
			}
		}
	};
	
	private static final int SELECT_CITY_CODE = 3;
	View.OnClickListener selectCityClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(GetInvoice.this, SelectCity.class);
			startActivityForResult(intent, SELECT_CITY_CODE);
		}
	};
	
	View.OnClickListener orgClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			isOrg = true;
			popup(GetInvoice.this);
		}
	};
	
	View.OnClickListener bankClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			isOrg = false;
			popup(GetInvoice.this);
		}
	};
	
	/**
	 * Checks the fields in order and shows a toast only for the first one that fails; addInvoice
	 * runs only when every check passes. The public View parameter matches the signature Android
	 * expects for a layout onClick handler.
	 */
	public void Sure(View v) {
		name = nameEd.getText().toString().trim();
		mobileNum = mobileEd.getText().toString().trim();
		address = detailsAddressEd.getText().toString().trim();
		invoiceHeader = invoiceHeaderEd.getText().toString().trim();
		invoicePrice = invoicePriceEd.getText().toString().trim();
		if (ExampleUtil.isEmpty(name)) {
			Toast.makeText(this, "请输入联系人姓名", Toast.LENGTH_LONG).show();
		} else if (ExampleUtil.isEmpty(mobileNum)) {
			Toast.makeText(this, "请输入联系人手机号", Toast.LENGTH_LONG).show();
		} else if (mobileNum.length() != 11) {
			Toast.makeText(this, "请输入11位手机号", Toast.LENGTH_LONG).show();
		} else if (ExampleUtil.isEmpty(address)) {
			Toast.makeText(this, "请输入详细地址", Toast.LENGTH_LONG).show();
		} else if (ExampleUtil.isEmpty(cityCode)) {
			Toast.makeText(this, "请选择城市", Toast.LENGTH_LONG).show();
		} else if (ExampleUtil.isEmpty(invoiceHeader)) {
			Toast.makeText(this, "请填写发票开头", Toast.LENGTH_LONG).show();
		} else if (ExampleUtil.isEmpty(invoicePrice) || !invoicePrice.matches("\\d+\\.?\\d*|\\.\\d+")) {
			Toast.makeText(this, "请输入开票金额", Toast.LENGTH_LONG).show();
		} else if (!isNormal && bankBitmap == null) {
			Toast.makeText(this, "银行开户证明不能为空！", Toast.LENGTH_LONG)
					.show();
		} else if (!isNormal && orgBitmap == null) {
			Toast.makeText(this, "组织结构代码证不能为空！", Toast.LENGTH_LONG)
					.show();
		} else{
			// The limit is inclusive. With maxPrice at 100.0, "100" is submitted and "100.5" shows
			// the toast.
			if(Double.parseDouble(invoicePrice)>maxPrice){
				Toast.makeText(this, "发票金额不能大于可开票金额", Toast.LENGTH_LONG).show();
			}else{
				addInvoice();
			}

		}
	}

	/**
	 * 开票
	 */
	private void addInvoice() {
		HashMap<String, String> map = new HashMap<String, String>();
		// The server field names are the keys, and the numeric type is sent as text.
		map.put("InvoiceType", invoiceType + "");
		map.put("InvoiceAmount", invoicePrice);
		map.put("InvoiceHead", invoiceHeader);
		map.put("Consignee", name);
		map.put("Address", address);
		map.put("Mobile", mobileNum);
		map.put("ConsigneeRegion", cityCode);
		// The photos are encoded as Base64 strings and sent only for the type whose Value is 1,
		// matching the checks in Sure.
		if (!isNormal) {

			map.put("OrgCodeUrl", BitmapUtils.bitmapToBase64(orgBitmap));
			map.put("BankAccountUrl", BitmapUtils.bitmapToBase64(bankBitmap));
		}
		VolleyHelper.postWithCircle(SEND_DATA, ConstantUtil.ADD_INVOICE, map,
				new VolleyListener(this) {

					@Override
					public void success(String date, String obj) {
						// This screen is not finished, so it stays on the back stack under the
						// history screen.
						startActivity(new Intent(GetInvoice.this, GetInvoiceHistory.class));
					}

					@Override
					public void error(String error) {
						ExampleUtil.showToast(error, context);
					}

				}, false);
	}

	/**
	 * 获取发票类型
	 */
	private void getInvoiceType() {
		VolleyHelper.getWithCircle(GET_INVOICE_TYPE, ConstantUtil.GET_INVOICE_TYPE,
				new VolleyListener(this) {

					@Override
					public void success(String date, String obj) {
						// The raw response is cached only after it has been applied, so later
						// launches build the list from the cache without a request.
						initInvoiceType(obj);
						DoGoingForGoodsApplication.acache.put("InvoiceType", obj);
					}

					@Override
					public void error(String error) {
						ExampleUtil.showToast(error, context);
					}

				}, false);
	}

	private void initInvoiceType(String data) {
		invoiceTypeEntityList = new ArrayList<InvoiceTypeEntity>();
		// The list returned by StringToList is the one kept, and it gives the order used for the
		// dialog entries.
		invoiceTypeEntityList = InvoiceTypeEntity.StringToList(data,
				invoiceTypeEntityList);
		voiceTypeList = new ArrayList<String>();
		for (int i = 0; i < invoiceTypeEntityList.size(); i++) {
			InvoiceTypeEntity typeEntity = invoiceTypeEntityList.get(i);
			voiceTypeList.add(typeEntity.DisplayName);
		}
		// The first entry becomes the default selection, using the same visibility rule as
		// voiceTypeItemClick.
		invoiceTypeEd.setText(voiceTypeList.get(0));
		invoiceType = invoiceTypeEntityList.get(0).Value;
		if(invoiceType==1){//0:增值税普票 1：增值税专票
			isNormal = false;
			orgAndBankLl.setVisibility(LinearLayout.VISIBLE);
		}else{
			isNormal = true;
			orgAndBankLl.setVisibility(LinearLayout.GONE);
		}
	}

	/**
	 * 获取可开票的费用
	 */
	private void getInvoicePrice() {
		VolleyHelper.getWithCircle(GET_INVOICE_PRICE, ConstantUtil.GET_INVOICE_PRICE,
				new VolleyListener(this) {

					@Override
					public void success(String date, String obj) {
						// The comparison uses the double value, while the hint shows the same text
						// through BigDecimal.toPlainString, so a response such as "1E+3" is
						// displayed as 1000.
						maxPrice = Double.parseDouble(obj);
						invoicePriceEd.setHint("可开票金额" + "（"
								+ new BigDecimal(obj).toPlainString()
								+ "）");
					}

					@Override
					public void error(String error) {
						ExampleUtil.showToast(error, context);
					}

				}, false);
	}
}
