/*
 * Lists one group of orders (request fields OrderBigState and OrderType both "2") in a
 * pull-to-refresh list, 20 rows per page. A load starts when the tab becomes visible, on a pull
 * down or up, from the retry button of the error dialog, or when a matching broadcast arrives;
 * every one of these goes through getDate. The flags isRefresh and isLoadMore decide whether the
 * reply replaces the rows or is added to them, and initData clears them once the reply is applied.
 * After each successful load the parent AllCarOrder is asked to refresh its tab counts, and the
 * rows are saved to and restored from the state bundle.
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

public class AllCarOrderFinish extends StatedFragment {
    public static final String TAG = "AllCarOrderFinish";
    private View view;
    PullToRefreshListView expandListView;
    AllCarOrder allCarOrder;
    ArrayList<OrderInfo> list;
    ListView lv;
    MyOrderAdapter adapter;
    private boolean isRefresh = false;
    private boolean isLoadMore = false;
    /**
     * The 1-based page number sent as CurrentPage; a pull down resets it to 1 and a pull up
     * advances it.
     */
    int page = 1;
    int pageSize = 20;
    int listSizeOld = 0;

    private boolean isGetData = false;
    /**
     * Runs getDate for message 0 on the thread whose looper it was built with, which moves the
     * call off the worker thread started in setUserVisibleHint.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    getDate();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The framework needs this no-argument constructor to recreate the fragment; onCreateView then
     * takes allCarOrder from getParentFragment.
     */
    public AllCarOrderFinish() {

    }

    @SuppressLint("ValidFragment")
    public AllCarOrderFinish(AllCarOrder allCarOrder) {
        this.allCarOrder = allCarOrder;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Each time the page turns visible, a short-lived thread waits 2 ms and then posts message
        // 0, so the load runs through handler rather than inside this call.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_all_car_order_child, container, false);
        allCarOrder = (AllCarOrder) getParentFragment();
        init();
        // Each view creation registers a new receiver and onDestroyView unregisters it, so the two
        // calls stay paired one to one.
        registerMessageReceiver();
        return view;
    }

    private void init() {
        expandListView = (PullToRefreshListView) view.findViewById(R.id.my_listview);
        expandListView.setMode(PullToRefreshBase.Mode.BOTH);// 以下拉和上拉进行刷新
        expandListView.setOnRefreshListener(refreshListener);
        lv = expandListView.getRefreshableView();
        // 16 dp converted to pixels for the screen's density.
        lv.setDividerHeight(Utility.dip2px(getActivity(), 16));// 设置间距
        // Empty until the first successful load or a restore, so a click or a save before then
        // sees no rows.
        list = new ArrayList<OrderInfo>();
        lv.setOnItemClickListener(itemClick);
    }

    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Intent intent = new Intent(getActivity(), OrderDetails.class);
            // The list's row positions run one ahead of the indices in list, so row 1 opens list
            // element 0; the detail screen gets only the order's id.
            intent.putExtra("OrderId", list.get(position - 1).OrderId);
            getActivity().startActivity(intent);
        }
    };

    PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase<ListView> refreshView) {
            // Back to page 1; isRefresh makes the reply replace the rows without showing the
            // loading dialog.
            page = 1;
            isRefresh = true;
            getDate();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The page number moves on before the request, and isLoadMore keeps the current rows
            // so the new ones are added to them. With no adapter yet (no load has succeeded) there
            // is nothing to add to, and the pull loads the first page as a plain load does.
            page++;
            isLoadMore = adapter != null;
            getDate();
        }
    };

    View.OnClickListener retryClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SelfDialog.getInstance().dismiss();
            getDate();
        }
    };

    private void getDate() {
        isGetData = true;
        // A plain load (not a pull) replaces the list, so it starts again from the first page.
        if (!isRefresh && !isLoadMore)
            page = 1;
        // Every field is sent as a string; the two "2" values are fixed for this tab.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("PageSize", "" + pageSize);
        map.put("CurrentPage", "" + page);
        map.put("OrderBigState", "2");
        map.put("OrderType", "2");
        // Pulls already show their own indicator, so the blocking loading dialog appears only for
        // plain loads.
        if (!isRefresh && !isLoadMore) {
            CircleDialog.getInstance().showDialog(getActivity(), getActivity().getString(R.string.loading), true);
        }
        VolleyHelper.post(TAG, ConstantUtil.GET_ORDER_LIST, map, new VolleyListener(getActivity()) {
            @Override
            public void success(String msg, String obj) {
                // Ends the pull animation and closes the dialog, whichever way the load was
                // started.
                expandListView.onRefreshComplete();
                CircleDialog.getInstance().dismiss();
                // A refresh or a plain load starts from an empty list; a load-more keeps the
                // current rows so the new page is added to them.
                if (isRefresh)
                    list = new ArrayList<OrderInfo>();
                if (!isRefresh && !isLoadMore)
                    list = new ArrayList<OrderInfo>();
                initData(obj);
                // ShowNoData gets the current rows to decide on the empty-state view, and the
                // parent fetches its counts again because the lists may have changed.
                ShowNoData.show(view.findViewById(R.id.no_data), list);
                allCarOrder.getNum();
            }

            @Override
            public void error(String error) {
                expandListView.onRefreshComplete();
                CircleDialog.getInstance().dismiss();
                ShowNoData.show(view.findViewById(R.id.no_data), list);
                // The failed pull is over: its flags are cleared and a failed load-more gives its
                // page back. A null error gets a default message; the retry button then loads the
                // first page again.
                if (isLoadMore)
                    page--;
                isRefresh = isLoadMore = false;
                if (error == null) {
                    error = "服务器连接失败！";
                }
                SelfDialog.getInstance().show(getActivity(), error + "请重试！", retryClick);
            }
        });
    }

    private void initData(String data) {
        // Taken before parsing so a load-more that brings no rows can be told apart: with 20 rows,
        // if page 2 returns nothing the size stays 20, so the no-more toast is shown and
        // isLoadMore is cleared.
        listSizeOld = list.size();
        list = OrderInfo.StringToList(data, list);
        if (listSizeOld == list.size() && isLoadMore) {//加载更多但没有新数据
            ExampleUtil.showToast("没有更多", getActivity());
            isLoadMore = false;
        } else if (isLoadMore) {
            // New rows came in, so the existing adapter only has to redraw.
            adapter.notifyDataSetChanged();
            isLoadMore = false;
        } else {
            // Refresh or plain load: a new adapter is built over the new list, since the old
            // adapter, if any, was built over the list object that the success handler just
            // replaced.
            isRefresh = false;
            adapter = new MyOrderAdapter(list, getActivity(), true);
            lv.setAdapter(adapter);
        }
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        Log.d("dogoing", "33保存");
        // Stores the rows under TAG; putParcelableArrayList requires OrderInfo to be Parcelable.
        outState.putParcelableArrayList(TAG, list);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        Log.d("dogoing", "33重现");
        list = savedInstanceState.getParcelableArrayList(TAG);
        // Rebuilds the adapter from the saved rows and uses lv, so the list view from init must
        // already exist.
        adapter = new MyOrderAdapter(list, getActivity(), true);
        lv.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        // isForeground is static, so it tracks whichever instance last resumed or paused; it is
        // set before the superclass call.
        isForeground = true;
        super.onResume();
        MobclickAgent.onPageStart("整车订单已完成");
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        isForeground = false;
        super.onPause();
        MobclickAgent.onPageEnd("整车订单已完成");
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in onCreateView.
        getActivity().unregisterReceiver(mMessageReceiver);
        super.onDestroyView();
    }

    //for receive customer msg from jpush server
    private MessageReceiver mMessageReceiver;
    public static boolean isForeground = false;

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // SYSTEM_HIGH_PRIORITY puts this receiver ahead of default-priority receivers for ordered
        // broadcasts of this action.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        getActivity().registerReceiver(mMessageReceiver, filter);
    }

    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
                // The reload follows the current isRefresh and isLoadMore flags, so with neither
                // set it is a plain reload from page 1 with the loading dialog.
                getDate();
                Log.d("dogoing", "收到了推送透传过来的消息");
            }
        }
    }
}
