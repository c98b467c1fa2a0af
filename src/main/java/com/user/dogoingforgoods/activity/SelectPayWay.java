/*
 * Shows one order's details and lets the user confirm it with either online payment or payment on
 * delivery. On creation the activity binds its views, reads the order id from the launching
 * intent, fetches the order and fills the views from the parsed OrderInfo. The confirm button
 * posts the chosen pay mode. On success an online choice runs PayTask on a background thread, and
 * its result comes back to mHandler on the main thread; a delivery choice finishes at once. A push
 * broadcast that carries an OrderId reloads the page, and every exit goes through setFinish so the
 * caller always receives a result.
 */
package com.user.dogoingforgoods.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.user.dogoingforgoods.Manifest;
import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.constant.ConstantUtil;
import com.user.dogoingforgoods.constant.ResultCode;
import com.user.dogoingforgoods.entity.OrderInfo;
import com.user.dogoingforgoods.entity.PayResult;
import com.user.dogoingforgoods.internet.VolleyHelper;
import com.user.dogoingforgoods.internet.VolleyListener;
import com.user.dogoingforgoods.jpush.ExampleUtil;
import com.user.dogoingforgoods.views.SelfDialog;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * <p/>
 * 选择支付方式或确认货到付款
 */
public class SelectPayWay extends BaseActivity {
    /**
     * Code that pay() puts on its Message and mHandler switches on; any other what value falls to
     * the default branch and is ignored.
     */
    private static final int SDK_PAY_FLAG = 1; // 支付宝支付结果消息
    private static final String TAG = "SelectPayWay";
    private static final String PAY_FINISH = "pay_finish"; // 支付结束的tag
    /**
     * Also used as the Volley tag of the confirm post, so it is kept apart from TAG, which tags
     * the detail fetch.
     */
    private static final String CONFIRM_PAY_MODEL = "confirm_pay_model"; //确认支付方式
    private TextView name, startAdd, endAdd, time, orderNum, goodsType,
            goodsNum, carType, orderPriceTv, transportPriceTv,
            crossReturnPriceTv, supvaPriceTv, allPriceTv, distantPriceTv; //货物名称/货物的发货装地址/收货地址/创建时间/订单号/货物类型/货物体积和重量/车型/主单价/长途运费/过路过桥费/货物保价/合计
    private Button sureOrderBtn; //确认订单的button
    /**
     * Assigned only in getData's success callback and null until the first response, so setView
     * must not run before that callback.
     */
    private OrderInfo oInfo;

    private LinearLayout supportValuesLl; //保价那一行，整行可见
    private LinearLayout crossReturnPriceLl; // 过路过桥费那一行，整行可见

