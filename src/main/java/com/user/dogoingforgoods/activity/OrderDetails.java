/*
 * Shows one freight order fetched from the server by the "OrderId" intent extra and lets the user
 * act on it according to its status code. onCreate binds the views, wires the click listeners,
 * starts the detail request and registers a push receiver. Each successful response replaces
 * oInfo, and setView repaints every section from it. setView also rebuilds imageArray as the
 * pickup photo URLs followed by the sign photo URLs, and every photo click hands that combined
 * list to ShowWebImageActivity with a start index into it. The main button either confirms receipt
 * or republishes the order, then finishes with a result extra that names which order list the
 * caller should reload.
 */
package com.user.dogoingforgoods.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.adapter.TakePhotoAdapter;
import com.user.dogoingforgoods.constant.ConstantUtil;
import com.user.dogoingforgoods.constant.ResultCode;
import com.user.dogoingforgoods.entity.OrderInfo;
import com.user.dogoingforgoods.internet.VolleyHelper;
import com.user.dogoingforgoods.internet.VolleyListener;
import com.user.dogoingforgoods.jpush.ExampleUtil;
import com.user.dogoingforgoods.utils.MLoad;
import com.user.dogoingforgoods.views.CircleImageView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderDetails extends BaseActivity {
    /**
     * Request tag for the republish call; the other two requests use TAG instead.
     */
    private static final String REPEAT_ORDER = "repeat_order";
    private static final String TAG = "OrderDetails";
    private TextView orderNumTv, createTimeTv, payTypeTv, sendNameTv, sendMobileTv, sendAddressTv, getNameTv, getMobileTv, getAddressTv, goodsInfoTv;
    private LinearLayout takeGoodsLl, getGoodsLl, crossReturnLl, orderPriceLl;
    private GridView takeGrid, getGrid;
    private ImageView orderStatusImg, takeGoodsImg, getGoodsImg, crossReturnImg;
    private Button drwabackBtn, goodsDetailsBtn;
    private TextView goodsDesTv, orderPriceTv, carNumTv, driverNameTv, driverMobileTv, takeGoodsMarkTv, getGoodsMarkTv;
    private RelativeLayout driverInfoRl, callDriverRl;
    private CircleImageView driverHeaderImg;
    private View takeGoodsLine, getGoodsLine;
    /**
     * Parsed order from the latest detail response. It is null until the first request succeeds
     * and is replaced whenever a push broadcast triggers another fetch.
     */
    private OrderInfo oInfo;
    TakePhotoAdapter takeAdapter, getAdapter;
    private MessageReceiver mMessageReceiver;
    /**
     * True between onResume and onPause. Because it is static, it reflects whichever OrderDetails
     * instance last resumed or paused, not one particular screen.
     */
    public static boolean isForeground = false;

    /**
     * Holds the pickup photo URLs first and the sign photo URLs after them. Every viewer start
     * index computed by the click handlers relies on that order, and setView empties and refills
     * the list on each redraw.
     */
    public List<String> imageArray = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: findview needs the layout that baseInit sets, and init both wires
        // listeners and starts getData, so every view field must already be bound.
        super.onCreate(savedInstanceState);
        baseInit(R.layout.activity_order_details, getString(R.string.order_details));
        findview();
        init();
        //通信
        registerMessageReceiver();
    }

    /**
     * Binds each widget field to its layout id. It must run before any code that reads these
     * fields, including setView.
     */
    private void findview() {
        orderNumTv = (TextView) findViewById(R.id.tv_order_num);
        orderStatusImg = (ImageView) findViewById(R.id.img_status);
        createTimeTv = (TextView) findViewById(R.id.tv_order_create_time);
        payTypeTv = (TextView) findViewById(R.id.tv_pay_way);
        sendNameTv = (TextView) findViewById(R.id.tv_send_name);
        sendMobileTv = (TextView) findViewById(R.id.tv_send_mobile);
        sendAddressTv = (TextView) findViewById(R.id.tv_send_address);
        getNameTv = (TextView) findViewById(R.id.tv_get_name);
        getMobileTv = (TextView) findViewById(R.id.tv_get_mobile);
        getAddressTv = (TextView) findViewById(R.id.tv_get_address);
        goodsInfoTv = (TextView) findViewById(R.id.tv_goods_info);
        takeGrid = (GridView) findViewById(R.id.take_goods_grid);
        getGrid = (GridView) findViewById(R.id.get_goods_grid);
        takeGoodsImg = (ImageView) findViewById(R.id.img_take_goods);
        getGoodsImg = (ImageView) findViewById(R.id.img_get_goods);
        crossReturnImg = (ImageView) findViewById(R.id.img_cross_return);
        takeGoodsLl = (LinearLayout) findViewById(R.id.ll_take_goods_sure);
        getGoodsLl = (LinearLayout) findViewById(R.id.ll_get_goods_sure);
        crossReturnLl = (LinearLayout) findViewById(R.id.ll_cross_return);
        goodsDesTv = (TextView) findViewById(R.id.tv_goods_des);
        goodsDetailsBtn = (Button) findViewById(R.id.btn_goods_details);

        orderPriceLl = (LinearLayout) findViewById(R.id.ll_order_price);
        orderPriceTv = (TextView) findViewById(R.id.tv_order_price);
        drwabackBtn = (Button) findViewById(R.id.btn_apply_drawback);
        carNumTv = (TextView) findViewById(R.id.tv_car_number);
        driverMobileTv = (TextView) findViewById(R.id.tv_driver_mobile);
        driverNameTv = (TextView) findViewById(R.id.tv_driver_name);
        driverHeaderImg = (CircleImageView) findViewById(R.id.img_driver_header);

        driverInfoRl = (RelativeLayout) findViewById(R.id.rl_driver_info);
        callDriverRl = (RelativeLayout) findViewById(R.id.rl_call_driver);

        takeGoodsMarkTv = (TextView) findViewById(R.id.tv_take_goods_mark);
        getGoodsMarkTv = (TextView) findViewById(R.id.tv_get_goods_mark);
        takeGoodsLine = findViewById(R.id.view_take_goods_mark);
        getGoodsLine = findViewById(R.id.view_get_goods_mark);

    }

    /**
     * Installs the button handlers and the three status-icon handlers, then requests the order.
     * Each icon handler opens the viewer only when imageArray holds at least one URL, so nothing
     * happens before photos arrive.
     */
    private void init() {
        goodsDetailsBtn.setOnClickListener(btnClick);
        drwabackBtn.setOnClickListener(dewaBackClick);
        takeGoodsImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(imageArray.size()>0){
                    // Assigns the list reference itself, so the viewer reads this activity's list,
                    // including any later refill by setView.
                    ShowWebImageActivity.imageArray = imageArray;
                    Intent i = new Intent(OrderDetails.this,ShowWebImageActivity.class);
                    // Pickup photos come first in imageArray, so this icon starts the viewer at
                    // index 0.
                    i.putExtra("position",0);
                    startActivity(i);
                }
            }
        });

        getGoodsImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(imageArray.size()>0){
                    ShowWebImageActivity.imageArray = imageArray;
                    Intent i = new Intent(OrderDetails.this,ShowWebImageActivity.class);
                    // The sign photos stand after the pickup photos in imageArray, so while the
                    // pickup section is visible the first one is at the pickup photos' count.
                    if(takeGoodsLl.getVisibility()==View.VISIBLE){
                        // For example, with 3 pickup URLs the viewer opens at index 3. A null
                        // PickupUrl gives index 0.
                        i.putExtra("position",oInfo.PickupUrl == null ? 0 : oInfo.PickupUrl.size());
                    }else {
                        i.putExtra("position",0);
                    }
                    startActivity(i);
                }
            }
        });
        crossReturnImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(imageArray.size()>0){
                    ShowWebImageActivity.imageArray = imageArray;
                    Intent i = new Intent(OrderDetails.this,ShowWebImageActivity.class);
                    // Uses fixed start indices here: 2 while the pickup section is visible,
                    // otherwise 1.
                    if(takeGoodsLl.getVisibility()==View.VISIBLE){
                        i.putExtra("position",2);
                    }else {
                        i.putExtra("position",1);
                    }
                    startActivity(i);
                }
            }
        });
        getData();
    }

    /**
     * Dials the customer service number from R.string.severs_tell directly. ACTION_CALL needs the
     * CALL_PHONE permission on Android.
     */
    View.OnClickListener dewaBackClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getString(R.string.severs_tell)));
            startActivity(intent);
        }
    };

    /**
     * Routes the main button by oInfo.OrderStatus, matching the labels setView gives it. Codes 13
     * and 15 republish, 30 confirms receipt, and 31 and 32 only show a toast; any other code does
     * nothing.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (oInfo.OrderStatus) {
                case 13:
                    repeatSendOrder();
                    break;
                case 15:
                    repeatSendOrder();
                    break;
                case 30:
                    sureOrderGet();
                    break;
                case 31:
                    ExampleUtil.showToast("功能正在赶来的路上，敬请期待...", OrderDetails.this);

                    break;
                case 32:
                    ExampleUtil.showToast("功能正在赶来的路上，敬请期待...", OrderDetails.this);
                    break;
            }
        }
    };

    /**
     * Sends the confirm-receipt GET with the order id formatted into the URL. Only a response body
     * equal to "true" counts as success: the activity then returns RESULT_OK with a refresh code
     * and closes. Any other body shows a retry toast and leaves the screen open.
     */
    private void sureOrderGet() {
        VolleyHelper.getWithCircle(TAG, String.format(ConstantUtil.ORDER_SURE_GET, oInfo.OrderId), new VolleyListener(OrderDetails.this) {
            @Override
            public void success(String date, String obj) {
                if (obj != null && obj.equals("true")) {
                    Intent intent = new Intent();
                    // OrderType 2 maps to the full-truck refresh code. Every other type, including
                    // unknown values, maps to the shared-load code.
                    if (oInfo.OrderType != 2) {
                        intent.putExtra("fight_car_or_all_car", ResultCode.FIGHT_CAR_PENGING_REFUSH);
                    } else {
                        intent.putExtra("fight_car_or_all_car", ResultCode.ALL_CAR_PENDING_REFUSH);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ExampleUtil.showToast("确认收货失败，请重试", context);
                }

            }

            @Override
            public void error(String error) {
                ExampleUtil.showToast(error, context);
            }
        }, false);
    }

    /**
     * Posts the order id as the form field "OrderId" to publish the order again. On success it
     * shows a toast, returns RESULT_OK and closes; an error only shows a toast.
     */
    private void repeatSendOrder() {
        HashMap<String, String> map = new HashMap<>();
        map.put("OrderId", oInfo.OrderId);
        VolleyHelper.postWithCircle(REPEAT_ORDER, ConstantUtil.REPEAT_ADD_ORDER, map, new VolleyListener(this) {
            @Override
            public void success(String date, String obj) {
                ExampleUtil.showToast("订单重新发布成功", context);
                // Like sureOrderGet, the order-type code tells HomePage which list to reload.
                setResult(RESULT_OK, new Intent().putExtra("fight_car_or_all_car", oInfo.OrderType == 2 ? ResultCode.ALL_CAR_PENDING_REFUSH : ResultCode.FIGHT_CAR_PENGING_REFUSH));
                finish();
            }

            @Override
            public void error(String error) {
                ExampleUtil.showToast(error, context);
            }
        }, false);
    }

    /**
     * Fetches details for the id the caller passed in. It runs once from init and again on each
     * push broadcast. On success it replaces oInfo and redraws the whole screen; on error the
     * previous data stays on screen.
     */
    private void getData() {
        VolleyHelper.getWithCircle(TAG, String.format(ConstantUtil.GET_ORDER_DETAILS, getIntent().getStringExtra("OrderId")), new VolleyListener(this) {
            @Override
            public void success(String msg, String obj) {
                oInfo = OrderInfo.StringToEntity(obj);

                setView();
            }

            @Override
            public void error(String error) {
                ExampleUtil.showToast(error, OrderDetails.this);
            }
        }, true);
    }

    /**
     * Redraws every section from oInfo. Most views are first made visible and then hidden when
     * their data is absent. Because of this, a redraw after a push brings back sections that an
     * earlier pass hid.
     */
    private void setView() {
        // 重新加载时先清空，避免图片重复
        imageArray.clear();
        if (ExampleUtil.isEmpty(oInfo.RecRemarks)) {
            getGoodsLine.setVisibility(View.GONE);
            getGoodsMarkTv.setVisibility(View.GONE);
        } else {
            getGoodsLine.setVisibility(View.VISIBLE);
            getGoodsMarkTv.setVisibility(View.VISIBLE);
            getGoodsMarkTv.setText("收货备注：" + ExampleUtil.EmptyStringFormat(oInfo.RecRemarks));
        }
        if (ExampleUtil.isEmpty(oInfo.PickRemarks)) {
            takeGoodsLine.setVisibility(View.GONE);
            takeGoodsMarkTv.setVisibility(View.GONE);
        } else {
            takeGoodsLine.setVisibility(View.VISIBLE);
            takeGoodsMarkTv.setVisibility(View.VISIBLE);
            takeGoodsMarkTv.setText("取货备注：" + ExampleUtil.EmptyStringFormat(oInfo.PickRemarks));
        }
        orderNumTv.setText("订单号：" + ExampleUtil.EmptyStringFormat(oInfo.OrderId));
        createTimeTv.setText("创建时间：" + ExampleUtil.EmptyStringFormat(oInfo.CreateTime));
        payTypeTv.setVisibility(View.VISIBLE);
        // PayMode 0 hides the line, 1 shows online payment, and any other value shows cash on
        // delivery.
        if (oInfo.PayMode == 0) {
            payTypeTv.setVisibility(View.GONE);
        } else if (oInfo.PayMode == 1) {
            payTypeTv.setText("支付方式：在线支付");
        } else {
            payTypeTv.setText("支付方式：货到付款");
        }
        sendNameTv.setText("发货人：" + ExampleUtil.EmptyStringFormat(oInfo.Shipper));
        sendMobileTv.setText(ExampleUtil.EmptyStringFormat(oInfo.ShipperMobile));
        sendAddressTv.setText("地    址：" + ExampleUtil.EmptyStringFormat(oInfo.ShipperRegionShow) + "  " + ExampleUtil.EmptyStringFormat(oInfo.ShipperAddress));

        getNameTv.setText("收货人：" + ExampleUtil.EmptyStringFormat(oInfo.Consignee));
        getMobileTv.setText(ExampleUtil.EmptyStringFormat(oInfo.ConsigneeMobile));
        getAddressTv.setText("地    址：" + ExampleUtil.EmptyStringFormat(oInfo.ConsigneeRegionShow) + "  " + ExampleUtil.EmptyStringFormat(oInfo.ConsigneeAddress));
        // The driver block appears only for a plate of exactly 7 characters. Otherwise the whole
        // block, including the call row, stays hidden.
        if (ExampleUtil.isEmpty(oInfo.PlateNumber) || oInfo.PlateNumber.length() != 7) {
            driverInfoRl.setVisibility(View.GONE);
        } else {
            driverInfoRl.setVisibility(View.VISIBLE);
            // Masks the two middle characters, so "1234567" becomes "12**567".
            carNumTv.setText(oInfo.PlateNumber.substring(0, 2) + "**" + oInfo.PlateNumber.substring(4,7));
            if (!ExampleUtil.isEmpty(oInfo.DriverName)) {
                // Keeps only the first character of the driver's name, followed by the masked
                // suffix.
                driverNameTv.setText(oInfo.DriverName.substring(0, 1) + "**司机");
            } else {
                driverNameTv.setText("**司机");
            }

            // Without an 11-character number, the call row only shows a toast and the number text
            // is blank.
            if (ExampleUtil.isEmpty(oInfo.DriverTelephone) || oInfo.DriverTelephone.length() != 11) {
                callDriverRl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ExampleUtil.showToast("司机电话号码为空，请联系客服人员", OrderDetails.this);
                    }
                });
                driverMobileTv.setText("");
            } else {
                // Hides characters 3 to 6, so "12345678901" becomes "123**8901".
                driverMobileTv.setText(oInfo.DriverTelephone.substring(0, 3) + "**" + oInfo.DriverTelephone.subSequence(7, 11));
                callDriverRl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dials the full, unmasked number held in oInfo.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + oInfo.DriverTelephone));
                        startActivity(intent);
                    }
                });
            }
            ImageLoader.getInstance().displayImage(oInfo.TruckHeadPicUrl, driverHeaderImg, MLoad.getInstance().optionDriver);
        }
        orderPriceTv.setVisibility(View.VISIBLE);
        // Only the price text is hidden when Price is empty; orderPriceLl is made visible in both
        // goods branches below. Price must parse as a decimal for BigDecimal, whose toString keeps
        // the given scale, so "120.50" stays "120.50".
        if (ExampleUtil.isEmpty(oInfo.Price)) orderPriceTv.setVisibility(View.GONE);
        else orderPriceTv.setText("¥" + new BigDecimal(oInfo.Price).toString());

        // Each goods fragment is either empty or its value plus a unit and two trailing spaces.
        // This lets absent fields drop out of the summary without leaving gaps.
        String goodsNum;
        // 是否是提供的数量来显示的东西
        if (ExampleUtil.isEmpty(oInfo.Number)) {
            goodsNum = "";
        } else {
            goodsNum = ExampleUtil.EmptyStringFormat(oInfo.Number) + "件  ";
        }
        String voluem;
        // 是否是提供的体积来显示的东西
        if (ExampleUtil.isEmpty(oInfo.Volume)) {
            voluem = "";
        } else {
            voluem = oInfo.Volume + "m³  ";
        }
        String carLength;
        // 是否是提供的车长来显示的东西
        if (ExampleUtil.isEmpty(oInfo.TruckLengthShow)) {
            carLength = "";
        } else {
            carLength = oInfo.TruckLengthShow + "米  ";
        }
        String weight;
        // 是否是提供的重量来显示的东西
        if (oInfo.OrderType == 2) {
            if (ExampleUtil.isEmpty(oInfo.Weight)) {
                weight = "";
            } else {
                weight = ExampleUtil.EmptyStringFormat(oInfo.Weight) + getString(R.string.dun) + "  ";
            }
            orderPriceLl.setVisibility(View.VISIBLE);
            goodsInfoTv.setText(ExampleUtil.EmptyStringFormat(oInfo.Goods + "  ") + "整车   " + ExampleUtil.EmptyStringFormat(oInfo.TruckTypeShow) + carLength + goodsNum + weight + voluem);
        } else {
            if (ExampleUtil.isEmpty(oInfo.Weight)) {
                weight = "";
            } else {
                weight = ExampleUtil.EmptyStringFormat(oInfo.Weight) + getString(R.string.kg) + "  ";
            }
            goodsInfoTv.setText(ExampleUtil.EmptyStringFormat(oInfo.Goods + "  ") + "零担   " + ExampleUtil.EmptyStringFormat(oInfo.TruckTypeShow) + carLength + goodsNum + weight + voluem);
            orderPriceLl.setVisibility(View.VISIBLE);
        }
        goodsDesTv.setVisibility(View.VISIBLE);
        // Shows the remarks right after "备注" with no separator. The view is hidden when Remarks is
        // empty.
        if (ExampleUtil.isEmpty(oInfo.Remarks))
            goodsDesTv.setVisibility(View.GONE);
        else
            goodsDesTv.setText("备注" + oInfo.Remarks);

        // The pickup photo section stays visible only when there is at least one pickup URL.
        findViewById(R.id.ll_picture).setVisibility(View.VISIBLE);
        if (oInfo.PickupUrl == null || oInfo.PickupUrl.size() == 0) {
            findViewById(R.id.ll_picture).setVisibility(View.GONE);

        } else {
            // Pickup URLs go in before the sign URLs, so a grid position here equals the viewer
            // index.
            imageArray.addAll(oInfo.PickupUrl);
            takeAdapter = new TakePhotoAdapter(oInfo.PickupUrl, this);
            takeGrid.setAdapter(takeAdapter);
            takeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if(imageArray.size()>0){
                        ShowWebImageActivity.imageArray = imageArray;
                        Intent i = new Intent(OrderDetails.this,ShowWebImageActivity.class);
                        i.putExtra("position",position);
                        startActivity(i);
                    }
                }
            });

        }
        findViewById(R.id.ll_picture2).setVisibility(View.VISIBLE);
        if (oInfo.SignUrl == null || oInfo.SignUrl.size() == 0) {
            findViewById(R.id.ll_picture2).setVisibility(View.GONE);

        } else {
            // Sign URLs are appended after all pickup URLs, so their viewer indices are offset by
            // the pickup count.
            imageArray.addAll(oInfo.SignUrl);
            getAdapter = new TakePhotoAdapter(oInfo.SignUrl, this);
            getGrid.setAdapter(getAdapter);
            getGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if(imageArray.size()>0){
                        ShowWebImageActivity.imageArray = imageArray;
                        Intent i = new Intent(OrderDetails.this,ShowWebImageActivity.class);
                        // For example, with 2 pickup photos, tapping the third sign photo
                        // (position 2) opens the viewer at index 4.
                        int pickupCount = oInfo.PickupUrl == null ? 0 : oInfo.PickupUrl.size();
                        i.putExtra("position",pickupCount+position);
                        startActivity(i);
                    }
                }
            });

        }
        // The cross-return section is hidden on every redraw, whatever the status.
        crossReturnLl.setVisibility(View.GONE);

        orderStatusImg.setVisibility(View.VISIBLE);
        // The status code sets the main button label, the service-call button and the status icon.
        // Codes 13 and 15 offer "再次发布", 30 offers "确认收货", and 31 and 32 show "评价". Any other code
        // hides both buttons and the status icon.
        switch (oInfo.OrderStatus) {
            case 13:
                drwabackBtn.setVisibility(View.GONE);
                goodsDetailsBtn.setVisibility(View.VISIBLE);
                goodsDetailsBtn.setText("再次发布");
                orderStatusImg.setBackgroundResource(R.drawable.order_end_icon);
                break;
            case 15:
                drwabackBtn.setVisibility(View.GONE);
                goodsDetailsBtn.setVisibility(View.VISIBLE);
                goodsDetailsBtn.setText("再次发布");
                orderStatusImg.setBackgroundResource(R.drawable.order_end_icon);
                break;
            case 30:
                drwabackBtn.setVisibility(View.VISIBLE);
                goodsDetailsBtn.setVisibility(View.VISIBLE);
                goodsDetailsBtn.setText("确认收货");
                orderStatusImg.setBackgroundResource(R.drawable.sure_reciver);
                break;
            case 31:
                drwabackBtn.setVisibility(View.VISIBLE);
                goodsDetailsBtn.setVisibility(View.VISIBLE);
                goodsDetailsBtn.setText("评价");
                orderStatusImg.setBackgroundResource(R.drawable.order_finish);
                break;
            case 32:
                goodsDetailsBtn.setText("评价");
                drwabackBtn.setVisibility(View.VISIBLE);
                goodsDetailsBtn.setVisibility(View.VISIBLE);
                orderStatusImg.setBackgroundResource(R.drawable.order_finish);
                break;
            default:
                drwabackBtn.setVisibility(View.GONE);
                goodsDetailsBtn.setVisibility(View.GONE);
                orderStatusImg.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    public void onResume() {
        // Sets the flag before the superclass call, so it is already true while the rest of
        // onResume runs.
        isForeground = true;
        super.onResume();
        // Pairs with onPageEnd in onPause, which uses the same page name.
        MobclickAgent.onPageStart("整车订单待处理");
        // 友盟统计
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        isForeground = false;
        super.onPause();
        MobclickAgent.onPageEnd("整车订单待处理");
        // 友盟统计
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver that onCreate registered. unregisterReceiver throws
        // IllegalArgumentException for a receiver that was never registered, so the two calls must
        // stay balanced.
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * 注册广播接收
     */
    public void registerMessageReceiver() {
        // Registered dynamically, so it only receives the action while this activity is alive. The
        // priority affects only ordered broadcasts.
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        registerReceiver(mMessageReceiver, filter);
    }

    /**
     * Refetches the order on each matching broadcast, and the screen is redrawn through the
     * success path of getData.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again even though the filter lists only this one action.
            if ("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
                getData();
                Log.d("dogoing", "收到了推送透传过来的消息");
            }
        }
    }
}
