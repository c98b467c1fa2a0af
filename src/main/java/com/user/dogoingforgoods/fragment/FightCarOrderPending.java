/*
 * Shows a paged, pull-to-refresh list of orders requested from ConstantUtil.GET_ORDER_LIST with
 * OrderBigState "0" and OrderType "1". It reloads when the fragment becomes visible, on either
 * pull, on retry after a failure, when a screen opened from a row returns RESULT_OK, and when the
 * broadcast registered in onCreateView arrives. getDate() builds each request from the shared
 * page, isRefresh and isLoadMore fields. Its success callback either resets list or keeps it, then
 * hands the response to initData(), which either notifies the current adapter or builds a new one.
 * Tapping a row opens a screen chosen by that order's OrderStatus, and the list is saved to and
 * restored from the state bundle.
 */
package com.user.dogoingforgoods.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.activity.OrderDetails;
import com.user.dogoingforgoods.activity.OrderReview;
import com.user.dogoingforgoods.activity.SelectPayWay;
import com.user.dogoingforgoods.adapter.MyOrderAdapter;
import com.user.dogoingforgoods.constant.ConstantUtil;
import com.user.dogoingforgoods.entity.OrderInfo;
import com.user.dogoingforgoods.internet.VolleyHelper;
import com.user.dogoingforgoods.internet.VolleyListener;
import com.user.dogoingforgoods.jpush.ExampleUtil;
import com.user.dogoingforgoods.utils.ShowNoData;
import com.user.dogoingforgoods.utils.Utility;
import com.user.dogoingforgoods.views.CircleDialog;
import com.user.dogoingforgoods.views.SelfDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class FightCarOrderPending extends StatedFragment {
	private View view;
	PullToRefreshListView expandListView;
	MyOrderAdapter adapter;
	ListView lv;
	public static final String TAG = "FightCarOrderPending";
	/**
	 * Static, so it is shared by every instance of this class; it is true from onResume until
	 * onPause.
	 */
	public static boolean isForeground = false;
	private MessageReceiver mMessageReceiver;
	/**
	 * True only while a pull-down request is in flight; it is cleared by initData on success and
	 * by error().
	 */
	private boolean isRefresh = false;
	/**
	 * True only while a pull-up request is in flight. With isRefresh also false, a request counts
	 * as a plain load.
	 */
	private boolean isLoadMore = false;
	/**
	 * One-based page sent as CurrentPage. Pull-up advances it before the request, and a failed
	 * load-more takes it back.
	 */
	int page = 1;
	int pageSize = 20;
	/**
	 * The list size before the last response was parsed. initData compares it with the size
	 * afterwards to detect an empty next page.
	 */
	int listSizeOld = 0;
	private boolean isGetData = false;
	FightCarOrder fightCarOrder;
	/**
	 * The rows shown by the adapter. It is null until the first success or a restore.
	 */
	ArrayList<OrderInfo> list;
	public FightCarOrderPending() {
	}
	public static final int START_SELECTOFFER_OR_PAY_CODE = 100;
	@SuppressLint("ValidFragment")
	public FightCarOrderPending(FightCarOrder fightCarOrder) {
		this.fightCarOrder = fightCarOrder;
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(2);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.obtainMessage(0).sendToTarget();

				}
			}).start();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * A Handler built with no arguments binds to the Looper of the thread that constructs the
	 * fragment. Message 0 triggers a load, and other codes are ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getDate();
				break;

			}
			super.handleMessage(msg);
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_all_car_order_child,
				container, false);
		// Also set for an instance the system re-created through the no-argument constructor.
		fightCarOrder = (FightCarOrder) getParentFragment();
		init();
		registerMessageReceiver();
		return view;
	}

	private void init() {
		expandListView = (PullToRefreshListView) view
				.findViewById(R.id.my_listview);
		// BOTH enables pull-down and pull-up, and both are routed to refreshListener.
		expandListView.setMode(PullToRefreshBase.Mode.BOTH);

		expandListView.setOnRefreshListener(refreshListener);
		lv = expandListView.getRefreshableView();
		lv.setDividerHeight(Utility.dip2px(getActivity(), 16));
		lv.setOnItemClickListener(itemClick);
	}

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// With no rows loaded, a tap only makes the adapter redraw.
			if (list != null && list.size() > 0) {
				// position is offset by one for the pull-to-refresh header
				OrderInfo oInfo = list.get(position - 1);
				// Every branch uses request code 0, so onActivityResult reacts to any of them.
				// Status 12 opens OrderReview, 13 opens SelectPayWay with isFightCar, 30 opens
				// OrderDetails with isFightCar, and any other status opens OrderDetails without
				// it.
				switch (oInfo.OrderStatus) {
				case 12:
					Intent intent = new Intent(getActivity(),
							OrderReview.class);
					intent.putExtra("OrderId", oInfo.OrderId);
					startActivityForResult(intent, 0);
					break;
				case 13:
					Intent payIntent = new Intent(getActivity(), SelectPayWay.class);
					payIntent.putExtra("OrderId", oInfo.OrderId);
					payIntent.putExtra("isFightCar", true);
					startActivityForResult(payIntent, 0);
					break;
				case 30:
					Intent expensesIntent = new Intent(getActivity(), OrderDetails.class);
					expensesIntent.putExtra("OrderId", oInfo.OrderId);
					expensesIntent.putExtra("isFightCar", true);
					startActivityForResult(expensesIntent, 0);
					break;
				default:
					Intent detailsIntent = new Intent(getActivity(),
							OrderDetails.class);
					detailsIntent.putExtra("OrderId", oInfo.OrderId);
					startActivityForResult(detailsIntent, 0);
					break;
				}
				
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	};

	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Pull-down always goes back to the first page. For example, after two load-mores page
			// is 3, and pulling down requests page 1.
			page = 1;
			isRefresh = true;
			getDate();
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// The page is advanced before the request. If page 2 is showing, this asks for
			// CurrentPage 3.
			page = page + 1;
			// With no adapter yet (no load has succeeded) there is nothing to add to, and the
			// pull loads the first page as a plain load does.
			isLoadMore = adapter != null;
			getDate();
		}
	};

	public void getDate() {
		isGetData = true;
		// A plain load (not a pull) replaces the list, so it starts again from the first page.
		if (!isRefresh && !isLoadMore) {
			page = 1;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("PageSize", "" + pageSize);
		map.put("CurrentPage", "" + page);
		map.put("OrderBigState", "0");
		map.put("OrderType", "1");
		// Only plain loads show the blocking dialog, since the pull views show their own
		// indicator.
		if (!isRefresh && !isLoadMore) {
			CircleDialog.getInstance().showDialog(getActivity(),
					getActivity().getString(R.string.loading), true);
		}
		VolleyHelper.post(TAG, ConstantUtil.GET_ORDER_LIST, map,
				new VolleyListener(getActivity()) {

					@Override
					public void success(String msg, String obj) {
						// Ends the pull indicator on both the success and the error path, so the
						// list can be pulled again.
						expandListView.onRefreshComplete();
						CircleDialog.getInstance().dismiss();
						// Refreshes and plain loads start from an empty list. A load-more keeps
						// the current rows and passes them to initData as the list to parse into.
						if (isRefresh) {
							list = new ArrayList<OrderInfo>();
						}
						if (!isRefresh && !isLoadMore) {
							list = new ArrayList<OrderInfo>();
						}
						initData(obj);
						ShowNoData.show(view.findViewById(R.id.no_data), list);
						// Calls the parent's getNum() after every successful load.
						fightCarOrder.getNum();
					}

					@Override
					public void error(String error) {
						expandListView.onRefreshComplete();
						CircleDialog.getInstance().dismiss();
						ShowNoData.show(view.findViewById(R.id.no_data), list);
						// The failed pull is over: its flags are cleared and a failed load-more
						// gives its page back, so retry loads the first page again.
						if (isLoadMore) {
							page--;
						}
						isRefresh = isLoadMore = false;
						// A null error is replaced by a fixed message, and a fixed suffix is
						// appended for the retry dialog.
						if (error == null) {
							error = "\u670d\u52a1\u5668\u8fde\u63a5\u5931\u8d25\uff01";
						}
						SelfDialog.getInstance().show(getActivity(),
								error + "\u8bf7\u91cd\u8bd5\uff01", retryClick);
					}
				});
	}

	View.OnClickListener retryClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The error path has cleared both flags, so this retry is a plain load of page 1 with
			// the loading dialog.
			SelfDialog.getInstance().dismiss();
			getDate();

		}
	};

	/**
	 * A load-more that leaves the size unchanged ends with a toast and no redraw. For example, 20
	 * rows before and 20 after means the requested page added nothing. A changed load-more only
	 * notifies the adapter. Any other load installs a new adapter over the new list object.
	 */
	private void initData(String data) {
		listSizeOld = list.size();
		list = OrderInfo.StringToList(data, list);
		if (listSizeOld == list.size() && isLoadMore) {
			ExampleUtil.showToast("\u6ca1\u6709\u66f4\u591a", getActivity());
			isLoadMore = false;
		} else {
			if (isLoadMore) {
				adapter.notifyDataSetChanged();
				isLoadMore = false;
			} else {
				isRefresh = false;
				// A new adapter is needed here because list may now be a different object from the
				// one the old adapter holds.
				adapter = new MyOrderAdapter(list, getActivity(), false);
				lv.setAdapter(adapter);
			}
		}
	}

	@Override
	protected void onSaveState(Bundle outState) {
		super.onSaveState(outState);
		Log.d("dogoing", "22\u4fdd\u5b58");
		// Saved under the class name. onRestoreState reads the same key.
		outState.putParcelableArrayList("FightCarOrderPending", list);
	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);
		Log.d("dogoing", "22\u91cd\u73b0");
		// The restored list becomes the adapter's data. This relies on lv having been set by
		// init(), so the view must already exist.
		list = savedInstanceState.getParcelableArrayList("FightCarOrderPending");
		adapter = new MyOrderAdapter(list, getActivity(), false);
		lv.setAdapter(adapter);
	}
	
	/**
	 * Any screen opened from a row that returns RESULT_OK triggers a reload of the first page.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			getDate();
		}
	}

	@Override
	public void onResume() {
		// isForeground is set before super so that it is already true when the rest of resume
		// runs. The analytics page name is a fixed string matched in onPause.
		isForeground = true;
		super.onResume();
		MobclickAgent.onPageStart("\u62fc\u8f66\u8ba2\u5355\u5f85\u5904\u7406");
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		isForeground = false;
		super.onPause();
		MobclickAgent.onPageEnd("\u62fc\u8f66\u8ba2\u5355\u5f85\u5904\u7406");
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registerReceiver in onCreateView. Each created view registers a new
		// receiver, so each must be removed here.
		getActivity().unregisterReceiver(mMessageReceiver);
		super.onDestroyView();
	}


	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority only affects ordered delivery of this action.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
		getActivity().registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A matching broadcast reloads page 1 through getDate() with both flags clear.
			if ("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
				getDate();
				Log.d("dogoing", "\u6536\u5230\u4e86\u63a8\u9001\u900f\u4f20\u8fc7\u6765\u7684\u6d88\u606f");
			}
		}
	}
}