    /**
     * Read by both the detail fetch and the confirm request; init sets it from the launching
     * intent and MessageReceiver overwrites it.
     */
    private String orderId = null;
    private LinearLayout selectPayWayLl;
    private LinearLayout onlinePayLl;
    private LinearLayout goodsToFunkLl;
    private ImageView onlinePayImg;
    private ImageView goodsToFunkImg;
    private LinearLayout zhifubaoLl;
    private LinearLayout payWayChildLl;
    private ImageView alpayImg;
    private MessageReceiver mMessageReceiver;
    /**
     * Static, so it is shared by all instances; onResume sets it and onPause clears it to track
     * whether this screen is in the foreground.
     */
    public static boolean isForeground = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back action also goes through setFinish, so leaving by back still returns RESULT_OK
        // with the order-kind extra.
        baseInit(R.layout.activity_select_pay_way, getString(R.string.select_pay_way), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFinish(); //结束界面
            }
        });
        // findview must run before init because init uses the bound fields straight away.
        findview();
        init();
        // Registered here and unregistered in onDestroy; the two calls must stay paired because
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        registerMessageReceiver();
    }

    private void findview() {
        name = (TextView) findViewById(R.id.tv_goods_name);
        startAdd = (TextView) findViewById(R.id.tv_send_add);
        endAdd = (TextView) findViewById(R.id.tv_get_add);
        time = (TextView) findViewById(R.id.tv_time);
        orderNum = (TextView) findViewById(R.id.tv_order_num);
        goodsType = (TextView) findViewById(R.id.tv_goods_type);
        goodsNum = (TextView) findViewById(R.id.tv_goods_num);
        carType = (TextView) findViewById(R.id.tv_car_type);
        orderPriceTv = (TextView) findViewById(R.id.tv_price);
        crossReturnPriceLl = (LinearLayout) findViewById(R.id.ll_cross_return_price);
        supportValuesLl = (LinearLayout) findViewById(R.id.ll_goods_support_values);
        transportPriceTv = (TextView) findViewById(R.id.tv_transport_price);
        crossReturnPriceTv = (TextView) findViewById(R.id.tv_cross_return_price);
        supvaPriceTv = (TextView) findViewById(R.id.tv_goods_suport_values);
        allPriceTv = (TextView) findViewById(R.id.tv_all_price);
        sureOrderBtn = (Button) findViewById(R.id.btn_sure_order);
        selectPayWayLl = (LinearLayout) findViewById(R.id.ll_pay_way_select);
        onlinePayLl = (LinearLayout) findViewById(R.id.ll_online_pay);
        goodsToFunkLl = (LinearLayout) findViewById(R.id.ll_goods_to_funk);
        onlinePayImg = (ImageView) findViewById(R.id.img_online_pay);
        goodsToFunkImg = (ImageView) findViewById(R.id.img_goods_to_funk);
        zhifubaoLl = (LinearLayout) findViewById(R.id.ll_zhifubao);
        payWayChildLl = (LinearLayout) findViewById(R.id.ll_online_pay_way_child);
        distantPriceTv = (TextView) findViewById(R.id.tv_distant_transport_price);
        alpayImg = (ImageView) findViewById(R.id.img_zhifubao);

    }

    private void init() {
        // The main unit-price text is hidden in every case on this screen.
        orderPriceTv.setVisibility(View.GONE);
        //判断是否是拼车，并进行布局调整
        if (getIntent().getBooleanExtra("isFightCar", false)) {
            // For a carpool order the insured-value row, the road and bridge fee row, their
            // dividers and the cash-on-delivery option are all hidden, which leaves online payment
            // as the only choice.
            supportValuesLl.setVisibility(View.GONE);
            crossReturnPriceLl.setVisibility(View.GONE);
            findViewById(R.id.line1).setVisibility(View.GONE);
            findViewById(R.id.line2).setVisibility(View.GONE);
            goodsToFunkLl.setVisibility(View.GONE);
        }
        // Online payment with the wallet item is the default choice; sureClick reads
        // onlinePayImg's selected state to decide which PayModel it sends.
        alpayImg.setSelected(true);
        onlinePayImg.setSelected(true);
        sureOrderBtn.setText("确认订单并支付");
        onlinePayLl.setOnClickListener(onlinePayClick);
        sureOrderBtn.setOnClickListener(sureClick);
        goodsToFunkLl.setOnClickListener(goodsToFunkClick);

        orderId = getIntent().getStringExtra("OrderId");
        Log.d("dogoing",orderId);
        getData();
    }

    /**
     * 获取网络数据
     */
    private void getData() {
        VolleyHelper.getWithCircle(TAG, String.format(ConstantUtil.GET_ORDER_DETAILS, orderId), new VolleyListener(SelectPayWay.this) {
            @Override
            public void success(String msg, String obj) {
                // Because a push broadcast can call getData again, this may run several times, and
                // each run replaces oInfo and redraws every view.
                oInfo = OrderInfo.StringToEntity(obj);
                setView();
            }

            @Override
            public void error(String error) {
                ExampleUtil.showToast(error,SelectPayWay.this);
            }
        }, true);
    }

    /**
     * 根据返回的数据显示界面
     */
    private void setView() {
        name.setText(ExampleUtil.EmptyStringFormat(oInfo.Goods));
        startAdd.setText(ExampleUtil.EmptyStringFormat(oInfo.ShipperRegionShow));
        endAdd.setText(ExampleUtil.EmptyStringFormat(oInfo.ConsigneeRegionShow));
        orderNum.setText("订单号：" + ExampleUtil.EmptyStringFormat(oInfo.OrderId));
        time.setText(ExampleUtil.EmptyStringFormat(oInfo.CreateTime));

        // For a whole-truck order, volume and weight in tonnes go to goodsType and truck type and
        // length go to carType. Otherwise volume and weight in kilograms are written to carType,
        // and goodsType keeps its layout text.
        if (oInfo.OrderType == 2) {// 整车
            goodsType.setText(ExampleUtil.EmptyStringFormat(oInfo.Volume) + "m³  " + ExampleUtil.EmptyStringFormat(oInfo.Weight) + getString(R.string.dun));
            carType.setText(ExampleUtil.EmptyStringFormat(oInfo.TruckTypeShow) + "  " + ExampleUtil.EmptyStringFormat(oInfo.TruckLengthShow));
        } else {
            carType.setText(ExampleUtil.EmptyStringFormat(oInfo.Volume) + "m³  " + ExampleUtil.EmptyStringFormat(oInfo.Weight) + getString(R.string.kg));
        }

        // Once the server holds a pay mode, the choice panel is hidden. PayMode 1 keeps
        // onlinePayImg selected so confirming sends 1 again, and PayMode 2 clears it so confirming
        // sends 2. Any other value leaves the panel visible.
        if (oInfo.PayMode == 1) { //线上支付

            selectPayWayLl.setVisibility(View.GONE);
            sureOrderBtn.setText("去支付");

        } else if (oInfo.PayMode == 2) { //线下或货到付款
            selectPayWayLl.setVisibility(View.GONE);
            onlinePayImg.setSelected(false);
            sureOrderBtn.setText("确认订单");
        }

        // Freight fills both the transport row and the long-distance row. For example, a Freight
        // of "120.50" is shown as ￥120.50 because BigDecimal keeps the scale as sent, while text
        // that is not a decimal number throws NumberFormatException.
        if (ExampleUtil.isEmpty(oInfo.Freight)) {
            transportPriceTv.setText("￥0");
            distantPriceTv.setText("￥0");
        } else {
            distantPriceTv.setText("￥"+new BigDecimal(oInfo.Freight).toString());
            transportPriceTv.setText("￥" + new BigDecimal(oInfo.Freight));
        }

        // Each fee is printed the same way: empty becomes ￥0, and anything else goes through
        // BigDecimal.
        if (ExampleUtil.isEmpty(oInfo.RateFeeValue)) {
            supvaPriceTv.setText("￥0");
        } else
            supvaPriceTv.setText("￥" + new BigDecimal(oInfo.RateFeeValue).toString());

        if (ExampleUtil.isEmpty(oInfo.ReturnValue)) {
            crossReturnPriceTv.setText("￥0");
        } else
            crossReturnPriceTv.setText("￥" + new BigDecimal(oInfo.ReturnValue).toString());

        // The total is taken from the server's Price as it is and is not summed from the rows
        // above.
        if (ExampleUtil.isEmpty(oInfo.Price)) {
            allPriceTv.setText("￥0");
        } else
            allPriceTv.setText("￥" + new BigDecimal(oInfo.Price).toString());

    }

    // 选择在线支付的点击事件
    View.OnClickListener onlinePayClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Choosing online payment also selects the wallet item again and shows its child
            // options, which undoes goodsToFunkClick.
            onlinePayImg.setSelected(true);
            goodsToFunkImg.setSelected(false);
            alpayImg.setSelected(true);
            sureOrderBtn.setText("确认订单并支付");
            payWayChildLl.setVisibility(View.VISIBLE);
        }
    };

    //选择货到付款的点击事件
    View.OnClickListener goodsToFunkClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing onlinePayImg is what makes sureClick send PayModel 2; clearing alpayImg and
            // hiding the child options only change the display.
            onlinePayImg.setSelected(false);
            goodsToFunkImg.setSelected(true);
            alpayImg.setSelected(false);
            sureOrderBtn.setText("确认订单");
            payWayChildLl.setVisibility(View.GONE);
        }
    };

    /**
     * 确认按钮点击事件
     */
    View.OnClickListener sureClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HashMap<String, String> map = new HashMap<String, String>();
            // For example, after goodsToFunkClick the map holds PayModel=2 plus the OrderId, and
            // the default state sends PayModel=1.
            if (onlinePayImg.isSelected()) {
                map.put("PayModel", "1");
            } else {
                map.put("PayModel", "2");
            }
            map.put("OrderId", orderId);
            confirmPayModle(map);
        }
    };

    /**
     * 确认支付的方式
     */
    private void confirmPayModle(HashMap<String, String> map) {
        // On success the response body obj is passed unchanged to pay() as the payment order
        // string when online payment is selected.
        VolleyHelper.postWithCircle(CONFIRM_PAY_MODEL, ConstantUtil.CONFIRM_ORDER_PAY, map, new VolleyListener(SelectPayWay.this) {
            @Override
            public void success(String date, String obj) {
                // The selection is read again when the reply arrives, so the branch follows
                // whatever is selected at that moment, not at the time of the click.
                if (onlinePayImg.isSelected()) {// 支付宝支付
                    Log.e("dogoing",obj+"支付信息");
                    // The panel is hidden and the button relabelled, but pressing the button again
                    // still posts the confirm request and starts a new payment.
                    selectPayWayLl.setVisibility(View.GONE);
                    sureOrderBtn.setText("去支付");
                    pay(obj);
                } else {
                    // Carpool orders get the shorter message, without the wording about waiting
                    // for a driver to collect the goods.
                    if (getIntent().getBooleanExtra("isFightCar", false)) {
                        ExampleUtil.showToast("订单确认成功", context);
                    } else
                        ExampleUtil.showToast("订单确认成功，请等待司机上门提货", context);
                    setFinish();
                }
            }

            @Override
            public void error(String error) {
                ExampleUtil.showToast(error,context);
            }
        },false);
    }


    private void setFinish() {
        // Closes the shared dialog, which the pending-result case in mHandler may have left open,
        // before the activity finishes.
        SelfDialog.getInstance().dismiss();
        Intent intent = new Intent();
        //返回值用于区分拼车和整车
        if (getIntent().getBooleanExtra("isFightCar", false)) {//是拼车
            // The extra tells the caller which order list, carpool or whole truck, to refresh.
            intent.putExtra("fight_car_or_all_car", ResultCode.FIGHT_CAR_PENGING_REFUSH);
        } else
            intent.putExtra("fight_car_or_all_car", ResultCode.ALL_CAR_PENDING_REFUSH);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * This field is initialised while the activity is constructed on the main thread, so
     * handleMessage runs on that thread and can touch views, show toasts and call setFinish.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult parses the raw string that PayTask returned and that pay() placed
                    // in msg.obj.
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。
                     * 同步通知参数中的支付结果仅供参考，不能作为最终判定支付是否成功的标准。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(SelectPayWay.this, "支付成功", Toast.LENGTH_SHORT).show();
                        setFinish();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // In the pending case the user decides: "paid" dismisses the dialog
                            // and finishes with a result, while "not paid" only dismisses it, so
                            // the user can press the button and pay again.
                            SelfDialog.getInstance().show(SelectPayWay.this, "支付结果确认",
                                    "已支付", "未支付", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            SelfDialog.getInstance().dismiss();
                                            setFinish();
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            SelfDialog.getInstance().dismiss();
                                        }
                                    });

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(SelectPayWay.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

        ;
    };

    /**
     * 跳转到支付界面
     */
    private void pay(final String payInfo) {
        // PayTask.pay blocks until the payment screen returns, so it runs on a new thread and
        // hands its result back through mHandler instead of touching views directly.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(SelectPayWay.this);
                String result = alipay.pay(payInfo);
                // The raw result string travels in obj, and handleMessage casts it back to String.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        //注销广播
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    public void registerMessageReceiver() {
        //接收广播
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // The highest priority lets this receiver handle an ordered broadcast ahead of
        // lower-priority receivers, and the permission argument means only senders that hold
        // JPUSH_MESSAGE can deliver to it.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        registerReceiver(mMessageReceiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
    }
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
                // The OrderId extra replaces the current order id, and getData then redraws the
                // screen for that order; a broadcast without the extra sets orderId to null.
                orderId = intent.getStringExtra("OrderId");
                getData();
                Log.d("dogoing","收到了推送透传过来的消息");
            }
        }
    }
}
