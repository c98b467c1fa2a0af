/*
 * Lists finished orders (OrderBigState "2", OrderType "1") twenty at a time as one page of
 * FightCarOrder. A load starts when the page becomes visible, on each push broadcast with the
 * registered action, on retry, and on pulls. Pulling down reloads from page 1, and pulling up asks
 * for the next page. getDate sends the request; on success initData merges the reply into list
 * according to the isRefresh and isLoadMore flags, and the parent's tab counts are refreshed
 * through getNum. The list is saved and restored through StatedFragment's onSaveState and
 * onRestoreState, and the push receiver is registered between onCreateView and onDestroyView.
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

public class FightCarOrderFinish extends StatedFragment {

    private View view;
    /**
     * Static, so one flag is shared by all instances; true between onResume and onPause.
     */
    public static boolean isForeground = false;
    private MessageReceiver mMessageReceiver;
    /**
     * Decide how a successful reply is merged. isRefresh replaces the list, and isLoadMore extends
     * it. With neither set, the load is plain: it also replaces the list and shows the loading
     * dialog. initData and the error handler clear the flags.
     */
    private boolean isRefresh = false, isLoadMore = false;
    public static final String TAG = "FightCarOrderFinish";
    MyOrderAdapter adapter;
    /**
     * page is the 1-based page last requested, and pageSize is the number of rows asked for each
     * time.
     */
    int page = 1, pageSize = 20;
    ListView lv;
    /**
     * Size before the last merge. An unchanged size after a load-more means no new rows arrived.
     */
    int listSizeOld = 0;

    PullToRefreshListView expandListView;

    private boolean isGetData = false;

    ArrayList<OrderInfo> list;
    /**
     * Needed for getNum after every successful load. It is set by the constructor and again from
     * getParentFragment when the view is created.
     */
    FightCarOrder fightCarOrder;

    /**
     * The framework recreates fragments through this constructor, which leaves fightCarOrder
     * unset until onCreateView takes it from getParentFragment.
     */
    public FightCarOrderFinish() {

    }
    @SuppressLint("ValidFragment")
	public FightCarOrderFinish(FightCarOrder fightCarOrder) {
        this.fightCarOrder = fightCarOrder;
    }

    /**
     * Handler() binds to the looper of the thread that builds the fragment, so getDate runs there
     * and not on the worker thread started in setUserVisibleHint.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    getDate();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        };
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // The short sleep runs on a worker thread, and the load is posted back through handler
            // rather than started inside this callback. Hiding the page starts nothing.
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
        view = inflater.inflate(R.layout.fragment_all_car_order_child,
                container, false);
        // Overrides any instance passed to the constructor with the actual parent.
        fightCarOrder = (FightCarOrder) getParentFragment();
        init();
        // Registered with the activity here and unregistered in onDestroyView, so the two calls
        // pair up for each created view.
        registerMessageReceiver();
        return view;
    }

    private void init() {

        expandListView = (PullToRefreshListView) view
                .findViewById(R.id.my_listview);
        // BOTH enables pull-down refresh and pull-up paging.
        expandListView.setMode(PullToRefreshBase.Mode.BOTH);
        expandListView.setOnRefreshListener(refreshListener);
        lv = expandListView.getRefreshableView();
        // Converts 16 dp to pixels for the gap between rows.
        lv.setDividerHeight(Utility.dip2px(getActivity(), 16));
        list = new ArrayList<OrderInfo>();
        lv.setOnItemClickListener(itemClick);

    }

    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            Intent intent = new Intent(getActivity(), OrderDetails.class);
            // Row 0 is the pull-to-refresh header, so position minus one indexes list.
            intent.putExtra("OrderId", list.get(position - 1).OrderId);
            getActivity().startActivity(intent);
        }
    };

    PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull-down always asks for page 1. Through isRefresh, it replaces the list without
            // showing the loading dialog.
            page = 1;
            isRefresh = true;
            getDate();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // page is advanced before the request is sent; initData appends the response. With no
            // adapter yet (no load has succeeded) there is nothing to add to, and the pull loads
            // the first page as a plain load does.
            page++;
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
        // Every value is sent as a string; the state and order-type values are fixed filters for
        // this page.
        map.put("PageSize", "" + pageSize);
        map.put("CurrentPage", "" + page);
        map.put("OrderBigState", "2");
        map.put("OrderType", "1");
        // Only plain loads show the blocking dialog; pulls rely on the list's own indicator.
        if (!isRefresh && !isLoadMore) {
            CircleDialog.getInstance().showDialog(getActivity(),
                    getActivity().getString(R.string.loading), true);
        }
        VolleyHelper.post(TAG, ConstantUtil.GET_ORDER_LIST, map,
                new VolleyListener(getActivity()) {

                    @Override
                    public void success(String msg, String obj) {
                        // Both indicators are closed before the merge, whichever one was showing.
                        expandListView.onRefreshComplete();
                        CircleDialog.getInstance().dismiss();
                        // Refresh and plain loads both start from an empty list, so initData sees
                        // listSizeOld 0 and builds a new adapter.
                        if (isRefresh) {
                            list = new ArrayList<OrderInfo>();
                        }

                        if (!isRefresh && !isLoadMore) {
                            list = new ArrayList<OrderInfo>();
                        }
                        initData(obj);
                        ShowNoData.show(view.findViewById(R.id.no_data), list);
                        // Each successful load refreshes the tab counts on the parent.
                        fightCarOrder.getNum();
                    }

                    @Override
                    public void error(String error) {
                        expandListView.onRefreshComplete();
                        CircleDialog.getInstance().dismiss();
                        // The empty-state view is re-checked against the list as it stands.
                        ShowNoData.show(view.findViewById(R.id.no_data), list);
                        // A null message is replaced with a generic connection failure, and the
                        // list stays as it was. The failed pull is over: its flags are cleared and
                        // a failed load-more gives its page back.
                        if (isLoadMore) {
                            page--;
                        }
                        isRefresh = isLoadMore = false;
                        if (error == null) {
                            error = "服务器连接失败！";
                        }
                        SelfDialog.getInstance().show(getActivity(),
                                error + "请重试！", retryClick);
                    }

                });
    }

    private void initData(String data) {
        // Example: after a load-more, 20 rows before and 20 after means nothing new arrived, so a
        // toast says so and the list is kept as shown. 20 before and 35 after only redraws the
        // current adapter. After a refresh or a plain load, a new adapter is built on the new
        // list.
        listSizeOld = list.size();
        list = OrderInfo.StringToList(data, list);
        if (listSizeOld == list.size() && isLoadMore) {
            ExampleUtil.showToast("没有更多", getActivity());
            isLoadMore = false;
        } else {
            if (isLoadMore) {
                adapter.notifyDataSetChanged();
                isLoadMore = false;
            } else {
                isRefresh = false;
                adapter = new MyOrderAdapter(list, getActivity(), false);
                lv.setAdapter(adapter);
            }
        }

    }

    View.OnClickListener retryClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SelfDialog.getInstance().dismiss();
            // Retry loads the first page again, as a plain load.
            getDate();
        }
    };

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        Log.d("dogoing", "33保存");
        outState.putParcelableArrayList("FightCarOrderFinish", list);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        Log.d("dogoing", "33重现");
        // Rebuilds the adapter from the saved rows. This uses lv, so it needs init to have run.
        list = savedInstanceState.getParcelableArrayList("FightCarOrderFinish");
        adapter = new MyOrderAdapter(list, getActivity(), false);
        lv.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        // Set before super.onResume, so the flag is already true when the base class resumes.
        isForeground = true;
        super.onResume();
        MobclickAgent.onPageStart("拼车订单已完成");
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        isForeground = false;
        super.onPause();
        MobclickAgent.onPageEnd("拼车订单已完成");
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onDestroyView() {
        // Pairs with registerMessageReceiver in onCreateView.
        getActivity().unregisterReceiver(mMessageReceiver);
        super.onDestroyView();
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority only affects the delivery order of ordered broadcasts.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        getActivity().registerReceiver(mMessageReceiver, filter);
    }

    /**
     * Inner class, so it can call getDate on this fragment. It reads only the action and never the
     * intent's extras.
     */
    public class MessageReceiver extends BroadcastReceiver {

        public MessageReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any push with this action reloads the first page.
            if ("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
                getDate();
                Log.d("dogoing", "收到了推送透传过来的消息");
            }
        }
    }

}
