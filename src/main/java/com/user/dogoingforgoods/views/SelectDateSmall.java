/*
 * An inline date picker panel inside the layout, rather than a dialog. It inflates a DatePicker
 * with cancel and confirm labels, starts hidden at today's date, and show attaches the caller's
 * confirm listener. Tapping the backdrop or cancel hides it. The caller's listener reads the
 * choice through getDate or getDateForChinal, both with zero-padded month and day.
 */
package com.user.dogoingforgoods.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.user.dogoingforgoods.R;

import java.util.Calendar;

public class SelectDateSmall extends LinearLayout{
	TextView cancleTv ;
	TextView sureTv ;
	DatePicker datePicker;
	RelativeLayout layout;
	public Context mContext;
	
	
	
	public SelectDateSmall(Context context) {
		super(context);
		init(context);
	}
	
	public SelectDateSmall(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}	
	
	private void init(final Context context){
		LayoutInflater.from(context).inflate(R.layout.layout_select_date_small, this);
		cancleTv = (TextView) findViewById(R.id.tv_cancle);
		sureTv = (TextView) findViewById(R.id.tv_sure);
		datePicker = (DatePicker) findViewById(R.id.new_act_date_picker);
		layout =  (RelativeLayout)findViewById(R.id.rlSelectDateSmall);
		// The root RelativeLayout acts as a backdrop, so a tap outside the picker hides the panel.
		layout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				dismiss();
			}});
		cancleTv.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				dismiss();
			}});
		mContext = context;	
		initDate();
		// Visibility is toggled on the inner layout, not on this view, so the panel starts hidden.
		dismiss();
	}
	
	/**
	 * Each call replaces the confirm listener. Confirm does not hide the panel, so the listener
	 * must call dismiss.
	 */
	public void show(OnClickListener listener){			
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow( getWindowToken(), 0);
		layout.setVisibility(View.VISIBLE);
		sureTv.setOnClickListener(listener);
	}
	
	public boolean isShow(){
		// Only GONE counts as hidden; INVISIBLE would report as shown.
		return layout.getVisibility()!=View.GONE;
	}
	
	@SuppressLint("NewApi") 
	public void showTodayIsMax(OnClickListener listener){
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow( getWindowToken(), 0);
			layout.setVisibility(View.VISIBLE);
			sureTv.setOnClickListener(listener);
			Calendar calendar = Calendar.getInstance(); 
			// Days after now cannot be picked. setMaxDate needs API 11, hence the NewApi
			// suppression.
			datePicker.setMaxDate(calendar.getTime().getTime());
	}
	
	
	public void dismiss(){
		layout.setVisibility(View.GONE);			
	}
	
	private void initDate(){
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, the same as DatePicker.init expects, so no adjustment is
		// needed here.
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		datePicker.init(year, month, day, null);
	}
	
	public String getDate(){
		// getMonth is zero-based, so 1 is added. Month index 2 with day 5 gives "-03-05" after the
		// year.
		return  new StringBuilder().append(datePicker.getYear()).append("-").append((datePicker.getMonth()+1<10 ? "0"+(datePicker.getMonth()+1) : datePicker.getMonth()+1)).append("-").append(( datePicker.getDayOfMonth()<10 ? "0" + datePicker.getDayOfMonth() : datePicker.getDayOfMonth())).toString();
	}
	public String getDateForChinal(){
		return  new StringBuilder().append(datePicker.getYear()).append("年").append((datePicker.getMonth()+1<10 ? "0"+(datePicker.getMonth()+1) : datePicker.getMonth()+1)).append("月").append(( datePicker.getDayOfMonth()<10 ? "0" + datePicker.getDayOfMonth() : datePicker.getDayOfMonth())).append("日").toString();
	}
}
