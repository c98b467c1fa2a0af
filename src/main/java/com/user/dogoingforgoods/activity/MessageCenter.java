/*
 * Shows the user's messages as a paged list, 20 per page, that can be pulled from both ends.
 * Pulling down reloads page 1, and pulling up asks for the next page and appends it. isRefresh and
 * isLoadMore tell the shared success callback whether to start a new list or append; with both
 * false (first entry) a loading dialog is also shown. Tapping a message hands it to
 * MyReceiver.startActivity and closes this screen.
 */
package com.user.dogoingforgoods.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.adapter.MessageCenterAdapter;
import com.user.dogoingforgoods.constant.ConstantUtil;
import com.user.dogoingforgoods.entity.PushEntity;
import com.user.dogoingforgoods.internet.VolleyHelper;
import com.user.dogoingforgoods.internet.VolleyListener;
import com.user.dogoingforgoods.jpush.ExampleUtil;
import com.user.dogoingforgoods.jpush.MyReceiver;
import com.user.dogoingforgoods.utils.ShowNoData;
import com.user.dogoingforgoods.views.CircleDialog;
import com.user.dogoingforgoods.views.SelfDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消息中心
 */
public class MessageCenter extends BaseActivity {

	public static final String	TAG			= "messageCenter";
	List<PushEntity> list;
	PullToRefreshListView expandListView;
	ListView lv;
	/**
	 * At most one of the two flags is true. Both false means the first load on entry or a retry
	 * after an error.
	 */
	private boolean isRefresh = false;
	private boolean isLoadMore = false;
	MessageCenterAdapter adapter;
	int page = 1;
	int pageSize = 20;
	/**
	 * List size before a page is merged in; an unchanged size afterwards means that page added
	 * nothing.
	 */
	private int listSizeOld = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_message_center, getString(R.string.msg_center));
		init();
	}

	private void init() {
		expandListView = (PullToRefreshListView) findViewById(R.id.my_listview);
		expandListView.setMode(PullToRefreshBase.Mode.BOTH);
		expandListView.setOnRefreshListener(refreshListener);
		lv = expandListView.getRefreshableView();
		lv.setOnItemClickListener(itemClick);

		getDate();
	}

	/**
	 * ListView Item Click
	 */
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		/**
		 * 跳转到指定页面
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions count the pull-to-refresh header as row 0, so row n is list index n-1.
			PushEntity pushEntity = list.get(position-1);
			Log.d("dogoing", pushEntity.MsgType + "--------->");

			MyReceiver.startActivity(MessageCenter.this, pushEntity);
			// Finished after navigating, so going back does not return to this list.
			finish();
		}
	};

	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			page = 1;
			isRefresh = true;
			isLoadMore = false;
			getDate();
		}
		
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 首页未加载成功时没有可追加的列表，加载首页
			if (list == null) {
				onPullDownToRefresh(refreshView);
				return;
			}
			// The page number moves forward before the request is sent.
			page++;
			isLoadMore = true;
			isRefresh = false;
			getDate();
		}
	};
	
	private	void getDate() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("PageSize", "" + pageSize);
		map.put("CurrentPage", "" + page);
		// These fixed filters go with every page request.
		map.put("OrderBigState", "2");
		map.put("OrderType", "1");

		// The dialog appears only on first entry; pull gestures show their own indicator.
		if (!isRefresh && !isLoadMore)
			CircleDialog.getInstance().showDialog(MessageCenter.this, getString(R.string.loading), true);
		VolleyHelper.post(TAG, ConstantUtil.GET_MESSAGE_CENTER, map,
				new VolleyListener(MessageCenter.this) {

					@Override
					public void success(String msg, String obj) {
						expandListView.onRefreshComplete();
						// 关闭提示
						CircleDialog.getInstance().dismiss();
						// A refresh or the first entry starts an empty list. A load-more keeps the
						// current list, so StringToList adds the new page to it.
						if (isRefresh) {
							list = new ArrayList<PushEntity>();
						} else if (!isRefresh && !isLoadMore) {
							// 直接进入页面
							list = new ArrayList<PushEntity>();
						}
						initData(obj);

						ShowNoData.show(findViewById(R.id.no_data), list);
					}

					@Override
					public void error(String error) {
						expandListView.onRefreshComplete();
						// 关闭提示
						CircleDialog.getInstance().dismiss();
						ShowNoData.show(findViewById(R.id.no_data), list);
						if (error == null) {
							error = "服务器连接失败！";
						}
						// Retry calls getDate again with the same page number and flags.
						SelfDialog.getInstance().show(MessageCenter.this, error + "请重试！",retryClick);
					}
				});
	}
	
	private void initData(String data) {
		listSizeOld = list.size();
		list = PushEntity.StringToList(data, list);
		// Example: 20 items are shown and page 2 comes back empty, so the size stays 20 and "没有更多"
		// is shown. Otherwise a load-more notifies the adapter, while a refresh or first load
		// builds a new adapter over the new list.
		if (listSizeOld == list.size() && isLoadMore) {
			ExampleUtil.showToast("没有更多", MessageCenter.this);
			isLoadMore = false;
		} else {
			// 更新列表
			if (isLoadMore) {
				// The adapter already exists here: load-more starts only once list is non-null,
				// and the first successful load that created list also built the adapter.
				adapter.notifyDataSetChanged();
				isLoadMore = false;
			} else {
				isRefresh = false;
				adapter = new MessageCenterAdapter(list, MessageCenter.this);
				lv.setAdapter(adapter);
			}
		}
	}
	
	View.OnClickListener retryClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SelfDialog.getInstance().dismiss();
			getDate();
		}
	};
}
