/*
 * Shows a three-tab order screen: a ViewPager holds pending, under-way and finished child
 * fragments, and three header tabs both switch pages on click and follow page swipes through an
 * indicator image and a selected label. onCreateView builds the views in init and then wires the
 * pager in initFragment, which also fetches the order count for each tab. getNum is public so
 * child fragments can ask for fresh counts; pullData parses its reply into three counters, and
 * setView writes them into the tab labels. Analytics page start and end calls bracket the
 * fragment's resume and pause.
 */
package com.user.dogoingforgoods.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.adapter.MyFragmentPagerAdapter;
import com.user.dogoingforgoods.constant.ConstantUtil;
import com.user.dogoingforgoods.internet.VolleyHelper;
import com.user.dogoingforgoods.internet.VolleyListener;
import com.user.dogoingforgoods.jpush.ExampleUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class AllCarOrder extends StatedFragment {
    public static final String TAG = "AllCarOrder";
    private View view;
    /**
     * Static, so one value is shared by every instance and kept between them; initFragment opens
     * the pager at this index.
     */
    public static int whatPage = 0;
    RelativeLayout pendingRl;
    RelativeLayout underWayRl;
    RelativeLayout finishRl;
    /**
     * Kept as a field, unlike the other two children, so onActivityResult can forward results to
     * it.
     */
    AllCarOrderPending pending;

    ViewPager mViewPager;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Index of the tab now highlighted; onPageSelected reads it to clear the old highlight before
     * storing the new position. It starts at 0 to match the label selected in init.
     */
    private int columnSelectIndex = 0;
    private ImageView[] menuImgs;
    private TextView[] muenTvs;
    TextView pendingTv, underWayTv, finishTv;

    /**
     * Last counts received for Sign 0, 1 and 2; they start at 0 and keep their old value when a
     * reply leaves a sign out.
     */
    private int pendingNum = 0;
    private int underWayNum = 0;
    private int finishNum = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_order_child, container,
                false);
        // init must run first, because initFragment uses mViewPager and the pending fragment that
        // init creates.
        init();
        initFragment();
        return view;
    }

    public void init() {
        pending = new AllCarOrderPending(this);
        mViewPager = (ViewPager) view.findViewById(R.id.mViewPager);
        pendingRl = (RelativeLayout) view.findViewById(R.id.rl_pending);
        pendingRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(0);
            }
        });
        underWayRl = (RelativeLayout) view.findViewById(R.id.rl_underway);
        underWayRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(1);
            }
        });
        finishRl = (RelativeLayout) view.findViewById(R.id.rl_finish);
        finishRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(2);
            }
        });
        // Indices 0, 1 and 2 in both arrays match the pager's page order set in initFragment and
        // the click targets above.
        menuImgs = new ImageView[3];
        menuImgs[0] = (ImageView) view.findViewById(R.id.img_pending);
        menuImgs[1] = (ImageView) view.findViewById(R.id.img_underway);
        menuImgs[2] = (ImageView) view.findViewById(R.id.img_finish);
        muenTvs = new TextView[3];
        pendingTv = (TextView) view.findViewById(R.id.tv_pending);
        underWayTv = (TextView) view.findViewById(R.id.tv_underway);
        finishTv = (TextView) view.findViewById(R.id.tv_finish);
        muenTvs[0] = pendingTv;
        muenTvs[1] = underWayTv;
        muenTvs[2] = finishTv;
        // Only the label is marked here; the indicator images keep whatever visibility the layout
        // gives them until the first page change.
        muenTvs[0].setSelected(true);
    }

    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Hides the old tab's image and unselects its label before showing the new one; if
            // position equals columnSelectIndex, the same view is hidden and then shown again, so
            // it ends visible.
            menuImgs[columnSelectIndex].setVisibility(View.GONE);
            menuImgs[position].setVisibility(View.VISIBLE);
            muenTvs[columnSelectIndex].setSelected(false);
            muenTvs[position].setSelected(true);
            columnSelectIndex = position;
            mViewPager.setCurrentItem(position);
        }
    };

    private void initFragment() {
        // Cleared first so that a second onCreateView does not add a second set of pages.
        fragments.clear();
        fragments.add(pending);
        fragments.add(new AllCarOrderUnderway(this));
        fragments.add(new AllCarOrderFinish(this));
        MyFragmentPagerAdapter mAdapetr = new MyFragmentPagerAdapter(getChildFragmentManager(), fragments);
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setAdapter(mAdapetr);
        // The listener is attached before setShowIndex so that opening at whatPage also moves the
        // tab highlight.
        mViewPager.setOnPageChangeListener(pageListener);
        setShowIndex(whatPage);
        getNum();
    }

    public void setShowIndex(int index) {
        mViewPager.setCurrentItem(index);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pending child gets the result; counts are then fetched again because an order
        // may have changed state.
        pending.onActivityResult(requestCode, resultCode, data);
        getNum();
    }

    public void getNum() {
        // An empty reply leaves the labels as they are; a failed request still redraws them with
        // the last known counts.
        VolleyHelper.get(TAG, String.format(ConstantUtil.GET_ORDER_LIST_COUNT, "2"), new VolleyListener(getActivity()) {
            @Override
            public void success(String date, String obj) {
                if (!ExampleUtil.isEmpty(obj))
                    pullData(obj);
            }

            @Override
            public void error(String error) {
                setView();
            }
        });
    }

    private void pullData(String obj) {
        // Each array entry becomes a Sign/Count pair; optInt gives 0 for a missing or non-numeric
        // field, so an entry without Sign counts toward pending.
        List<Map<String, Integer>> list = new ArrayList<Map<String, Integer>>();
        try {
            JSONArray jArray = new JSONArray(obj);
            for (int i = 0; i < jArray.length(); i++) {
                Map<String, Integer> map = new HashMap<String, Integer>();
                map.put("Sign", jArray.getJSONObject(i).optInt("Sign"));
                map.put("Count", jArray.getJSONObject(i).optInt("Count"));
                list.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For example, [{"Sign":0,"Count":3},{"Sign":2,"Count":5}] sets pendingNum to 3 and
        // finishNum to 5 and leaves underWayNum unchanged; a Sign outside 0 to 2 is ignored.
        // Entries parsed before a JSONException are still applied.
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).get("Sign") == 0) {
                    pendingNum = list.get(i).get("Count");
                } else if (list.get(i).get("Sign") == 1) {
                    underWayNum = list.get(i).get("Count");
                } else if (list.get(i).get("Sign") == 2) {
                    finishNum = list.get(i).get("Count");
                }
            }
        }
        setView();
    }

    private void setView(){
        // Each label is its fixed tab name followed by the count in full-width parentheses.
        finishTv.setText("已完成（" + finishNum + "）");
        pendingTv.setText("待处理（" + pendingNum + "）");
        underWayTv.setText("进行中（" + underWayNum + "）");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("整车订单");
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("整车订单");
        MobclickAgent.onPause(getActivity());
    }
}
