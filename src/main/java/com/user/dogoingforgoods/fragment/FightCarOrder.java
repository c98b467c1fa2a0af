/*
 * Hosts three order-state pages (pending, under way, finished) in a ViewPager under a row of tabs,
 * and keeps a count in each tab label. Tapping a tab only moves the pager; pageListener then moves
 * the indicator image and the selected text to match, and records the current tab in
 * columnSelectIndex. getNum fetches the counts for all states in one request; pullData sorts them
 * by Sign into three fields, and setView writes those fields into the labels. The finished page
 * calls getNum after each successful load. onActivityResult forwards results to the pending page
 * and then refreshes the counts.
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

public class FightCarOrder extends StatedFragment {
	public static final String TAG = "FightCarOrder";

	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    ViewPager mViewPager ;

    private View view;
    /**
     * Static, so the starting page is shared by all instances and outlives this fragment;
     * initFragment reads it each time the view is created.
     */
    public static int whatPage = 0;

	private ImageView[] menuImgs;
	private TextView[] muenTvs;
	/**
	 * Kept as a field, beyond its place in fragments, so setShowIndex and onActivityResult can
	 * call it directly.
	 */
	FightCarOrderPending pending;
	
	TextView pendingTv,underWayTv,finishTv;
	/**
	 * Index of the tab currently marked; onPageSelected unmarks this one before marking the new
	 * one.
	 */
	private int columnSelectIndex = 0;
	
	/**
	 * All start at 0. A count keeps its last value when a response omits that state.
	 */
	private int pendingNum = 0,underWayNum = 0,finishNum = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_order_child, container,
                false);
        init();
        initFragment();
        return view;
    }

    public void init() {
    	// init must run before initFragment, which adds this page to the pager and relies on the
    	// views found here.
    	pending = new FightCarOrderPending(this);
    	
    	mViewPager = (ViewPager) view.findViewById(R.id.mViewPager);
    	view.findViewById(R.id.rl_pending).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(0);
			}
		});
    	
    	view.findViewById(R.id.rl_underway).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(1);
			}
		});
    	view.findViewById(R.id.rl_finish).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(2);
			}
		});
    	
    	// Both arrays use pager order: 0 pending, 1 under way, 2 finished, which is also the Sign
    	// order in pullData.
    	menuImgs = new ImageView[3];
		menuImgs[0] = (ImageView)view.findViewById(R.id.img_pending);
		menuImgs[1] = (ImageView)view.findViewById(R.id.img_underway);
		menuImgs[2] = (ImageView)view.findViewById(R.id.img_finish);
		pendingTv = (TextView)view.findViewById(R.id.tv_pending);
		underWayTv = (TextView)view.findViewById(R.id.tv_underway);
		finishTv = (TextView)view.findViewById(R.id.tv_finish);
		muenTvs = new TextView[3];
		muenTvs[0] = pendingTv;
		muenTvs[1] = underWayTv;
		muenTvs[2] = finishTv;
		// Only the first tab's text is marked at start, matching columnSelectIndex 0.
		muenTvs[0].setSelected(true);
    }

    private void initFragment() {
    	// Cleared so that a re-created view does not keep the pages of the previous one.
    	fragments.clear();
    	fragments.add(pending);
    	fragments.add(new FightCarOrderUnderway(this));
    	fragments.add(new FightCarOrderFinish(this));
        MyFragmentPagerAdapter mAdapetr = new MyFragmentPagerAdapter(getChildFragmentManager(),fragments);
        // ViewPager raises any limit below 1 to 1, so the pages next to the current one are still
        // created.
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setAdapter(mAdapetr);
        mViewPager.setOnPageChangeListener(pageListener);
        // whatPage picks the starting page, e.g. 2 opens on finished.
        mViewPager.setCurrentItem(whatPage);
        // Counts load with the view, whichever page is shown.
        getNum();
    }
    
    /**
     * Jumps to the pending page and calls its getDate so it reloads.
     */
    public void setShowIndex(){
    	mViewPager.setCurrentItem(0);
    	pending.getDate();
    }

    

	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Moving from tab 0 to tab 2 hides menuImgs[0], shows menuImgs[2], unmarks muenTvs[0]
			// and marks muenTvs[2]. When position equals the old index, the hide is undone by the
			// show that follows.
			menuImgs[columnSelectIndex].setVisibility(View.GONE);
			menuImgs[position].setVisibility(View.VISIBLE);
			muenTvs[columnSelectIndex].setSelected(false);
			muenTvs[position].setSelected(true);
			columnSelectIndex = position;
			mViewPager.setCurrentItem(columnSelectIndex);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Every result goes to the pending page whatever its requestCode, and the counts are
    	// fetched again afterwards.
    	pending.onActivityResult(requestCode, resultCode, data);
    	getNum();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    public void getNum() {
        // The count URL is formatted with "1". An empty response leaves the labels untouched,
        // while an error redraws them with the counts held so far.
        VolleyHelper.get(TAG, String.format(ConstantUtil.GET_ORDER_LIST_COUNT, "1"),
                new VolleyListener(getActivity()) {

                    @Override
                    public void success(String date, String obj) {
                        if (!ExampleUtil.isEmpty(obj)) {
                            pullData(obj);
                        }
                    }

                    @Override
                    public void error(String error) {
                    	setView();
                    }

                });
    }

    private void pullData(String obj) {
        List<Map<String, Integer>> list = new ArrayList<Map<String, Integer>>();
        try {
            // Each element carries a Sign and a Count, and optInt gives 0 for a missing field. If
            // parsing fails partway, the entries read before the failure are still applied.
            JSONArray jArray = new JSONArray(obj);
            Map<String, Integer> map;
            for (int i = 0; i < jArray.length(); i++) {
                map = new HashMap<String, Integer>();
                map.put("Sign", jArray.getJSONObject(i).optInt("Sign"));
                map.put("Count", jArray.getJSONObject(i).optInt("Count"));
                list.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                // Signs 0, 1 and 2 feed pending, under way and finished; any other sign is
                // ignored. Example: [{"Sign":1,"Count":3}] sets underWayNum to 3 and leaves the
                // other two counts as they were.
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

	private void setView() {
		// Each label is rebuilt from its title and count, e.g. finishNum 3 shows （3） after the
		// finished title.
		finishTv.setText("已完成（" + finishNum + "）");
		pendingTv.setText("待处理（" + pendingNum + "）");
		underWayTv.setText("进行中（" + underWayNum + "）");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPageEnd in onPause under the same page name for analytics.
		MobclickAgent.onPageStart("拼车订单");
		MobclickAgent.onResume(getActivity());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("拼车订单");
		MobclickAgent.onPause(getActivity());
	}

}
