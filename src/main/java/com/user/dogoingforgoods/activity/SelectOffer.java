/*
 * Shows one order's details and the offers made on it, and lets the user pick an offer or cancel
 * the order. Loading the details stores the order and fills the views. It also starts a countdown
 * to the end of bidding, asks how long until offers can be chosen, and reposts a counter of found
 * cars; offers load separately into the list. A pull-down refresh or a push broadcast carrying an
 * order id repeats both loads. Choosing an offer opens a confirm alert and then a follow-up screen
 * for result, whose OK result is passed back before this screen closes.
 */
package com.user.dogoingforgoods.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.user.dogoingforgoods.Manifest;
import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.adapter.SelectOfferAdapter;
import com.user.dogoingforgoods.constant.ConstantUtil;
import com.user.dogoingforgoods.constant.ResultCode;
import com.user.dogoingforgoods.entity.OrderInfo;
import com.user.dogoingforgoods.entity.OrderOffer;
import com.user.dogoingforgoods.internet.VolleyHelper;
import com.user.dogoingforgoods.internet.VolleyListener;
import com.user.dogoingforgoods.jpush.ExampleUtil;
import com.user.dogoingforgoods.utils.DateUtils;
import com.user.dogoingforgoods.utils.Utility;
import com.user.dogoingforgoods.views.SelfDialog;
import com.user.dogoingforgoods.views.SelfSelectPriceAlert;
import com.user.dogoingforgoods.views.TimeTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectOffer extends BaseActivity {
	private static final String GET_OFFER = "get_offer";
	private static final String CANCLE_ORDER = "cancle_order";
	private static final String GET_ORDER_DETAILS = "get_order_details";

	private TextView name, startAdd, endAdd, time, orderNum, goodsType, goodsNum, carType, noOfferTv;
	private TimeTextView timeTextView;
	private ImageView circleImg;
	private OrderInfo oInfo;
	private LinearLayout contentLl;
	private TextView findCarNumTv;
	private ListView lv;
	private LinearLayout selectOfferBtn;
	private List<OrderOffer> list;
	private SelectOfferAdapter adapter;
	private TimeTextView canSelectTime;
	/**
	 * Number shown as cars found; init sets its start and the runnable changes it every three
	 * seconds.
	 */
	private int count = 0;
	String orderId = "";
	public static boolean isForeground = false;
	private MessageReceiver mMessageReceiver;

	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast with this action switches the screen to the order id it carries, then
			// reloads that order's details and offers.
			if ("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
				orderId = intent.getStringExtra("OrderId");
				getData();
				getOffer();
				Log.d("dogoing", "收到了推送透传过来的消息");

			}
		}
	}

	// 刷新的listener
	PullToRefreshBase.OnRefreshListener2<ScrollView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			getData();
			getOffer();
		}

		// Left empty; findview sets the mode to pull-down only.
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_select_offer, getString(R.string.sure_order));
		// findview must run before init, which uses the views it looks up; the receiver is
		// registered last and unregistered in onDestroy.
		findview();
		init();
		registerMessageReceiver();
	}

	private void findview() {
		scrollView = (PullToRefreshScrollView) findViewById(R.id.scroll_view);
		scrollView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		scrollView.setOnRefreshListener(refreshListener);
		name = (TextView) findViewById(R.id.tv_goods_name);
		startAdd = (TextView) findViewById(R.id.tv_send_add);
		endAdd = (TextView) findViewById(R.id.tv_get_add);
		time = (TextView) findViewById(R.id.tv_time);
		orderNum = (TextView) findViewById(R.id.tv_order_num);
		goodsType = (TextView) findViewById(R.id.tv_goods_type);
		goodsNum = (TextView) findViewById(R.id.tv_goods_num);
		carType = (TextView) findViewById(R.id.tv_car_type);
		contentLl = (LinearLayout) findViewById(R.id.ll_content);
		circleImg = (ImageView) findViewById(R.id.img_circle);
		findCarNumTv = (TextView) findViewById(R.id.tv_find_car_num);
		timeTextView = (TimeTextView) findViewById(R.id.tv_end_time);
		lv = (ListView) findViewById(R.id.my_listview);
		noOfferTv = (TextView) findViewById(R.id.tv_no_offer);
		selectOfferBtn = (LinearLayout) findViewById(R.id.btn_select_offer);
		canSelectTime = (TimeTextView) findViewById(R.id.tv_can_select_time);
	}

	PullToRefreshScrollView scrollView;

	private void init() {
		canSelectTime.setUi();
		orderId = getIntent().getStringExtra("OrderId");
		Animation circle_anim = AnimationUtils.loadAnimation(this, R.anim.circle_anim);
		circleImg.startAnimation(circle_anim);
		lv.setOnItemClickListener(itemClickListener);
		// A first visit starts the counter at 0, any other at 120; the counter itself only starts
		// once the details have loaded.
		if (getIntent().getBooleanExtra("isFirstSelectOffer", false)) {
			count = 0;
		} else {
			count = 120;
		}
		getData();
		getOffer();
	}

	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		public void run() {
			// Up to 100 each tick adds a random 1 to 5, since the double sum is truncated back to
			// int (e.g. 0 + 1 + 4.7 gives 5); exactly 100 takes this branch too, e.g. to 103. From
			// 101 to 119 it adds exactly 1 until 120; 120 adds a random 1 to 5 again, giving 121
			// to 125; above 120 the value no longer changes.
			if (count > 100 && count < 120) {
				count++;
			} else if (count > 120) {
				count = count;
				handler.removeCallbacks(this);
			} else {
				count += 1 + (Math.random() * 5);
			}

			findCarNumTv.setText(count + "");
			// Reposts itself every three seconds in every branch; onDestroy removes it.
			handler.postDelayed(this, 3000);
		}
	};

	/**
	 * Asks for confirmation first; only the dialog's confirm button dismisses it and sends the
	 * cancel request.
	 */
	public void cancle(View v) {
		SelfDialog.getInstance().show(this, "确定取消订单", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SelfDialog.getInstance().dismiss();
				cancleOrder();
			}
		});
	}

	private void getData() {
		VolleyHelper.getWithCircle(GET_ORDER_DETAILS, String.format(ConstantUtil.GET_ORDER_DETAILS, orderId), new VolleyListener(this) {

			@Override
			public void success(String msg, String obj) {
				// The success message is passed to setView as the server's current date, against
				// which the bidding end time is measured; the offer-selection time query relies on
				// oInfo being set here.
				oInfo = OrderInfo.StringToEntity(obj);
				setView(msg);
				getOrderCanSelelctTime();
				// Every successful details load posts the counter runnable, in place of one still
				// pending.
				handler.removeCallbacks(runnable);
				handler.postDelayed(runnable, 1000);
			}

			@Override
			public void error(String error) {
				ExampleUtil.showToast(error, SelectOffer.this);
			}

		}, false);
	}

	private void setView(String serversDate) {
		name.setText(ExampleUtil.EmptyStringFormat(oInfo.Goods));
		startAdd.setText(ExampleUtil.EmptyStringFormat(oInfo.ShipperRegionShow));
		endAdd.setText(ExampleUtil.EmptyStringFormat(oInfo.ConsigneeRegionShow));
		orderNum.setText("订单号：" + ExampleUtil.EmptyStringFormat(oInfo.OrderId));
		time.setText(ExampleUtil.EmptyStringFormat(oInfo.PickUpTimeShow));
		goodsType.setVisibility(View.GONE);
		goodsNum.setText(ExampleUtil.EmptyStringFormat(oInfo.Weight) + this.getString(R.string.dun) + "   " + ExampleUtil.EmptyStringFormat(oInfo.Volume) + "m³");
		carType.setText(ExampleUtil.EmptyStringFormat(oInfo.TruckTypeShow) + "  " + ExampleUtil.EmptyStringFormat(oInfo.TruckLengthShow) + "米");
		// Remaining bidding time is the parsed end time minus the server date; the countdown only
		// starts when that is positive and it isn't already running, so repeated reloads don't
		// restart it. Otherwise the ended label is shown at once.
		if (DateUtils.getStringToDateNoT(oInfo.BiddingEndTime) - DateUtils.getStringToDate(serversDate) > 0) {
			if (!timeTextView.isRun()) {
				timeTextView.setTimes(DateUtils.getStringToDateNoT(oInfo.BiddingEndTime) - DateUtils.getStringToDate(serversDate));
				timeTextView.start();
				timeTextView.setClockListener(new TimeTextView.ClockListener() {

					@Override
					public void timeEnd() {
						timeTextView.setVisibility(View.GONE);
						findViewById(R.id.tv_bid_time_end).setVisibility(View.VISIBLE);
					}
				});
			}
		} else {
			timeTextView.setVisibility(View.GONE);
			findViewById(R.id.tv_bid_time_end).setVisibility(View.VISIBLE);
		}

	}

	private void cancleOrder() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("OrderId", orderId);
		// On success the caller gets RESULT_OK with ResultCode.ALL_CAR_PENDING_REFUSH under
		// "fight_car_or_all_car", and this screen closes.
		VolleyHelper.postWithCircle(GET_ORDER_DETAILS, ConstantUtil.CANCLE_ORDER, map, new VolleyListener(this) {

			@Override
			public void success(String date, String obj) {
				ExampleUtil.showToast("订单取消成功", context);
				Intent intent = new Intent();
				intent.putExtra("fight_car_or_all_car", ResultCode.ALL_CAR_PENDING_REFUSH);
				setResult(RESULT_OK, intent);
				finish();
			}

			@Override
			public void error(String error) {
				ExampleUtil.showToast(error, context);
			}
		}, false);
	}

	private void getOffer() {
		VolleyHelper.get(GET_OFFER, String.format(ConstantUtil.GET_ORDER_OFFER, orderId), new VolleyListener(this) {

			@Override
			public void success(String date, String obj) {
				// Both callbacks end the pull-to-refresh state, so a pull-down whose offer load
				// fails still completes.
				scrollView.onRefreshComplete();
				list = new ArrayList<OrderOffer>();
				Log.d("dogoing", obj);
				list = OrderOffer.StringToList(obj, list);
				// A null or empty parse shows the no-offer label; the adapter is rebuilt either
				// way with the new list.
				if (list == null || list.size() == 0) {
					findViewById(R.id.tv_no_offer).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.tv_no_offer).setVisibility(View.GONE);
				}
				adapter = new SelectOfferAdapter(list, SelectOffer.this);
				lv.setAdapter(adapter);
				Utility.setListViewHeightBasedOnChildren(lv);
			}

			@Override
			public void error(String error) {
				scrollView.onRefreshComplete();
				findViewById(R.id.tv_no_offer).setVisibility(View.VISIBLE);
			}
		});
	}

	View.OnClickListener selectOfferClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Status 11 blocks selection, the same status for which setOrderSelectBtn grays the
			// button.
			if (oInfo.OrderStatus == 11) {
				return;
			}
			if (list == null || list.size() <= 0) {
				return;
			}
			// The alert names the driver by the first character of the name followed by "**",
			// appends "米" to a non-empty truck length (e.g. "9.6" becomes "9.6米"), and shows the
			// bid as "¥" plus its BigDecimal text.
			String driverName = list.get(adapter.getSelectPotion()).DriverName;
			if (ExampleUtil.isEmpty(driverName)) {
				driverName = "";
			} else {
				driverName = driverName.substring(0, 1);
			}
			String carLength = list.get(adapter.getSelectPotion()).TruckLengthShow;
			if (ExampleUtil.isEmpty(carLength)) {
				carLength = "";
			} else {
				carLength = carLength + "米";
			}
			SelfSelectPriceAlert.getInstance().show(SelectOffer.this, "您选择" + driverName + "**司机的" + carLength + ExampleUtil.EmptyStringFormat(list.get(adapter.getSelectPotion()).TruckTypeShow), "¥"
					+ new BigDecimal(list.get(adapter.getSelectPotion()).BiddingAmount).toString(), sureClick);
		}
	};
	View.OnClickListener sureClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SelfSelectPriceAlert.getInstance().dismiss();
			Intent intent = new Intent(SelectOffer.this, SelelctSupportValueAndWP.class);
			// The offer is read at the adapter's selected position, set by itemClickListener.
			intent.putExtra("OfferId", list.get(adapter.getSelectPotion()).Id);
			// The order this screen shows, which a push message can switch, as it switches the
			// offers.
			intent.putExtra("OrderId", orderId);
			intent.putExtra("TransportPrice", list.get(adapter.getSelectPotion()).BiddingAmount);
			startActivityForResult(intent, ResultCode.START_SELECTOFFER_OR_PAY_CODE);
		}
	};
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Log.d("dogoing", "点击");
			// Only the adapter holds the selection here; selectOfferClick and sureClick read it
			// back through getSelectPotion.
			adapter.setSelectPotion(position);
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the offer follow-up screen is forwarded with its data to this
		// screen's caller before closing; other results leave the screen open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ResultCode.START_SELECTOFFER_OR_PAY_CODE:
				setResult(RESULT_OK, data);
				this.finish();
				break;

			default:
				break;
			}
		}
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
		unregisterReceiver(mMessageReceiver);
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Registered at high priority and with the JPUSH_MESSAGE permission, so only senders
		// holding that permission reach MessageReceiver.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
		registerReceiver(mMessageReceiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
	}

	private void getOrderCanSelelctTime() {
		VolleyHelper.getWithCircle(GET_ORDER_DETAILS, String.format(ConstantUtil.GET_ORDER_CAN_SELECT_TIME, orderId), new VolleyListener(this) {

			@Override
			public void success(String date, String obj) {
				// A positive number sets the selection countdown to that number times 1000 (e.g.
				// 30 gives 30000), grays the select button and removes its listener; when the
				// countdown ends the details reload, which repeats this query. Zero or less hides
				// the countdown and enables the button by order status, as do a non-numeric body
				// and a request error; a null body changes nothing.
				if (obj != null) {
					try {
						int types = Integer.parseInt(obj.toString());
						if (types > 0) {
							if (!canSelectTime.isRun()) {
								canSelectTime.setTimes(types * 1000);
								canSelectTime.start();
								canSelectTime.setClockListener(new TimeTextView.ClockListener() {

									@Override
									public void timeEnd() {
										canSelectTime.setVisibility(View.GONE);
										getData();
									}
								});
								selectOfferBtn.setBackgroundResource(R.drawable.bg_btn_gray);
								selectOfferBtn.setOnClickListener(null);
							}
						} else {
							canSelectTime.setVisibility(View.GONE);
							setOrderSelectBtn();
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
						setOrderSelectBtn();
					}

				}
			}

			@Override
			public void error(String error) {
				setOrderSelectBtn();
			}

		}, false);
	}

	/**
	 * Status 11 grays the button and leaves it with no click action; any other status makes it
	 * yellow and wires it to selectOfferClick. Needs oInfo, which getData sets before this can
	 * run.
	 */
	private void setOrderSelectBtn() {
		if (oInfo.OrderStatus == 11) {
			selectOfferBtn.setBackgroundResource(R.drawable.bg_btn_gray);
			selectOfferBtn.setOnClickListener(null);
		} else {
			selectOfferBtn.setBackgroundResource(R.drawable.bg_btn_yellow);
			selectOfferBtn.setOnClickListener(selectOfferClick);
		}
	}
}
