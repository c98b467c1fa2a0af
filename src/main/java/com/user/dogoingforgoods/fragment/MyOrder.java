/*
 * Shows the user's orders as two swipeable pages, full-car orders first and shared-car orders
 * second, with two header tabs kept in step with the pager. Tab clicks, page swipes and the first
 * layout all go through setShow, which highlights one tab, moves the pager and sends a broadcast.
 * The two child fragments are created with this fragment and reused whenever the view is built.
 * Activity results are passed to one child, chosen by an extra in the returned intent.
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
import com.user.dogoingforgoods.constant.ResultCode;

import java.util.ArrayList;

public class MyOrder extends Fragment {

    private View view;
    /**
     * Pages in pager order: index 0 must be the full-car list and index 1 the shared-car list,
     * because setShow and the tab listeners address pages by these positions.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    ViewPager mViewPager;
    public ImageView leftImg;	//左侧图标
    public TextView centerLeftTv,centerRightTv;//全车，拼车切换按钮
    /**
     * Static, so every instance shares it. It is read only in initFragment, to pick the first page
     * shown.
     */
    public static boolean isFightCar = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.activity_my_order, container, false);

        init();
        initFragment();
        return view;
    }


    private void init(){
        mViewPager = (ViewPager) view.findViewById(R.id.mViewPager);
        leftImg = (ImageView) view.findViewById(R.id.img_left);
        centerLeftTv = (TextView) view.findViewById(R.id.tv_center_left);
        centerRightTv = (TextView) view.findViewById(R.id.tv_center_right);

        centerLeftTv.setOnClickListener(centerLeftClick);
        centerRightTv.setOnClickListener(centerRightClick);

    }

    /**
     * Created once with this fragment, not in onCreateView, so the same children survive view
     * rebuilds and setShow and onActivityResult can call them directly.
     */
    AllCarOrder allCarOrder = new AllCarOrder();
    FightCarOrder fightCarOrder = new FightCarOrder();

    private void initFragment(){
        // Cleared first because onCreateView can run again for the same fragment, which would
        // otherwise add both children a second time.
        fragments.clear();
        fragments.add(allCarOrder);
        fragments.add(fightCarOrder);

        MyFragmentPagerAdapter mAdapetr = new MyFragmentPagerAdapter(getChildFragmentManager(), fragments);
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setAdapter(mAdapetr);
        mViewPager.setOnPageChangeListener(pageListener);

        if(isFightCar){
            setShow(1,false);
        }else{
            setShow(0,false);
        }

    }

    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Keeps the tab highlight in step after a swipe. The pager is already on this
            // position, so setCurrentItem inside setShow targets the page it already shows.
            setShow(position,false);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    };

    View.OnClickListener centerLeftClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            setShow(0,false);

        }
    };


    View.OnClickListener centerRightClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            setShow(1,false);

        }
    };

    /**
     *
     * @param no	0 为全车，1为拼车
     */
    public void setShow(int no,boolean isRefush) {

        // Any value of no other than 0 selects the shared-car page, and isRefush takes effect only
        // there. The broadcast goes out on every call, including the first one from initFragment,
        // so getActivity must not be null when setShow runs.
        Intent msgIntent = new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");

        if(no == 0){
            centerLeftTv.setSelected(true);
            centerRightTv.setSelected(false);
            mViewPager.setCurrentItem(0);
        }else{
            centerLeftTv.setSelected(false);
            centerRightTv.setSelected(true);
            mViewPager.setCurrentItem(1);

            if(isRefush){
                fightCarOrder.setShowIndex();
            }
        }

        getActivity().sendBroadcast(msgIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(data!=null){
            // A missing extra reads as 0. Codes other than the two listed are ignored, and a null
            // intent reaches neither child.
            int code = data.getIntExtra("fight_car_or_all_car",0);
            switch (code) {
                case ResultCode.ALL_CAR_PENDING_REFUSH:
                    allCarOrder.onActivityResult(requestCode, resultCode, data);
                    break;

                case ResultCode.FIGHT_CAR_PENGING_REFUSH:
                    fightCarOrder.onActivityResult(requestCode, resultCode, data);

                    break;
            }
        }

    }



    @Override
    public void onResume() {
        super.onResume();
        // Analytics timing for this page starts here and ends in onPause, so the two calls must
        // stay paired.
        MobclickAgent.onPageStart("我的订单");
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("我的订单");
        MobclickAgent.onPause(getActivity());
    }

}
