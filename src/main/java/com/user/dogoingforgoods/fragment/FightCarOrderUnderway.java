/*
 * Shows a paged, pull-to-refresh list of orders requested from ConstantUtil.GET_ORDER_LIST with
 * OrderBigState "1" and OrderType "1". It reloads when the fragment becomes visible, on pulls, on
 * retry after a failure, and when the broadcast registered in onCreateView arrives. getDate()
 * reads the shared page, isRefresh and isLoadMore fields to decide the page and whether to show a
 * loading dialog. Its success callback resets or keeps list before initData() parses the response
 * and updates or replaces the adapter. Tapping a row opens OrderDetails. The list is saved to and
 * restored from the state bundle.
 */
package com.user.dogoingforgoods.fragment;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.activity.OrderDetails;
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

public class FightCarOrderUnderway extends StatedFragment {
	private View view;
	PullToRefreshListView expandListView;
	ListView lv;
	MyOrderAdapter adapter;
	public static final String TAG = "FightCarOrderUnderway";
	/**
	 * Static, so it is shared by all instances of this class; it is true between onResume and
	 * onPause.
	 */
	public static boolean isForeground = false;
	private MessageReceiver mMessageReceiver;
	/**
	 * Set by pull-down, then cleared by initData on success or by error() on failure.
	 */
	private boolean isRefresh = false;
	/**
	 * Set by pull-up only once an adapter exists. It selects the notify-only path in initData.
	 */
	private boolean isLoadMore = false;
	/**
	 * Sent as CurrentPage, starting at 1.
	 */
	int page = 1;
	int pageSize = 20;
	int listSizeOld = 0;
	String resultStr;
	ArrayList<OrderInfo> list;
	private boolean isGetData = false;
	private ImageView noDataImg;
	FightCarOrder fightCarOrder;
	public FightCarOrderUnderway() {
	}
	@SuppressLint("ValidFragment")
	public FightCarOrderUnderway(FightCarOrder fightCarOrder) {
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
	 * Constructed with no Looper argument, so it binds to the thread that creates the fragment.
	 * Only what 0 is handled.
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
		// Both pull directions are enabled and handled by refreshListener.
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
			// The list view's position counts the pull-to-refresh header, so row 1 maps to list
			// index 0. The screen is started without a request code, and this class has no
			// onActivityResult, so returning does not reload.
			Intent intent = new Intent(getActivity(), OrderDetails.class);
			intent.putExtra("OrderId", list.get(position - 1).OrderId);
			getActivity().startActivity(intent);
		}
	};

	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Resets to the first page. For example, page 3 becomes page 1 for the request.
			page = 1;
			isRefresh = true;
			getDate();
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Advanced before the request, so viewing page 1 asks for page 2.
			page = page + 1;
			// With no adapter yet (no load has succeeded) there is nothing to add to, and the
			// pull loads the first page as a plain load does.
			isLoadMore = adapter != null;
			getDate();
		}
	};

	private void getDate() {
		isGetData = true;
		// A plain load (not a pull) replaces the list, so it starts again from the first page.
		if (!isRefresh && !isLoadMore) {
			page = 1;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("PageSize", "" + pageSize);
		map.put("CurrentPage", "" + page);
		// This value is the only request field that differs from the pending list's request.
		map.put("OrderBigState", "1");
		map.put("OrderType", "1");
		if (!isRefresh && !isLoadMore) {
			CircleDialog.getInstance().showDialog(getActivity(),
					getActivity().getString(R.string.loading), true);
		}
		VolleyHelper.post(TAG, ConstantUtil.GET_ORDER_LIST, map,
				new VolleyListener(getActivity()) {

					@Override
					public void success(String msg, String obj) {
						expandListView.onRefreshComplete();
						CircleDialog.getInstance().dismiss();
						// The list is replaced for refresh and plain loads but kept for load-more,
						// so initData can compare sizes against the rows already shown.
						if (isRefresh) {
							list = new ArrayList<OrderInfo>();
						}
						if (!isRefresh && !isLoadMore) {
							list = new ArrayList<OrderInfo>();
						}
						initData(obj);
						ShowNoData.show(view.findViewById(R.id.no_data), list);
						// Runs the parent's getNum() after each successful load.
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
							// Undoes the advance made by pull-up. For example, a failed request
							// for page 3 leaves page at 2.
							page--;
						}
						isRefresh = isLoadMore = false;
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
			// With both flags cleared by error(), this becomes a plain first-page load.
			SelfDialog.getInstance().dismiss();
			getDate();

		}
	};

	private void initData(String data) {
		listSizeOld = list.size();
		list = OrderInfo.StringToList(data, list);
		// An unchanged size on a load-more means no new rows arrived, so a toast replaces the
		// redraw.
		if (listSizeOld == list.size() && isLoadMore) {
			ExampleUtil.showToast("\u6ca1\u6709\u66f4\u591a", getActivity());
			isLoadMore = false;
		} else {
			if (isLoadMore) {
				adapter.notifyDataSetChanged();
				isLoadMore = false;
			} else {
				// Refresh and plain loads end here. The flag is cleared and a new adapter is bound
				// to the current list object.
				isRefresh = false;
				adapter = new MyOrderAdapter(list, getActivity(), false);
				lv.setAdapter(adapter);
			}
		}
	}

	@Override
	protected void onSaveState(Bundle outState) {
		super.onSaveState(outState);
		Log.d("dogoing", "underWay\u4fdd\u5b58");
		// The key must match the one read in onRestoreState.
		outState.putParcelableArrayList("FightCarOrderUnderway", list);
	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);
		Log.d("dogoing", "underWay\u91cd\u73b0");
		list = savedInstanceState.getParcelableArrayList("FightCarOrderUnderway");
		// Requires lv from init(), so the view must already be created.
		adapter = new MyOrderAdapter(list, getActivity(), false);
		lv.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		isForeground = true;
		super.onResume();
		MobclickAgent.onPageStart("\u62fc\u8f66\u8ba2\u5355\u8fdb\u884c\u4e2d");
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		isForeground = false;
		super.onPause();
		MobclickAgent.onPageEnd("\u62fc\u8f66\u8ba2\u5355\u8fdb\u884c\u4e2d");
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onDestroyView() {
		// Removes the receiver registered by this view's onCreateView. Without it, the activity
		// would keep a receiver that calls into a destroyed view.
		getActivity().unregisterReceiver(mMessageReceiver);
		super.onDestroyView();
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
		getActivity().registerReceiver(mMessageReceiver, filter);
	}


	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only this action reloads, and it always loads page 1.
			if ("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
				getDate();
				Log.d("dogoing", "\u6536\u5230\u4e86\u63a8\u9001\u900f\u4f20\u8fc7\u6765\u7684\u6d88\u606f");
			}
		}
	}
}
