/*
 * A two-wheel panel for picking a day and a time slot from a caller-supplied MyDay list. show
 * stores the list and fills the day wheel with each Title; the hour wheel shows the current day's
 * child MyHour Show texts. Moving either wheel refreshes the public fields selectDay, show,
 * selectBeginTime and selectEndTime, which the caller's confirm listener reads. The backdrop and
 * cancel hide the panel.
 */
package com.user.dogoingforgoods.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.entity.MyDay;
import com.user.dogoingforgoods.entity.MyHour;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class SelectDateWhellView extends LinearLayout implements
		OnWheelChangedListener {
	/**
	 * The current selection, filled only once show has run and rewritten on every wheel change.
	 */
	public String show;
	public String selectBeginTime;
	public String selectEndTime;
	public String selectDay;
	TextView cancleTv;
	TextView sureTv;
	RelativeLayout layout;
	public Context mContext;
	private WheelView mViewDay;
	private WheelView mViewHour;
	private String[] dayAry;
	private String[] hourAry;
	/**
	 * list and myHourList follow the same index order as dayAry and hourAry, so a wheel position
	 * indexes both.
	 */
	List<MyDay> list;
	List<MyHour> myHourList;

	public SelectDateWhellView(Context context) {
		super(context);
		init(context);
	}

	public SelectDateWhellView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(final Context context) {
		LayoutInflater.from(context).inflate(
				R.layout.layout_date_select_whellview, this);
		cancleTv = (TextView) findViewById(R.id.tv_cancle);
		sureTv = (TextView) findViewById(R.id.tv_sure);
		mViewDay = (WheelView) findViewById(R.id.id_day);
		mViewHour = (WheelView) findViewById(R.id.id_hour);
		// Both wheels send changes to onChanged, which tells them apart by reference.
		mViewDay.addChangingListener(this);
		mViewHour.addChangingListener(this);
		layout = (RelativeLayout) findViewById(R.id.rlSelectDateSmall);
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		cancleTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		mContext = context;
		dismiss();
	}

	/**
	 * The list must be non-empty and its first day must have at least one child, because
	 * updateHours reads index 0. Each call rebuilds the wheels, so the selection resets to the
	 * first day and slot.
	 */
	public void show(OnClickListener listener, List<MyDay> list) {
		this.list = list;
		initDate();
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
		layout.setVisibility(View.VISIBLE);
		sureTv.setOnClickListener(listener);
	}

	public boolean isShow() {
		return layout.getVisibility() != View.GONE;
	}

	public void dismiss() {
		layout.setVisibility(View.GONE);
	}

	private void initDate() {
		dayAry = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			dayAry[i] = list.get(i).Title;
			Log.d("dogoing", dayAry[i]);
		}
		mViewDay.setViewAdapter(new ArrayWheelAdapter<String>(mContext, dayAry));
		mViewDay.setVisibleItems(5); // Scroll visibleItems
		mViewHour.setVisibleItems(5);// Scroll visibleItems
		mViewDay.setCurrentItem(0);
		updateHours();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// A day change rebuilds the hour wheel and resets to its first slot; an hour change copies
		// that slot's fields.
		if (wheel == mViewDay) {
			updateHours();
		} else if (wheel == mViewHour) {
			int pCurrent = mViewHour.getCurrentItem();
			show = myHourList.get(pCurrent).Show;
			selectBeginTime = myHourList.get(pCurrent).BeginTime;
			selectEndTime = myHourList.get(pCurrent).EndTime;
		}
	}

	private void updateHours() {
		int pCurrent = mViewDay.getCurrentItem();
		// selectDay holds the day's Title text, not an index.
		selectDay = dayAry[pCurrent];
		myHourList = new ArrayList<MyHour>();
		// myHourList becomes the chosen day's own child list, so the slot fields come straight
		// from the caller's objects.
		myHourList = list.get(pCurrent).child;
		hourAry = new String[myHourList.size()];
		for (int i = 0; i < myHourList.size(); i++) {
			hourAry[i] = myHourList.get(i).Show;
		}
		mViewHour
				.setViewAdapter(new ArrayWheelAdapter<String>(mContext, hourAry));
		mViewHour.setCurrentItem(0);
		// The fields are set directly to slot 0 so they are filled as soon as show returns, before
		// any wheel moves.
		show = myHourList.get(0).Show;
		selectBeginTime = myHourList.get(0).BeginTime;
		selectEndTime = myHourList.get(0).EndTime;
	}
}
