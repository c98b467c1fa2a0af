/*
 * Lets the user confirm an order by choosing goods insurance (保价) and a cross-city return option,
 * and optionally a new return address. The insurance and return options are fetched from the
 * server into the parent entity lists, and matching display-string lists feed the pick dialogs.
 * Each pick updates the chosen id, its price and the running total. Confirming posts the choices,
 * then asks the server whether payment is still due. It either opens the payment screen and relays
 * that screen's result, or returns a refresh code to the caller and finishes.
 */
package com.user.dogoingforgoods.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.constant.ConstantUtil;
import com.user.dogoingforgoods.constant.ResultCode;
import com.user.dogoingforgoods.entity.CrossReturn;
import com.user.dogoingforgoods.entity.SupportValueEntity;
import com.user.dogoingforgoods.internet.VolleyHelper;
import com.user.dogoingforgoods.internet.VolleyListener;
import com.user.dogoingforgoods.jpush.ExampleUtil;
import com.user.dogoingforgoods.views.SelfDialog;
import com.user.dogoingforgoods.views.SelfListDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description: 确认订单
 */
public class SelelctSupportValueAndWP extends BaseActivity {
    /**
     * The two option fields only open pick dialogs when clicked; their text shows the chosen
     * display string.
     */
    private EditText supportValuesEd;//货物保价
    private EditText crossReturnEd;//货物跨城返回
    /**
     * Display strings for the dialogs, index-aligned with parentCrossReturnList and
     * parentSupportValuesList once the fetches succeed.
     */
    private List<String> crossReturnList;
    private List<String> supportValuesList;
    private TextView supvaPriceTv;
    private TextView crossReturnPriceTv;
    private LinearLayout crossReturnPriceLl;
    private LinearLayout supportValuesLl;
    private Button sureOrderBtn;
    private TextView transportPriceTv;
    private TextView allPriceTv;
    /**
     * Set only by the return pick: true when the chosen return option has Value 3, which also
     * shows the address-choice layout.
     */
    private boolean isNeedAddress = false;
    /**
     * Sent as IsOriginalAddress; set to true when the new-address option is selected at confirm
     * time, and false when the send-time address is kept.
     */
    private boolean IsOriginalAddress = false;
    private EditText mobileEd;
    private EditText nameEd;
    private EditText detailsAddressEd;
    private EditText selectCityEd;
    private LinearLayout selectConstantLl;
    private ImageView useSendAddImg;//使用发布时地址单选图标
    private ImageView newAddImg;//新增地址单选图标
    private TextView useSendAddTv;//使用发布时地址单选文字
    private TextView newAddTv;//新增地址单选文字
    private LinearLayout selectAddLl;//选择地址布局
    private LinearLayout addNewAddressLl;//选择新增地址布局
    
