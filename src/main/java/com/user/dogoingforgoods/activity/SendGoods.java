/*
 * Shows two pages in a ViewPager, allCar at index 0 and fightCarList at index 1, with two header
 * tabs whose selected state follows the current page. The right-hand header control shows only on
 * page 1 and opens FightCar for a result with request code 11. Results come back to this activity
 * and are passed by hand to one of the two fragment instances held in fields. An "isFightCar"
 * extra of 1003 sends the result to fightCarList. Any other result goes to allCar, with the "code"
 * extra used as its request code.
 */
package com.user.dogoingforgoods.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.adapter.MyFragmentPagerAdapter;
import com.user.dogoingforgoods.fragment.AllCar;
import com.user.dogoingforgoods.fragment.FightCar;
import com.user.dogoingforgoods.fragment.FightCarList;

import java.util.ArrayList;

public class SendGoods extends FragmentActivity {
	ViewPager mViewPager;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private int columnSelectIndex = 0;
	/**
	 * These two instances are the ones given to the pager adapter and the ones onActivityResult
	 * calls directly, so they must not be replaced by other instances.
	 */
	FightCarList fightCarList = new FightCarList();
	AllCar allCar = new AllCar();
	public ImageView leftImg;
	public TextView centerLeftTv, centerRightTv;
	private LinearLayout rightLl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pages are built anew below, and results go to them, not to restored copies.
		super.onCreate(null);
		setContentView(R.layout.activity_send_goods);
		init();
		initFragment();
	}

	private void init() {
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		leftImg = (ImageView) findViewById(R.id.img_left);
		centerLeftTv = (TextView) findViewById(R.id.tv_center_left);
		centerRightTv = (TextView) findViewById(R.id.tv_center_right);
		rightLl = (LinearLayout) findViewById(R.id.ll_right);
		// The left tab starts selected because the pager first shows page 0.
		centerLeftTv.setSelected(true);
		centerLeftTv.setOnClickListener(centerLeftClick);
		centerRightTv.setOnClickListener(centerRightClick);
		leftImg.setOnClickListener(leftClick);
		rightLl.setOnClickListener(rightClick);
		// Hidden at start for the same reason: the control belongs only to page 1.
		rightLl.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null && resultCode == Activity.RESULT_OK) {
			// The request code is not checked here; routing depends only on extras. With no
			// "isFightCar" extra the value is 0, so allCar gets the result, and with no "code"
			// extra its request code is 0.
			if(data.getIntExtra("isFightCar",0)==1003)
				fightCarList.onActivityResult(requestCode, resultCode, data);
			else
				allCar.onActivityResult(data.getIntExtra("code",0), resultCode, data);
		}
	}
	private void initFragment() {
		// Clearing keeps the list at exactly two pages in the order the tab listeners rely on: 0
		// is allCar and 1 is fightCarList.
		fragments.clear();
		fragments.add(allCar);
		fragments.add(fightCarList);
		MyFragmentPagerAdapter mAdapetr = new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragments);
		// ViewPager raises a limit below 1 to its default of 1, so with two pages both fragments
		// stay created.
		mViewPager.setOffscreenPageLimit(0);
		mViewPager.setAdapter(mAdapetr);
		mViewPager.setOnPageChangeListener(pageListener);
	}
	
	public OnPageChangeListener pageListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Any position other than 0 is treated as page 1, since the pager holds only two
			// pages.
			if (position == 0) {
				centerLeftTv.setSelected(true);
				centerRightTv.setSelected(false);
				rightLl.setVisibility(View.GONE);
			} else {
				centerLeftTv.setSelected(false);
				centerRightTv.setSelected(true);
				rightLl.setVisibility(View.VISIBLE);
			}
			mViewPager.setCurrentItem(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	OnClickListener leftClick = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
		}
	};
	OnClickListener rightClick = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(SendGoods.this, FightCar.class);
			// When FightCar returns, the result reaches onActivityResult and is routed by its
			// extras, not by this code 11.
			startActivityForResult(intent, 11);
		}
	};
	OnClickListener centerLeftClick = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			centerLeftTv.setSelected(true);
			centerRightTv.setSelected(false);
			// When the page actually changes, setCurrentItem also triggers
			// pageListener.onPageSelected, which applies the same tab and visibility state again.
			mViewPager.setCurrentItem(0);
			rightLl.setVisibility(View.GONE);
		}
	};
	OnClickListener centerRightClick = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			centerLeftTv.setSelected(false);
			centerRightTv.setSelected(true);
			mViewPager.setCurrentItem(1);
			rightLl.setVisibility(View.VISIBLE);
		}
	};
}
