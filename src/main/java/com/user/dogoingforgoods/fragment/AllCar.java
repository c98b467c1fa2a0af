/*
 * Fragment holding the whole-truck shipment form. The user types weight, volume, name, count and
 * remarks, and picks sender and receiver addresses, goods type and truck type in child activities
 * whose results come back through onActivityResult into the fields here. The pickup window is
 * fetched from the server on the first tap and chosen in an inline wheel view. Picking a sender
 * address also geocodes it, which fills lat and lon and enables or disables submit. Submitting
 * validates the collected state and posts it; on success it opens SelectOffer with the returned
 * order id and finishes the host activity.
 */
package com.user.dogoingforgoods.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.activity.SelectCarType;
import com.user.dogoingforgoods.activity.SelectGoodsType;
import com.user.dogoingforgoods.activity.SelectOffer;
import com.user.dogoingforgoods.activity.SelectSendOrGetAddress;
import com.user.dogoingforgoods.application.DoGoingForGoodsApplication;
import com.user.dogoingforgoods.constant.ConstantUtil;
import com.user.dogoingforgoods.entity.MyDay;
import com.user.dogoingforgoods.internet.VolleyHelper;
import com.user.dogoingforgoods.internet.VolleyListener;
import com.user.dogoingforgoods.jpush.ExampleUtil;
import com.user.dogoingforgoods.views.SelectDateWhellView;
import com.user.dogoingforgoods.views.SelfDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 整车
 */
public class AllCar extends Fragment {
    /**
     * Request codes for startActivityForResult. onActivityResult switches on them, so each must
     * stay distinct.
     */
    public final static int SEND_ADD_REQUEST_CODE = 0;
    public final static int GET_ADD_REQUEST_CODE = 1;
    public final static int SELECT_GOODS_TYPE_CODE = 2;
    public final static int SELCT_CAR_TYPE = 3;
    private static final String GET_PICK_UP_TIME = "get_pick_up_time";
    private static final String TAG = "send_all_car";
    private static final String TAG_LOCATION = "location_encodeing";
    /**
     * Address, pickup time and truck type are TextViews that open pickers on tap. The EditTexts
     * are typed into, except goodsTypeEd, which also opens a picker.
     */
    private TextView sendAdEd, getAdEd, needCarEd, sendTimeEd;
    private EditText goodsNameEd, goodsTypeEd,
            goodsNumEd, desEd, goodsKgEd, goodsStereEd;
    private Button sendGoodsBtn;
    /**
     * Both truck codes are set together from a SELCT_CAR_TYPE result, and submit requires both to
     * be non-empty.
     */
    private String carLengthCode = null;
    private String carTypeCode = null;
    private View view;
    //发货人信息
    private String fromAddress = null;
    /**
     * Holds the region code from the picker's regoin_code extra; the readable region name goes
     * into the address TextView instead.
     */
    private String fromRegion = null;
    private String fromMobile = null;
    private String fromName = null;
    //收货人信息
    private String toAddress = null;
    private String toRegion = null;
    private String toMobile = null;
    private String toName = null;
    private String goodsTypeCode = null;
    private String goodsNum = null;
    private String goodsRemark = null;
    private String dateString = null;
    private SelectDateWhellView selectDate;

    private String goodsName = null;
    private String goodsKg = null;
    private String goodsVoluem = null;

    /**
     * Begin and end of the chosen pickup window, copied from the wheel view on confirm. Both must
     * be non-empty to submit.
     */
    private String startTime = null;
    private String endTime = null;
    /**
     * Pickup days from the server, cached after the first successful fetch. While the list is null
     * or empty, each tap on the time field fetches again.
     */
    private List<MyDay> dayList;