    /**
     * Both stay null until an item is picked from the matching dialog; they are sent as
     * SelectedFeeRateId and ReturnOrderType.
     */
    private String supportValueId = null;
    private String ReturnOrderType = null;
    private String mobileNum = null;
    private String name = null;
    private String detailsAdd = null;
    /**
     * RegionCode returned by SelectCity; required only when a new address is entered.
     */
    private String cityCode = null;
    /**
     * Prices in the same unit as the TransportPrice extra; both are summed into the total by
     * setAllPrice.
     */
    private double crossReturnPrice = 0;
    private double supportValuesPrice = 0;
    List<CrossReturn> parentCrossReturnList;
    List<SupportValueEntity> parentSupportValuesList;
    private static final String GET_CROSS_RETURN = "get_cross_return";
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them.
     */
    public static final int SELECT_CITY_CODE = 0;//选择城市返回值
    public static final int SELECT_CONSTANT_CODE = 1;//选择联系人返回值
    private static final String SURE_ORDER = "sure_order";
    private static final String TAG = SelelctSupportValueAndWP.class.getSimpleName();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseInit(R.layout.activity_select_support_value_and_wp, getString(R.string.sure_order));
        findview();
        init();
    }

    private void findview() {
        supportValuesEd = (EditText) findViewById(R.id.ed_goods_support_values);
        crossReturnEd = (EditText) findViewById(R.id.ed_cross_return);
        crossReturnPriceLl = (LinearLayout) findViewById(R.id.ll_cross_return_price);
        supportValuesLl = (LinearLayout) findViewById(R.id.ll_goods_support_values);
        transportPriceTv = (TextView) findViewById(R.id.tv_transport_price);
        crossReturnPriceTv = (TextView) findViewById(R.id.tv_cross_return_price);
        supvaPriceTv = (TextView) findViewById(R.id.tv_goods_suport_values);
        allPriceTv = (TextView) findViewById(R.id.tv_all_price);
        sureOrderBtn = (Button) findViewById(R.id.btn_sure_order);
        mobileEd = (EditText) findViewById(R.id.ed_mobile);
        nameEd = (EditText) findViewById(R.id.ed_name);
        detailsAddressEd = (EditText) findViewById(R.id.ed_details_address);
        selectCityEd = (EditText) findViewById(R.id.ed_select_city);
        selectConstantLl = (LinearLayout) findViewById(R.id.ll_select_constant);
        useSendAddImg = (ImageView) findViewById(R.id.img_use_send_goods_add);
        newAddImg = (ImageView) findViewById(R.id.img_add_new_address);
        useSendAddTv = (TextView) findViewById(R.id.tv_use_send_goods_add);
        newAddTv = (TextView) findViewById(R.id.tv_add_new_address);
        selectAddLl = (LinearLayout) findViewById(R.id.ll_select_add);
        addNewAddressLl = (LinearLayout) findViewById(R.id.ll_add_new_address);
    }

    private void init() {
        // Both prices are still 0 here, so new BigDecimal(0.0) prints "¥0".
        supvaPriceTv.setText("¥" + new BigDecimal(supportValuesPrice).toString());//货物保价
        crossReturnPriceTv.setText("¥" + new BigDecimal(crossReturnPrice).toString());//跨城返回价格
        // Built from the String extra, so its scale is kept: "120.50" shows as "¥120.50".
        transportPriceTv.setText("¥" + new BigDecimal(getIntent().getStringExtra("TransportPrice")).toString());//运输价格
        supportValuesEd.setOnClickListener(supportValueClick);
        crossReturnEd.setOnClickListener(crossReturnClick);
        sureOrderBtn.setOnClickListener(sureOrderClick);
        // Placeholder one-entry lists so the dialogs have a "no return / no insurance (¥0)" row
        // before the fetches replace them.
        crossReturnList = new ArrayList<String>();
        crossReturnList.add("无需返回（¥0）");
        supportValuesList = new ArrayList<String>();
        supportValuesList.add("无需保价（¥0）");
        selectCityEd.setOnClickListener(selectCityClick);
        selectConstantLl.setOnClickListener(selectClick);
        useSendAddImg.setOnClickListener(userSenAddClick);
        newAddImg.setOnClickListener(addNewAddClick);
        useSendAddTv.setOnClickListener(userSenAddClick);
        newAddTv.setOnClickListener(addNewAddClick);
        // The send-time address is the default choice; the new-address layout stays hidden until
        // the other option is tapped.
        useSendAddImg.setSelected(true);
        newAddImg.setSelected(false);
        // Shows the transport price alone as the first total, since both option prices are 0.
        setAllPrice();
        // Both fetches run without waiting for each other; until they succeed, the dialogs show
        // only the placeholder rows.
        getSupportValue();
        getCrossReturn();
    }

    /**
     * The image and text of each radio option share one listener, so tapping either toggles the
     * same selection.
     */
    View.OnClickListener userSenAddClick = new View.OnClickListener() {//使用发布时地址

        @Override
        public void onClick(View v) {
            useSendAddImg.setSelected(true);
            newAddImg.setSelected(false);
            addNewAddressLl.setVisibility(View.GONE);
        }
    };

    View.OnClickListener addNewAddClick = new View.OnClickListener() {//新增地址

        @Override
        public void onClick(View v) {
            useSendAddImg.setSelected(false);
            newAddImg.setSelected(true);
            addNewAddressLl.setVisibility(View.VISIBLE);
        }
    };

    View.OnClickListener selectCityClick = new View.OnClickListener() {//跳转到选择地址界面

        @Override
        public void onClick(View v) {
            startActivityForResult(new Intent(SelelctSupportValueAndWP.this, SelectCity.class), SELECT_CITY_CODE);
        }
    };
    View.OnClickListener selectClick = new View.OnClickListener() {//跳转到选择联系人

        @Override
        public void onClick(View v) {
            // Opens the system contact picker; the chosen contact's URI comes back in
            // onActivityResult under SELECT_CONSTANT_CODE.
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), SELECT_CONSTANT_CODE);
        }
    };
    View.OnClickListener supportValueClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Passes the current supportValuesList field, so after the fetch the dialog shows the
            // server rows rather than the placeholder.
            SelfListDialog.getInstance().show(SelelctSupportValueAndWP.this, supportValuesList, "选择保价", supportValuesItemClick);
        }
    };
    View.OnClickListener crossReturnClick = new View.OnClickListener() {//货物跨城返回

        @Override
        public void onClick(View v) {
            SelfListDialog.getInstance().show(SelelctSupportValueAndWP.this, crossReturnList, "", crossReturnItemClick);
        }
    };
    /**
     * Validates the new address only when a return option needing it is chosen and the new-address
     * option is selected; otherwise it sends at once.
     */
    View.OnClickListener sureOrderClick = new View.OnClickListener() {//确认下单

        @Override
        public void onClick(View v) {
        	if(isNeedAddress) {
        		if(newAddImg.isSelected()) {
        			IsOriginalAddress = true;
        			name =nameEd.getText().toString().trim();
                	mobileNum = mobileEd.getText().toString().trim();
                	detailsAdd = detailsAddressEd.getText().toString().trim();
                	if(ExampleUtil.isEmpty(name)) {
            			Toast.makeText(SelelctSupportValueAndWP.this, "请输入联系人姓名", Toast.LENGTH_LONG).show();
                		return;
                	}
                	if(ExampleUtil.isEmpty(mobileNum)) {
            			Toast.makeText(SelelctSupportValueAndWP.this, "请输入联系人手机号", Toast.LENGTH_LONG).show();
                		return;
                	}
                	// Only the length is checked: any 11-character string passes, digits or not.
                	if(mobileNum.length()!=11) {
            			Toast.makeText(SelelctSupportValueAndWP.this, "请输入11位手机号", Toast.LENGTH_LONG).show();
                		return;
                	}
                	if(ExampleUtil.isEmpty(detailsAdd)) {
            			Toast.makeText(SelelctSupportValueAndWP.this, "请输入详细地址", Toast.LENGTH_LONG).show();
                		return;
                	}
                	if(ExampleUtil.isEmpty(cityCode)) {
            			Toast.makeText(SelelctSupportValueAndWP.this, "请选择城市", Toast.LENGTH_LONG).show();
                		return;
                	}
        		} else {
        			IsOriginalAddress = false;
        		}
        	}
            // Reached only after every check passes or when no address is needed.
            sendDate();
        }
    };

    /**
     * Maps a dialog row to the entity at the same index; row 0 is always treated as "no insurance"
     * with id "0" and price 0, whatever the server put there.
     */
    AdapterView.OnItemClickListener supportValuesItemClick = new AdapterView.OnItemClickListener() {//保价选择列表

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SelfListDialog.getInstance().dismiss();
            supportValuesEd.setText(supportValuesList.get(position));
            if (position == 0) {
                supportValueId = "0";
                supportValuesPrice = 0;
                supvaPriceTv.setText("¥" + new BigDecimal(supportValuesPrice).toString());
            } else {
                supportValueId = parentSupportValuesList.get(position).Id;
                supportValuesPrice = parentSupportValuesList.get(position).Money;
                // valueOf plus stripTrailingZeros trims the display: a Money of 20.0 shows as
                // "¥20", 12.5 as "¥12.5".
                supvaPriceTv.setText("¥" + BigDecimal.valueOf(supportValuesPrice).stripTrailingZeros().toPlainString());
            }
            setAllPrice();
        }
    };

    /**
     * Row 0 clears the return choice and hides the address layout; other rows take the price from
     * Tag and the type from Value.
     */
    AdapterView.OnItemClickListener crossReturnItemClick = new AdapterView.OnItemClickListener() {//跨城返回选择列表

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SelfListDialog.getInstance().dismiss();
            crossReturnEd.setText(crossReturnList.get(position));
            if (position == 0) {
                ReturnOrderType = "0";
                crossReturnPrice = 0;
                crossReturnPriceTv.setText("¥" + new BigDecimal(crossReturnPrice).toString());
                isNeedAddress = false;
	        	selectAddLl.setVisibility(View.GONE);
            } else {
                // Value is sent as text, e.g. Value 3 becomes "3".
                ReturnOrderType = parentCrossReturnList.get(position).Value + "";
                // Only Value 3 needs a return address, so only it sets isNeedAddress and shows the
                // address layout.
                if(parentCrossReturnList.get(position).Value==3) {
                	crossReturnPrice = parentCrossReturnList.get(position).Tag;
                    crossReturnPriceTv.setText("¥" + BigDecimal.valueOf(crossReturnPrice).stripTrailingZeros().toPlainString());
                    isNeedAddress = true;
    	        	selectAddLl.setVisibility(View.VISIBLE);
                } else {
                	crossReturnPrice = parentCrossReturnList.get(position).Tag;
                    crossReturnPriceTv.setText("¥" + BigDecimal.valueOf(crossReturnPrice).stripTrailingZeros().toPlainString());
                    isNeedAddress = false;
        	        selectAddLl.setVisibility(View.GONE);
                }
                
            }
            setAllPrice();
        }
    };

    /**
     * Builds the confirm-order form from the picks and the OrderId and OfferId extras, and posts
     * it with the SURE_ORDER tag.
     */
    private void sendDate() {
        //发送下单数据
          HashMap<String, String> map = new HashMap<String, String>();
          map.put("ReturnOrderType", ReturnOrderType);
          map.put("OrderId",getIntent().getStringExtra("OrderId"));
          map.put("SelectedFeeRateId", supportValueId);
          map.put("SelectedPriceId", getIntent().getStringExtra("OfferId"));
          // Boolean sent as the text "true" or "false".
          map.put("IsOriginalAddress", IsOriginalAddress+"");
          // New address fields are added only when the return option needs an address and the
          // new-address option was chosen at confirm time.
          if(isNeedAddress&&IsOriginalAddress) {
	          map.put("NewAddress", detailsAdd);
	          map.put("NewConsignee", name);
	          map.put("NewConsigneeRegion", cityCode);
	          map.put("NewMobile", mobileNum);
          }
          // On success, control passes straight to the payment check; on error, a dialog shows the
          // message.
          VolleyHelper.postWithCircle(SURE_ORDER, ConstantUtil.CONFIG_ORDER, map, new VolleyListener(this) {
              @Override
              public void success(String date, String obj) {
                  //下单成功，发送判断是否需要支付
                  getIsWaitPay();
              }

              @Override
              public void error(String error) {
                  SelfDialog.getInstance().show(SelelctSupportValueAndWP.this, error, retryClick);
              }
          }, false);
    }

    /**
     * Second step after a successful confirm: asks whether the order still awaits payment, keyed
     * by the same OrderId extra.
     */
    private void getIsWaitPay() {
        VolleyHelper.getWithCircle(SURE_ORDER, String.format(ConstantUtil.ORDER_IS_WAIT_PAY, getIntent().getStringExtra("OrderId")), new VolleyListener(this) {
            @Override
            public void success(String date, String obj) {
                // Only the exact body "true" leads to payment; null or any other text counts as
                // nothing to pay.
                if (obj != null && obj.equals("true")) {
                    //代表有支付费用，需要跳转到选择支付界面
                    Intent intent = new Intent(SelelctSupportValueAndWP.this, SelectPayWay.class);
                    intent.putExtra("OrderId", getIntent().getStringExtra("OrderId"));
                    startActivityForResult(intent, ResultCode.START_SELECTOFFER_OR_PAY_CODE);
                } else {
                    //代表不需要支付，返回结果并关闭当前界面
                    Intent intent = new Intent();
                    // The caller learns which list to refresh from the isFightCar extra:
                    // shared-car orders get FIGHT_CAR_PENGING_REFUSH, whole-car orders
                    // ALL_CAR_PENDING_REFUSH.
                    if (getIntent().getBooleanExtra("isFightCar", false)) {
                        //代表是拼车
                        intent.putExtra("fight_car_or_all_car", ResultCode.FIGHT_CAR_PENGING_REFUSH);
                    } else {
                        //代表是整车
                        intent.putExtra("fight_car_or_all_car", ResultCode.ALL_CAR_PENDING_REFUSH);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void error(String error) {
                // Either request's dialog only dismisses itself through retryClick; the user
                // retries by pressing confirm again.
                SelfDialog.getInstance().show(SelelctSupportValueAndWP.this, error + "请重试！", retryClick);
            }
        }, false);
    }

    /**
     * Replaces the placeholder insurance list with the server's list and shows its first entry as
     * the current text.
     */
    private void getSupportValue() {
        VolleyHelper.getWithCircle(TAG, ConstantUtil.GET_SUPPORT_VALUE, new VolleyListener(this) {
            @Override
            public void success(String date, String obj) {
                parentSupportValuesList = new ArrayList<SupportValueEntity>();
                // StringToList fills the given list from the response text, and its return value
                // is kept as the list.
                parentSupportValuesList = SupportValueEntity.StringToList(obj, parentSupportValuesList);
                // A new list object, so the dialog reads it from the field on its next open rather
                // than the placeholder.
                supportValuesList = new ArrayList<String>();
                for (int i = 0; i < parentSupportValuesList.size(); i++) {
                    SupportValueEntity sve = parentSupportValuesList.get(i);
                    supportValuesList.add(sve.Show);
                }
                // Only the text changes here; supportValueId and supportValuesPrice stay unset
                // until a row is picked.
                supportValuesEd.setText(supportValuesList.get(0));
            }

            @Override
            public void error(String error) {

            }
        }, false);
    }

    /**
     * Same flow as getSupportValue, for the return options and under the GET_CROSS_RETURN tag.
     */
    private void getCrossReturn() {
        VolleyHelper.getWithCircle(GET_CROSS_RETURN, ConstantUtil.GET_CROSS_RETURN, new VolleyListener(this) {
            @Override
            public void success(String date, String obj) {
                parentCrossReturnList = new ArrayList<CrossReturn>();
                parentCrossReturnList = CrossReturn.StringToList(obj, parentCrossReturnList);
                crossReturnList = new ArrayList<String>();
                for (int i = 0; i < parentCrossReturnList.size(); i++) {
                    CrossReturn cr = parentCrossReturnList.get(i);
                    // Label format "name（¥tag）": DisplayName "Express" with Tag 15.0 gives
                    // "Express（¥15.0）".
                    crossReturnList.add(cr.DisplayName + "（¥" + cr.Tag + "）");
                }
                crossReturnEd.setText(crossReturnList.get(0));
            }

            @Override
            public void error(String error) {

            }
        }, false);
    }

    /**
     * Recomputes the total from the TransportPrice extra plus both chosen prices; it is called on
     * start and after every pick.
     */
    private void setAllPrice() {
        // Summing in BigDecimal keeps the decimal digits of each value: 120.5 + 10.0 + 5.0 gives
        // 135.5, shown as "¥135.5".
        BigDecimal allP = BigDecimal.valueOf(Double.parseDouble(getIntent().getStringExtra("TransportPrice")))
                .add(BigDecimal.valueOf(crossReturnPrice)).add(BigDecimal.valueOf(supportValuesPrice));
        allPriceTv.setText("¥" + allP.stripTrailingZeros().toPlainString());
    }

    /**
     * Shared by both request error dialogs.
     */
    View.OnClickListener retryClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SelfDialog.getInstance().dismiss();
        }
    };

    /**
     * Results other than RESULT_OK are ignored, so a cancelled picker leaves the current values
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
        	ContentResolver reContentResolverol;
        	Uri contactData;
        	Cursor cursor;
        	String contactId;
        	Cursor phone;
            switch (requestCode) {
            	case SELECT_CITY_CODE://选择城市返回码
            		// The city picker returns both a code, which is sent, and a readable address,
            		// which is shown.
            		cityCode = data.getStringExtra("RegionCode");
            		selectCityEd.setText(data.getStringExtra("address"));
            		break;
            	case SELECT_CONSTANT_CODE://选择联系人返回码
                    reContentResolverol = getContentResolver();
                    contactData = data.getData();
                    // Reads the first row of the picked contact for its display name and id, which
                    // select that contact's phone rows.
                    cursor = managedQuery(contactData, null, null, null, null);
                    cursor.moveToFirst();
                    name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                    //得到联系人电话号码的URI
                    Uri uri = Phone.CONTENT_URI;
                    // Builds the selection by concatenating the contact id rather than using a
                    // selection argument.
                    String selection = Phone.CONTACT_ID + " = " +contactId;
                    phone = reContentResolverol.query(uri, null, selection, null, null);
                    // With several numbers the last one read wins; with none, mobileNum keeps its
                    // earlier value.
                    while(phone.moveToNext()){
                        mobileNum = phone.getString(phone.getColumnIndex(Phone.NUMBER));
                    }
                    phone.close();
                    nameEd.setText(name);
                    mobileEd.setText(mobileNum);
            		break;
            	// Result from SelectPayWay: its data is passed back to this screen's caller
            	// unchanged before finishing.
            	case ResultCode.START_SELECTOFFER_OR_PAY_CODE:
                    setResult(RESULT_OK, data);
                    finish();
            		break;
            }
        }
    }
    
}
