/*
 * Builds one consignment for a shared batch kept in the application cache under "fight_car" as a
 * JSON array, in new or edit mode. A new entry after the first takes its shipper from entry 0 and
 * locks the shipper field. Edit mode fills every field from the static mapFight. Address and
 * goods-type choices come back through onActivityResult, where address changes run a chain of
 * checks: route check (checkPrice), then geocoding of the shipper address (locationEncodeing),
 * then the service-area check (getIsCanSendGoods). Each step ends in setTipView, which enables or
 * disables submit. sendData validates the form, writes the entry into the array, stores the array
 * back and finishes with RESULT_OK.
 */
package com.user.dogoingforgoods.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.activity.BaseActivity;
import com.user.dogoingforgoods.activity.SelectGoodsType;
import com.user.dogoingforgoods.activity.SelectSendOrGetAddress;
import com.user.dogoingforgoods.application.DoGoingForGoodsApplication;
import com.user.dogoingforgoods.constant.ConstantUtil;
import com.user.dogoingforgoods.internet.VolleyHelper;
import com.user.dogoingforgoods.internet.VolleyListener;
import com.user.dogoingforgoods.jpush.ExampleUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FightCar extends BaseActivity {

	private TextView tipTv;

	private Button sendGoodsBtn;

	private TextView sendAdEd;

	private TextView getAdEd;

	/**
	 * The batch read from the cache in init; sendData changes it and writes it back under the same
	 * key.
	 */
	private JSONArray jArray;

	private EditText goodsNameEd;

	private EditText goodsTypeEd;

	private EditText goodsNumEd;

	private EditText desEd;

	/**
	 * Must hold the entry being edited before this activity starts with the "isEdit" extra,
	 * because initOldData reads every field from it directly.
	 */
	public static Map<String, String> mapFight;

	/**
	 * These request codes tell the picker results apart in onActivityResult.
	 */
	public static final int SEND_ADD_REQUEST_CODE = 0;
	public static final int GET_ADD_REQUEST_CODE = 1;
	public static final int SELECT_GOODS_TYPE_CODE = 2;

	/**
	 * Request tags passed to VolleyHelper for the route check and the service-area check.
	 */
	private static final String CHECK_PRICE = "check_price";
	private static final String CHECK_TAG = "check_fight_car";
	private static final String TAG = "send_fight_car";

	/**
	 * Raw trimmed text from the weight and volume inputs, copied in sendData and sent as strings.
	 */
	private String goodsKg = null;
	private String goodsVoluem = null;

	private String fromAddress = null;
	private String fromRegion = null;
	private String fromMobile = null;
	private String fromName = null;
	private String toAddress = null;
	private String toRegion = null;
	private String toMobile = null;
	private String toName = null;
	private String goodsNum = null;
	private String goodsTypeCode = null;
	private String goodsRemark = null;
	private String goodsName = null;


	private EditText goodsKgEd;
	private EditText goodsStereEd;

	/**
	 * These stay "" until the first entry's coordinates, the edited entry's or a geocode result
	 * fills them, and are sent that way if none does.
	 */
	public String lat = "";
	public String lon = "";
	private static final String TAG_LOCATION = "location_encodeing";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// findview must run before init, because init attaches listeners to the views it finds.
		baseInit(R.layout.fragment_fight_car, getString(R.string.fight_car));
		findview();
		init();
	}

	private void findview() {
		sendAdEd = (TextView) findViewById(R.id.ed_send_address);
		getAdEd = (TextView) findViewById(R.id.ed_get_address);
		goodsNameEd = (EditText) findViewById(R.id.ed_goods_name);
		goodsTypeEd = (EditText) findViewById(R.id.ed_goods_type);
		goodsNumEd = (EditText) findViewById(R.id.ed_goods_num);
		desEd = (EditText) findViewById(R.id.ed_send_des);
		goodsKgEd = (EditText) findViewById(R.id.ed_goods_kg);
		goodsStereEd = (EditText) findViewById(R.id.ed_goods_stere);
		sendGoodsBtn = (Button) findViewById(R.id.btn_submit_send);
		tipTv = (TextView) findViewById(R.id.tv_tip);
	}

	private void init() {
		sendAdEd.setOnClickListener(sendAdClick);
		getAdEd.setOnClickListener(getAdClick);
		goodsTypeEd.setOnClickListener(goodsTypeClick);
		jArray = DoGoingForGoodsApplication.acache.getAsJSONArray("fight_car");
		if(getIntent().getBooleanExtra("isEdit", false)){
			//编辑
			initOldData();
		}else {
			// When the batch already has entries, the new one reuses the shipper of entry 0,
			// including its coordinates. The shipper field is disabled so all entries share one
			// shipper. With two saved entries, a third gets entry 0's shipper and cannot pick
			// another.
			if (jArray.length() > 0) {
				sendAdEd.setEnabled(false);
				sendAdEd.setOnClickListener(null);
				sendAdEd.setText(jArray.optJSONObject(0).optString(
						"ShipperRegionShow"));
				fromName = jArray.optJSONObject(0).optString("Shipper");
				fromMobile = jArray.optJSONObject(0).optString("ShipperMobile");
				fromRegion = jArray.optJSONObject(0).optString("ShipperRegion");
				fromAddress = jArray.optJSONObject(0).optString(
						"ShipperAddress");
				lat = jArray.optJSONObject(0).optString("Latitude");
				lon = jArray.optJSONObject(0).optString("Longitude");
			}

		}
		// Submit starts enabled with the tip hidden; only a failed check later disables it.
		setTipView(true, "");
	}

	/**
	 * Reads the same keys that sendData writes, so a saved entry comes back into the form
	 * unchanged. The shown region texts are restored from their "Show" keys.
	 */
	private void initOldData() {
		fromName = mapFight.get("Shipper");
		fromMobile = mapFight.get("ShipperMobile");
		fromRegion = mapFight.get("ShipperRegion");
		fromAddress = mapFight.get("ShipperAddress");
		toName = mapFight.get("Consignee");
		toMobile = mapFight.get("ConsigneeMobile");
		toRegion = mapFight.get("ConsigneeRegion");
		toAddress = mapFight.get("ConsigneeAddress");
		goodsRemark = mapFight.get("Remarks");
		goodsNum = mapFight.get("Number");
		goodsTypeCode = mapFight.get("GoodsType");
		goodsName = mapFight.get("Goods");
		goodsVoluem = mapFight.get("Volume");
		goodsKg = mapFight.get("Weight");
		lat = mapFight.get("Latitude");
		lon = mapFight.get("Longitude");

		sendAdEd.setText(mapFight.get("ShipperRegionShow"));
		getAdEd.setText(mapFight.get("ConsigneeRegionShow"));
		goodsNameEd.setText(goodsName);
		goodsKgEd.setText(goodsKg);
		goodsNumEd.setText(goodsNum);
		goodsTypeEd.setText(mapFight.get("GoodsTypeShow"));
		goodsStereEd.setText(goodsVoluem);
		desEd.setText(ExampleUtil.EmptyStringFormat(goodsRemark));
	}

	private void sendData() {
		// Submit is detached first so repeated taps cannot save twice. Every failing branch below
		// reattaches it; on success the activity finishes instead.
		sendGoodsBtn.setOnClickListener(null);
		goodsName = goodsNameEd.getText().toString().trim();
		goodsNum = goodsNumEd.getText().toString().trim();
		goodsRemark = desEd.getText().toString().trim();
		goodsKg = goodsKgEd.getText().toString().trim();
		goodsVoluem = goodsStereEd.getText().toString().trim();

		// Checks run in a fixed order and only the first missing item is reported. Example: both
		// addresses complete but weight empty gives the weight toast, and volume, count and name
		// are not checked.
		if (ExampleUtil.isEmpty(fromAddress)
				|| ExampleUtil.isEmpty(fromMobile)
				|| ExampleUtil.isEmpty(fromName)
				|| ExampleUtil.isEmpty(fromRegion)) {
			ExampleUtil.showToast("请选择正确发货地址", this);
			sendGoodsBtn.setOnClickListener(sendGoodsClick);
		} else if (ExampleUtil.isEmpty(toAddress)
				|| ExampleUtil.isEmpty(toMobile) || ExampleUtil.isEmpty(toName)
				|| ExampleUtil.isEmpty(toRegion)) {
			ExampleUtil.showToast("请选择正确收货地址", this);
			sendGoodsBtn.setOnClickListener(sendGoodsClick);
		} else if (ExampleUtil.isEmpty(goodsKg)) {
			ExampleUtil.showToast("请填写货物重量", this);

			sendGoodsBtn.setOnClickListener(sendGoodsClick);
		} else if (ExampleUtil.isEmpty(goodsVoluem)) {
			ExampleUtil.showToast("请选择货物体积", this);

			sendGoodsBtn.setOnClickListener(sendGoodsClick);
		} else if (ExampleUtil.isEmpty(goodsNum)) {
			ExampleUtil.showToast("请填写货物件数", this);

			sendGoodsBtn.setOnClickListener(sendGoodsClick);
		} else if (ExampleUtil.isEmpty(goodsName)) {
			ExampleUtil.showToast("请填写货物名称", this);
			sendGoodsBtn.setOnClickListener(sendGoodsClick);
		} else {
			// Key names here must stay in step with initOldData and with the shipper keys read in
			// init.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Shipper", fromName);
			map.put("ShipperMobile", fromMobile);
			map.put("ShipperRegion", fromRegion);
			map.put("ShipperAddress", fromAddress);
			map.put("Consignee", toName);
			map.put("ConsigneeMobile", toMobile);
			map.put("ConsigneeRegion", toRegion);
			map.put("ConsigneeAddress", toAddress);
			map.put("Remarks", goodsRemark);
			map.put("Number", goodsNum);
			map.put("Longitude", lon);
			map.put("Latitude", lat);
			map.put("ShipperRegionShow", sendAdEd.getText().toString().trim());
			map.put("ConsigneeRegionShow", getAdEd.getText().toString().trim());

			map.put("Goods", goodsName);
			map.put("GoodsType", goodsTypeCode);
			map.put("GoodsTypeShow", goodsTypeEd.getText().toString().trim());
			map.put("Volume", goodsVoluem);
			map.put("Weight", goodsKg);
			// Edit mode replaces the entry at the "postion" extra (default 0) with the new map. It
			// also copies the shipper fields and coordinates into every other entry, so the whole
			// batch keeps one shipper.
			if(getIntent().getBooleanExtra("isEdit", false)){
				 for(int i = 0; i < jArray.length(); i++){
	                 JSONObject jb = jArray.optJSONObject(i);
					 // The "postion" extra, default 0, is read on each pass and compared with the
					 // loop index.
					 if(i == getIntent().getIntExtra("postion", 0)){
						 try {
							 // put at an existing index replaces that element, so the edited entry
							 // takes this new map in place of the old one.
							 jArray.put(getIntent().getIntExtra("postion", 0), new JSONObject(map));
						 } catch (JSONException e) {
							 e.printStackTrace();
						 }
					 }else{
						 try {
							 jb.put("Shipper", fromName);
						 } catch (JSONException e) {
							 e.printStackTrace();
						 }
						 try {
							 jb.put("ShipperMobile", fromMobile);
						 } catch (JSONException e) {
							 e.printStackTrace();
						 }
						 try {
							 jb.put("ShipperRegion", fromRegion);
						 } catch (JSONException e) {
							 e.printStackTrace();
						 }
						 try {
							 jb.put("ShipperAddress", fromAddress);
						 } catch (JSONException e) {
							 e.printStackTrace();
						 }
						 try {
							 jb.put("ShipperRegionShow", sendAdEd.getText().toString().trim());
						 } catch (JSONException e) {
							 e.printStackTrace();
						 }
						 try {
							 jb.put("Longitude", lon);
							 jb.put("Latitude", lat);
						 } catch (JSONException e) {
							 e.printStackTrace();
						 }
                        try {
                            jArray.put(i, jb);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
			}else{
				// A new entry is appended, so the first one saved becomes entry 0, the shipper
				// source for later entries.
				jArray.put(new JSONObject(map));
			}
			Log.d("dogoing", jArray.toString());
			// The whole batch is written back, so the next screen that opens sees the new or
			// edited entry.
			DoGoingForGoodsApplication.acache.put("fight_car",
					jArray);
			Intent intent = new Intent();
			// The caller receives RESULT_OK with "isFightCar" set to 1003.
			intent.putExtra("isFightCar", 1003);
			setResult(Activity.RESULT_OK, intent);
			FightCar.this.finish();
		}
	}

	View.OnClickListener sendAdClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(FightCar.this,
					SelectSendOrGetAddress.class);
			// "isSend" selects which side the picker is choosing; the result comes back under the
			// matching request code.
			intent.putExtra("isSend", true);
			startActivityForResult(intent, SEND_ADD_REQUEST_CODE);
		}
	};

	View.OnClickListener getAdClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(FightCar.this,
					SelectSendOrGetAddress.class);
			intent.putExtra("isSend", false);
			startActivityForResult(intent, GET_ADD_REQUEST_CODE);
		}
	};

	View.OnClickListener goodsTypeClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(FightCar.this, SelectGoodsType.class);
			startActivityForResult(intent, SELECT_GOODS_TYPE_CODE);
		}
	};

	View.OnClickListener sendGoodsClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			sendData();
		}
	};

	/**
	 * Checks that a route exists between the two regions. On failure the route tip shows and
	 * submit is disabled. When isNeedCheck is true, success also geocodes the shipper address for
	 * the service-area check; otherwise it checks the shipper's current coordinates again.
	 */
	private void checkPrice(final boolean isNeedCheck) {

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("StartRegion", fromRegion);
		map.put("EndRegion", toRegion);
		VolleyHelper.postWithCircle(CHECK_PRICE, ConstantUtil.CHECK_PRICE, map,
				new VolleyListener(this) {

					@Override
					public void success(String date, String obj) {
						Log.d("dogoing", obj + "---aa");
						setTipView(true, "");
						if(isNeedCheck){
							locationEncodeing(fromAddress, sendCityStr);
						} else {
							getIsCanSendGoods();
						}
					}

					@Override
					public void error(String error) {
						// A failed route check shows the noPrice tip, which also disables submit.
						Log.d("dogoing", "---bb");
						setTipView(false, noPrice);
					}
				}, false);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as a cancelled picker, leaves all fields as they were.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case SEND_ADD_REQUEST_CODE:
				// 发货地址
				fromAddress = data.getStringExtra("address");
				fromMobile = data.getStringExtra("mobile_num");
				fromName = data.getStringExtra("name");
				fromRegion = data.getStringExtra("regoin_code");
				// Kept in a field because the geocode started after a successful route check needs
				// the city again.
				sendCityStr = data.getStringExtra("regoin");
				sendAdEd.setText(sendCityStr + fromAddress);
				// With no consignee chosen yet, toRegion is still null, so the route check is
				// skipped and geocoding starts at once.
				if (fromRegion != null && toRegion != null) {
					checkPrice(true);
				}else{
					locationEncodeing(fromAddress, sendCityStr);
				}
				break;

			case GET_ADD_REQUEST_CODE:
				// 收货地址
				toAddress = data.getStringExtra("address");
				toMobile = data.getStringExtra("mobile_num");
				toName = data.getStringExtra("name");
				toRegion = data.getStringExtra("regoin_code");
				getAdEd.setText(data.getStringExtra("regoin") + toAddress);
				// Changing only the consignee re-checks the route and the shipper's service area
				// but skips geocoding, since coordinates belong to the shipper.
				if (fromRegion != null && toRegion != null) {
					checkPrice(false);
				}
				break;
			case SELECT_GOODS_TYPE_CODE:
				// The code is what gets saved; the name is only displayed and saved under
				// "GoodsTypeShow".
				goodsTypeCode = data.getStringExtra("goods_type_code_value");
				goodsTypeEd.setText(data.getStringExtra("goods_type_code_name"));
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Region text of the last shipper address picked here; it stays null when the shipper came
	 * from the batch or from mapFight.
	 */
	private String sendCityStr = null;

	/**
	 * Tip texts passed to setTipView: service area failures use notInServers, route failures use
	 * noPrice.
	 */
	private String notInServers = "当前发货位置不在服务范围内，请更换发货地址";
	private String noPrice = "当前发货线路暂时未开通，请更换收货地址";

	/**
	 * 根据地址获取经纬度
	 */
	private void locationEncodeing(String address, String city) {
		// City and address are joined and URL-encoded, then formatted into the geocoding URL
		// template.
		VolleyHelper.getWithCircle(TAG_LOCATION, String.format(
				ConstantUtil.LOCATION_GECODEING_NORMAL,
				URLEncoder.encode(city + address)), new VolleyListener(this) {
			@Override
			public void success(String date, String obj) {

				try {
					JSONObject jb = new JSONObject(obj);
					if (jb != null) {
						// Coordinates are stored as strings from "location"."lng" and
						// "location"."lat", then checked against the service area. A body that is
						// not valid JSON ends in the catch with the notInServers tip.
						JSONObject jbLoca = jb.optJSONObject("location");
						lon = jbLoca.optString("lng");
						lat = jbLoca.optString("lat");
						getIsCanSendGoods();
					}else{
						setTipView(false, notInServers);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					setTipView(false, notInServers);
				}

			}

			@Override
			public void error(String error) {
				setTipView(false, notInServers);
			}
		});

	}


	/**
	 * 校验当前地址是否可以发货
	 */
	public void getIsCanSendGoods() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("GoodsLongitude", lon);
		map.put("GoodsLatitude", lat);
		VolleyHelper.postWithCircle(CHECK_TAG,
				ConstantUtil.CHECK_ADDRESS_IS_CAN_SEND, map,
				new VolleyListener(FightCar.this) {

					@Override
					public void success(String date, String obj) {
						Log.d("dogoing", obj);
						// parseBoolean is true only for the text "true" in any letter case, so any
						// other body, including null, counts as outside the service area.
						boolean isCanSend = Boolean.parseBoolean(obj);
						if (isCanSend) {
							setTipView(true, "");
						} else {
							setTipView(false, notInServers);
						}

					}

					@Override
					public void error(String error) {
						Log.d("dogoing", error);
						// The error text is also shown as a toast before the tip appears.
						ExampleUtil.showToast(error, FightCar.this);
						setTipView(false, notInServers);
					}
				}, false);
	}

	/**
	 * false shows str in the tip, detaches submit and greys the button. Tapping ll_visbale hides
	 * the tip only, and submit stays disabled until a later check passes. true hides the tip and
	 * restores the submit listener and its yellow background.
	 */
	private void setTipView(boolean isCanSend, String str) {
		if (!isCanSend) {
			findViewById(R.id.ll_tip).setVisibility(View.VISIBLE);
			tipTv.setText(str);
			sendGoodsBtn.setOnClickListener(null);
			sendGoodsBtn.setBackgroundResource(R.drawable.bg_btn_gray);
			findViewById(R.id.ll_visbale).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							findViewById(R.id.ll_tip)
									.setVisibility(View.GONE);
						}
					});
		} else {
			findViewById(R.id.ll_tip).setVisibility(View.GONE);
			sendGoodsBtn.setOnClickListener(sendGoodsClick);
			sendGoodsBtn.setBackgroundResource(R.drawable.bg_btn_yellow_circle);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name here must match the one in onPause so the analytics start and end calls
		// pair up.
		MobclickAgent.onPageStart("拼车发货");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("拼车发货");
		MobclickAgent.onPause(this);
	}
}