    /**
     * Sender and receiver taps open the same picker. They are told apart by the isSend extra and
     * by the request code that routes the result.
     */
    View.OnClickListener sendAdClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), SelectSendOrGetAddress.class);
            intent.putExtra("isSend", true);
            startActivityForResult(intent, SEND_ADD_REQUEST_CODE);
        }
    };
    View.OnClickListener getAdClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), SelectSendOrGetAddress.class);
            intent.putExtra("isSend", false);
            startActivityForResult(intent, GET_ADD_REQUEST_CODE);
        }
    };
    View.OnClickListener goodsTypeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), SelectGoodsType.class);
            startActivityForResult(intent, SELECT_GOODS_TYPE_CODE);
        }
    };
    View.OnClickListener needCarClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivityForResult(new Intent(getActivity(), SelectCarType.class), SELCT_CAR_TYPE);
        }
    };
    /**
     * Checks run in a fixed order: weight, volume, truck, sender, receiver, pickup window, name.
     * The first failure shows its toast and returns, so one tap reports one problem, and sendData
     * runs only when all checks pass.
     */
    View.OnClickListener sendGoodsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Typed values are re-read from the EditTexts on every tap, so edits made after a
            // failed check are used.
            goodsName = goodsNameEd.getText().toString().trim();
            goodsNum = goodsNumEd.getText().toString().trim();
            goodsRemark = desEd.getText().toString().trim();
            goodsKg = goodsKgEd.getText().toString().trim();
            goodsVoluem = goodsStereEd.getText().toString().trim();
            if (ExampleUtil.isEmpty(goodsKg)) {
                ExampleUtil.showToast("请填写货物重量", getActivity());
                return;
            }

            if (ExampleUtil.isEmpty(goodsVoluem)) {
                ExampleUtil.showToast("请选择货物体积", getActivity());
                return;
            }

            if (ExampleUtil.isEmpty(carLengthCode) || ExampleUtil.isEmpty(carTypeCode)) {
                ExampleUtil.showToast("请选择车型", getActivity());
                return;
            }

            if (ExampleUtil.isEmpty(fromAddress) || ExampleUtil.isEmpty(fromMobile)
                    || ExampleUtil.isEmpty(fromName) || ExampleUtil.isEmpty(fromRegion)) {
                ExampleUtil.showToast("请选择正确发货地址", getActivity());
                return;
            }

            if (ExampleUtil.isEmpty(toAddress) || ExampleUtil.isEmpty(toMobile)
                    || ExampleUtil.isEmpty(toName) || ExampleUtil.isEmpty(toRegion)) {
                ExampleUtil.showToast("请选择正确收货地址", getActivity());
                return;
            }

            if (ExampleUtil.isEmpty(endTime) || ExampleUtil.isEmpty(startTime)) {
                ExampleUtil.showToast("请选择提货日期", getActivity());
                return;
            }

            if (ExampleUtil.isEmpty(goodsName)) {
                ExampleUtil.showToast("请填写货物名称", getActivity());
                return;
            }

            sendData();
        }
    };

    /**
     * Sender coordinates from geocoding. They start empty and are overwritten only when geocoding
     * returns a location.
     */
    public String lat = "";
    public String lon = "";

    View.OnClickListener sendTimeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // On the first tap this fetches, and getPickUpTime opens the wheel itself once days
            // arrive.
            if (dayList == null || dayList.size() == 0) {
                getPickUpTime();
            } else {
                showDateView();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_all_car, container, false);
        // findview must run before init, because init binds listeners to the views findview looks
        // up.
        findview();
        init();
        return view;
    }

    private void findview() {
        sendAdEd = (TextView) view.findViewById(R.id.ed_send_address);
        getAdEd = (TextView) view.findViewById(R.id.ed_get_address);
        sendTimeEd = (TextView) view.findViewById(R.id.ed_send_time);
        goodsNameEd = (EditText) view.findViewById(R.id.ed_goods_name);
        goodsTypeEd = (EditText) view.findViewById(R.id.ed_goods_type);
        goodsNumEd = (EditText) view.findViewById(R.id.ed_goods_num);
        needCarEd = (TextView) view.findViewById(R.id.ed_need_car_type);
        desEd = (EditText) view.findViewById(R.id.ed_send_des);
        sendGoodsBtn = (Button) view.findViewById(R.id.btn_submit_send);
        goodsKgEd = (EditText) view.findViewById(R.id.ed_goods_kg);
        goodsStereEd = (EditText) view.findViewById(R.id.ed_goods_stere);
        selectDate = ((SelectDateWhellView) view.findViewById(R.id.selectdate));
        // The wheel starts hidden and is shown only by showDateView.
        selectDate.dismiss();
    }

    private void init() {
        sendAdEd.setOnClickListener(sendAdClick);
        getAdEd.setOnClickListener(getAdClick);
        sendTimeEd.setOnClickListener(sendTimeClick);
        goodsTypeEd.setOnClickListener(goodsTypeClick);
        needCarEd.setOnClickListener(needCarClick);
        // Submit is bound here, and showTip later rebinds or unbinds it depending on the sender
        // geocoding result.
        sendGoodsBtn.setOnClickListener(sendGoodsClick);
    }

    /**
     * 发送数据
     */
    private void sendData() {
        // Keys are the request field names. goodsTypeCode is still null if no goods type was
        // picked, since submit does not check it.
        HashMap<String, String> map = new HashMap<String, String>();
        //地址信息
        map.put("Shipper", fromName);
        map.put("ShipperMobile", fromMobile);
        map.put("ShipperRegion", fromRegion);
        map.put("ShipperAddress", fromAddress);
        map.put("Consignee", toName);
        map.put("ConsigneeMobile", toMobile);
        map.put("ConsigneeRegion", toRegion);
        map.put("ConsigneeAddress", toAddress);
        map.put("PickupTime", dateString);
        map.put("Remarks", goodsRemark);
        map.put("TruckType", carTypeCode);
        map.put("TruckLength", carLengthCode);
        map.put("Longitude", lon);
        map.put("Latitude", lat);
        // The Show entries send the displayed text, region name followed by address, alongside the
        // region codes.
        map.put("ShipperRegionShow", sendAdEd.getText().toString().trim());
        map.put("ConsigneeRegionShow", getAdEd.getText().toString().trim());
        map.put("Goods", goodsName);
        map.put("GoodsType", goodsTypeCode);
        map.put("Number", goodsNum);
        map.put("StartTime", startTime);
        map.put("EndTime", endTime);
        map.put("Volume", goodsVoluem);
        map.put("Weight", goodsKg);
        VolleyHelper.postWithCircle(TAG, ConstantUtil.SEND_ALL_CAR, map, new VolleyListener(getActivity()) {
            @Override
            public void success(String msg, String obj) {
                ExampleUtil.showToast("发货成功", getActivity());
                Intent intent = new Intent(getActivity(), SelectOffer.class);
                intent.putExtra("isFirstSelectOffer", true);
                // The success payload obj is passed on to SelectOffer as the new order's OrderId.
                intent.putExtra("OrderId", obj);
                startActivity(intent);
                // Stops location updates and finishes the host activity after launching
                // SelectOffer, so going back does not return to this form.
                DoGoingForGoodsApplication.stopLocation();
                getActivity().finish();
            }

            @Override
            public void error(String error) {
                // A failure only shows a toast; all entered state stays, so the user can submit
                // again.
                ExampleUtil.showToast(error, getActivity());
            }
        }, false);

    }

    /**
     * 获取提货时间段时间限制
     */
    private void getPickUpTime() {
        VolleyHelper.getWithCircle(GET_PICK_UP_TIME, ConstantUtil.GET_PICK_UP_TIME, new VolleyListener(getActivity()) {
            @Override
            public void success(String date, String obj) {
                Log.d("dogoing", obj);
                // Each successful fetch fills a fresh list that replaces any earlier one.
                dayList = new ArrayList<>();
                dayList = MyDay.StringToList(obj, dayList);
                if (dayList != null && dayList.size() > 0) {
                    showDateView();
                } else {
                    // An empty result leaves dayList empty, so the next tap fetches again.
                    ExampleUtil.showToast("暂时无法获取时间数据", getActivity());
                }
            }

            @Override
            public void error(String error) {

            }
        }, false);
    }

    private void showDateView() {
        // The listener runs when the user confirms. It copies the selected begin and end times,
        // shows selectDay and show joined by one space in the time field, and hides the wheel.
        selectDate.show(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                endTime = selectDate.selectEndTime;
                startTime = selectDate.selectBeginTime;
                sendTimeEd.setText(selectDate.selectDay + " " + selectDate.show);
                selectDate.dismiss();
            }
        }, dayList);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed picker changes nothing, so earlier selections stay.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SEND_ADD_REQUEST_CODE:
                    fromAddress = data.getStringExtra("address");
                    fromMobile = data.getStringExtra("mobile_num");
                    fromName = data.getStringExtra("name");
                    fromRegion = data.getStringExtra("regoin_code");
                    // Region name and address are joined with no separator for display.
                    sendAdEd.setText(data.getStringExtra("regoin") + fromAddress);
                    // Only the sender address is geocoded, so lat and lon always describe the
                    // shipper.
                    locationEncodeing(fromAddress, data.getStringExtra("regoin"));
                    break;
                case GET_ADD_REQUEST_CODE:
                    toAddress = data.getStringExtra("address");
                    toMobile = data.getStringExtra("mobile_num");
                    toName = data.getStringExtra("name");
                    toRegion = data.getStringExtra("regoin_code");
                    getAdEd.setText(data.getStringExtra("regoin") + toAddress);
                    break;
                case SELECT_GOODS_TYPE_CODE:
                    // The code is what sendData posts; the name is only displayed.
                    goodsTypeCode = data.getStringExtra("goods_type_code_value");
                    Log.d("dogoing", goodsTypeCode + "-----KK");
                    goodsTypeEd.setText(data.getStringExtra("goods_type_code_name"));
                    break;
                case SELCT_CAR_TYPE:
                    needCarEd.setText(data.getStringExtra("car_type"));
                    carLengthCode = data.getStringExtra("car_length_code");
                    carTypeCode = data.getStringExtra("car_type_code");
                    break;
            }
        }
    }

    /**
     * 地址编码，取得发货地址的经纬度
     */
    private void locationEncodeing(String address, String city) {
        // City and address are concatenated, URL-encoded and put into the format string from
        // ConstantUtil.
        VolleyHelper.getWithCircle(TAG_LOCATION, String.format(ConstantUtil.LOCATION_GECODEING_NORMAL, URLEncoder.encode(city + address)),
                new VolleyListener(getActivity()) {
                    @Override
                    public void success(String date, String obj) {
                        try {
                            JSONObject jb = new JSONObject(obj);
                            // A response without a location object, or JSON that cannot be parsed,
                            // counts as an invalid address and disables submit through
                            // showTip(false).
                            JSONObject jbLoca = jb.optJSONObject("location");
                            if (jbLoca != null) {
                                lon = jbLoca.optString("lng");
                                lat = jbLoca.optString("lat");
                                showTip(true);
                            } else {
                                showTip(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showTip(false);
                        }
                    }

                    @Override
                    public void error(String error) {
                        showTip(false);
                    }
                });
    }

    /**
     * 信息提示
     *
     * @param isCanSend
     */
    private void showTip(boolean isCanSend) {
        // true restores the submit listener and the yellow background. false shows a dialog whose
        // button reopens the sender picker, then removes the submit listener and grays the button,
        // so submit stays inactive until a later sender pick geocodes.
        if (isCanSend) {
            sendGoodsBtn.setOnClickListener(sendGoodsClick);
            sendGoodsBtn.setBackgroundResource(R.drawable.bg_btn_yellow_circle);
        } else {
            SelfDialog.getInstance().show(getActivity(), "当前发货地址不是有效地址，请重新选择", new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    SelfDialog.getInstance().dismiss();
                    Intent intent = new Intent(getActivity(), SelectSendOrGetAddress.class);
                    intent.putExtra("isSend", true);
                    startActivityForResult(intent, SEND_ADD_REQUEST_CODE);
                }
            });
            sendGoodsBtn.setOnClickListener(null);
            sendGoodsBtn.setBackgroundResource(R.drawable.bg_btn_gray);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Location is stopped both here and in onDestroy, as well as after a successful submit.
        DoGoingForGoodsApplication.stopLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DoGoingForGoodsApplication.stopLocation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name passed here must match the one in onPause so the analytics page timing
        // pairs up.
        MobclickAgent.onPageStart("整车发货");
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("整车发货");
        MobclickAgent.onPause(getActivity());
    }
}
