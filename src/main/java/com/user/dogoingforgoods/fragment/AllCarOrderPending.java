/*
 * Shows one tab of a parent order pager: a pull-to-refresh list of orders fetched page by page
 * from the order-list endpoint with OrderBigState 0 and OrderType 2. Becoming visible, a RESULT_OK
 * from a started screen, a retry tap and a matching broadcast all call getDate, which loads page 1
 * as a plain load unless a pull has set isRefresh or isLoadMore. The success callback starts a new
 * list or keeps the current one, then initData either rebuilds the adapter or notifies the
 * existing one. The page, flags and list are shared fields that the pull handlers set and the
 * callbacks read and clear, so the mode of a response is decided by the flag values at the time it
 * arrives.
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
import com.user.dogoingforgoods.activity.SelectOffer;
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

public class AllCarOrderPending extends StatedFragment {

    /**
     * Static, so there is one flag for all instances of this class; it is true between onResume
     * and onPause.
     */
    public static boolean isForeground = false;
    /**
     * Created and registered in onCreateView and unregistered in onDestroyView; this field holds
     * the instance to unregister.
     */
    private MessageReceiver mMessageReceiver;

    public static final String TAG = "AllCarOrderPending";
    MyOrderAdapter adapter;
    private View view;

    /**
     * 是否刷新或者上拉加载
     */
    private boolean isRefresh = false;
    /**
     * Set only by pull-up, and only when an adapter exists. While it is true, the success callback
     * keeps the current list for initData instead of starting an empty one. initData or error
     * clears it.
     */
    private boolean isLoadMore = false;
    /**
     * 刷新控件
     */
    PullToRefreshListView expandListView;

    ListView lv;
    /**
     * The rows that item clicks index into. It is null until the first successful load or restore.
     */
    ArrayList<OrderInfo> list;
    /**
     * 页码
     */
    int page = 1;
    /**
     * 获取信息的数量
     */
    int pageSize = 20;
    /**
     * The parent pager. onCreateView sets it from getParentFragment, so an instance the system
     * re-created through the no-argument constructor has it too. A successful load calls getNum on
     * it.
     */
    AllCarOrder allCarOrder;

    /**
     * The system re-creates fragments through a public no-argument constructor, so this
     * constructor has to stay.
     */
    public AllCarOrderPending() {

    }

    /**
     * Silences lint's check on fragments with non-default constructors. onCreateView replaces the
     * stored parent with getParentFragment, so the argument only matters before the view exists.
     */
    @SuppressLint("ValidFragment")
    public AllCarOrderPending(AllCarOrder allCarOrder) {
        this.allCarOrder = allCarOrder;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Each time the tab becomes visible, a short-lived thread sleeps briefly and posts message
        // 0. The handler then runs getDate on its own thread, so the request and the view updates
        // do not start from the background thread.
        if (isVisibleToUser) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(2); // 休眠2毫秒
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
     * 如果不是第一次刷新列表，则listview的长度
     */
    int listSizeOld = 0;

    /**
     * Message 0 is the only one handled. It starts a plain load of the first page.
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
    private boolean isGetData = false;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(
                R.layout.fragment_all_car_order_child, container, false);
        // The cast needs the parent fragment to be an AllCarOrder, or it throws
        // ClassCastException. A fragment that is not nested gets null here.
        allCarOrder = (AllCarOrder) getParentFragment();
        init();
        // Registration happens once per view, and onDestroyView undoes it, so the two calls stay
        // paired when the view is re-created.
        registerMessageReceiver();
        return view;
    }

    private void init() {
        expandListView = (PullToRefreshListView) view
                .findViewById(R.id.my_listview);
        // BOTH enables pull-down (first page again) and pull-up (next page), and both go to
        // refreshListener.
        expandListView.setMode(PullToRefreshBase.Mode.BOTH);

        expandListView.setOnRefreshListener(refreshListener);
        lv = expandListView.getRefreshableView();

        // Converts 16 dp into pixels for the current screen density.
        lv.setDividerHeight(Utility.dip2px(getActivity(), 16));
        lv.setOnItemClickListener(itemClick);
    }

    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The refreshable ListView has a header row in front of the data, so position 1 is
            // list index 0.
            OrderInfo oInfo = list.get(position - 1);
            // Statuses 13, 15 and 30 open OrderDetails with request code 0, and status 20 opens
            // SelectPayWay with request code 1001. Any other status opens SelectOffer with
            // isFirstSelectOffer false. onActivityResult ignores the request code.
            switch (oInfo.OrderStatus) {
                case 13: {
                    Intent intent = new Intent(getActivity(),
                            OrderDetails.class);
                    intent.putExtra("OrderId",
                            oInfo.OrderId);
                    startActivityForResult(intent, 0);
                }
                break;
                case 15: {
                    Intent intent = new Intent(getActivity(),
                            OrderDetails.class);
                    intent.putExtra("OrderId",
                            oInfo.OrderId);
                    startActivityForResult(intent, 0);
                }
                break;

                case 30: {
                    Intent intent = new Intent(getActivity(),
                            OrderDetails.class);
                    intent.putExtra("OrderId",
                            oInfo.OrderId);
                    startActivityForResult(intent, 0);
                }
                break;

                case 20: {
                    Intent intent = new Intent(getActivity(),
                            SelectPayWay.class);
                    intent.putExtra("OrderId",
                            oInfo.OrderId);
                    startActivityForResult(intent, 1001);
                }
                break;

                default:
                    Intent intent = new Intent(getActivity(),
                            SelectOffer.class);
                    intent.putExtra("isFirstSelectOffer", false);
                    intent.putExtra("OrderId",
                            oInfo.OrderId);
                    startActivityForResult(intent, 1001);
                    break;
            }
        }
    };

    /**
     * 获取网络数据
     */
    private void getDate() {
        isGetData = true;
        // A plain load (not a pull) replaces the list, so it starts again from the first page.
        if (!isRefresh && !isLoadMore)
            page = 1;
        HashMap<String, Object> map = new HashMap<>();
        // Page and size go out as strings. page is 1 for plain loads and pull-down, and otherwise
        // whatever pull-up advanced it to.
        map.put("PageSize", "" + pageSize);
        map.put("CurrentPage", "" + page);
        // These two values select this tab's orders. AllCarOrderUnderway sends OrderBigState 1
        // with the same OrderType.
        map.put("OrderBigState", "0");
        map.put("OrderType", "2");
        // Only a plain load shows the modal loading dialog. A pull relies on the list's own
        // refresh indicator, which both callbacks end.
        if (!isRefresh && !isLoadMore) {
            CircleDialog.getInstance().showDialog(getActivity(), getActivity().getString(R.string.loading), true);
        }
        VolleyHelper.post(TAG, ConstantUtil.GET_ORDER_LIST, map,
                new VolleyListener(getActivity()) {
                    @Override
                    public void success(String msg, String obj) {
                        expandListView.onRefreshComplete();
                        CircleDialog.getInstance().dismiss();
                        // Only a load-more keeps the current list, for initData to combine with
                        // the new page. A pull-down or a plain load starts from an empty list, so
                        // the fetched page replaces what was shown.
                        if (isRefresh)
                            list = new ArrayList<>();
                        if (!isRefresh && !isLoadMore)
                            list = new ArrayList<>();
                        initData(obj);
                        ShowNoData.show(view.findViewById(R.id.no_data), list);
                        // The parent's getNum runs after every successful load and never after a
                        // failure.
                        allCarOrder.getNum();
                    }

                    @Override
                    public void error(String error) {
                        expandListView.onRefreshComplete();
                        CircleDialog.getInstance().dismiss();
                        ShowNoData.show(view.findViewById(R.id.no_data), list);
                        // The failed pull is over: its flags are cleared and a failed load-more
                        // gives its page back.
                        if (isLoadMore)
                            page--;
                        isRefresh = isLoadMore = false;
                        if (error == null) {
                            error = "\u670d\u52a1\u5668\u8fde\u63a5\u5931\u8d25\uff01";
                        }
                        // The dialog is a shared singleton. retryClick dismisses it before loading
                        // again.
                        SelfDialog.getInstance().show(getActivity(), error
                                + "\u8bf7\u91cd\u8bd5\uff01", retryClick);
                    }
                });
    }

    /**
     * Retry loads the first page again, as a plain load.
     */
    View.OnClickListener retryClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SelfDialog.getInstance().dismiss();
            getDate();
        }
    };

    /**
     * Counts the rows before parsing so that a load-more that adds nothing can be detected.
     * Example: with 40 rows, a pull-up to page 3 whose response still leaves 40 rows shows the
     * no-more toast and leaves page at 3. A response that leaves 60 rows notifies the existing
     * adapter instead. A pull-down or a plain load began from an empty list, so the adapter is
     * rebuilt even when the list stays empty.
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
                // A refresh is finished once its adapter is built, so isRefresh is cleared only on
                // this path.
                isRefresh = false;
                adapter = new MyOrderAdapter(list, getActivity(), true);
                lv.setAdapter(adapter);
            }
        }

    }

    /**
     * 松开刷新后执行
     */
    PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-down goes back to page 1. Pull-up moves to the next page before loading, and
            // page is not moved back when that page adds nothing. With no adapter yet (no load
            // has succeeded) a pull-up has nothing to add to and loads the first page as a plain
            // load does.
            page = 1;
            isRefresh = true;
            getDate();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // From page 2 this asks for page 3. If that request fails, error moves page back to 2.
            page += 1;
            isLoadMore = adapter != null;
            getDate();
        }

    };

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        Log.d("dogoing", "22\u4fdd\u5b58");
        // list may still be null if nothing has loaded yet. onRestoreState reads it back under the
        // same key.
        outState.putParcelableArrayList("AllCarOrderPending", list);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        Log.d("dogoing", "22\u91cd\u73b0");
        // This uses lv, so init must already have run. The restored rows are shown without a
        // network call, although becoming visible still triggers one.
        list = savedInstanceState.getParcelableArrayList("AllCarOrderPending");
        adapter = new MyOrderAdapter(list, getActivity(), true);
        lv.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code with RESULT_OK reloads the first page.
        if (resultCode == Activity.RESULT_OK) {
            getDate();
        }
    }

    @Override
    public void onResume() {
        isForeground = true;
        super.onResume();
        // The same page name is passed to onPageEnd in onPause, so the two strings must match for
        // the page to be tracked.
        MobclickAgent.onPageStart("\u6574\u8f66\u8ba2\u5355\u5f85\u5904\u7406");
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        isForeground = false;
        super.onPause();
        MobclickAgent.onPageEnd("\u6574\u8f66\u8ba2\u5355\u5f85\u5904\u7406");
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView. Unregistering a receiver that is not
        // registered throws, so the two calls must stay in step.
        getActivity().unregisterReceiver(mMessageReceiver);
        super.onDestroyView();
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority only orders receivers of ordered broadcasts. The action must match the one
        // checked in onReceive.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        getActivity().registerReceiver(mMessageReceiver, filter);
    }

    /**
     * An inner class, so it can call this fragment's getDate. A context-registered receiver runs
     * on the main thread, and the load starts there.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with this action reloads the first page. The intent's extras are not
            // read.
            if ("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
                getDate();
                Log.d("dogoing", "\u6536\u5230\u4e86\u63a8\u9001\u900f\u4f20\u8fc7\u6765\u7684\u6d88\u606f");
            }
        }
    }
}
