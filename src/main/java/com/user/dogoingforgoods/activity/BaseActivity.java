/*
 * Base for screens that share one title bar over a content area. onCreate installs the shell
 * layout, registers the activity with ExitApplication, and colours the title bar by the isTest
 * preference. A subclass calls one baseInit overload after super.onCreate. Each overload first
 * looks up the bar's views, then shows and wires only the parts it needs (back area, title, right
 * icon, right text button or centre tab pair), and finally inflates the subclass layout into the
 * content area. onResume and onPause pass lifecycle events to JPush and Umeng analytics.
 */
package com.user.dogoingforgoods.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.application.ExitApplication;
import com.user.dogoingforgoods.utils.PreferencesUtil;

public class BaseActivity extends InstrumentedActivity {
	/**
	 * Public so subclasses can adjust the bar after baseInit; they are null until baseFindView
	 * runs inside a baseInit call.
	 */
	public LinearLayout layoutContent,centerBtnLl;
	public LinearLayout leftLl,rightLl;
	public TextView titleTv,centerLeftTv,centerRightTv;
	public ImageView leftImg,rightImg;
	public Button rightBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		ExitApplication.getInstance().addActivity(this);
		// The title bar is red when the isTest flag is true; otherwise it uses the main colour.
		if(PreferencesUtil.getBoolean("isTest",false)){
			findViewById(R.id.layout_title).setBackgroundColor(getResources().getColor(R.color.red));
		}else{
			findViewById(R.id.layout_title).setBackgroundColor(getResources().getColor(R.color.main_color));
		}
	}
	
	/**
	 * 隐藏标题栏
	 * @param layoutID
	 */
	public void baseInit(int layoutID){
		baseFindView();
		// This overload hides the whole title bar instead of showing parts of it.
		findViewById(R.id.layout_title).setVisibility(View.GONE);
		baseContentView(layoutID);
	}
	
	/**
	 * 控件初始化
	 */
	public void baseInit(int layoutID,String text){
		baseFindView();
		leftLl.setVisibility(View.VISIBLE);
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText(text);
		// The back area uses the shared baseFinish, which just closes the screen.
		leftLl.setOnClickListener(baseFinish);
		
		baseContentView(layoutID);
	}
	
	public void baseInit(int layoutID,final String text,final View.OnClickListener leftLs){
		baseFindView();
		leftLl.setVisibility(View.VISIBLE);
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText(text);
		// Like the title-only overload, but the caller supplies the back action.
		leftLl.setOnClickListener(leftLs);
		
		baseContentView(layoutID);
	}
	
	public void baseInit(int layoutID,String text,int rightImgId,
			final View.OnClickListener rightLs){
		baseFindView();
		leftLl.setVisibility(View.VISIBLE);
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText(text);
		leftLl.setOnClickListener(baseFinish);
		
		// The right icon and its listener are set together. The back area keeps the default
		// finish.
		rightImg.setImageResource(rightImgId);
		rightLl.setVisibility(View.VISIBLE);
		rightLl.setOnClickListener(rightLs);
		
		baseContentView(layoutID);
	}
	
	public void baseInit(int layoutID,String text,int rightImgId,
			final View.OnClickListener leftLs,final View.OnClickListener rightLs){
		baseFindView();
		leftLl.setVisibility(View.VISIBLE);
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText(text);
		// Both the back and the right-icon actions come from the caller.
		leftLl.setOnClickListener(leftLs);
		
		rightImg.setImageResource(rightImgId);
		rightLl.setVisibility(View.VISIBLE);
		rightLl.setOnClickListener(rightLs);
		
		baseContentView(layoutID);
	}
	
	public void baseInit(int layoutID,String centerLeftStr,String centerRightStr, 
			View.OnClickListener leftClick, View.OnClickListener centerLeftClick,View.OnClickListener centerRightClick){
		baseFindView();
		// The centre tab pair takes the title's place; titleTv is never made visible here.
		leftLl.setVisibility(View.VISIBLE);
		leftLl.setOnClickListener(leftClick);
		
		centerBtnLl.setVisibility(View.VISIBLE);
		centerLeftTv.setText(centerLeftStr);
		centerRightTv.setText(centerRightStr);
		centerLeftTv.setOnClickListener(centerLeftClick);
		centerRightTv.setOnClickListener(centerRightClick);
		
		baseContentView(layoutID);
	}
	
	public void baseInit(int layoutID,String centerLeftStr,String centerRightStr, 
			View.OnClickListener leftClick, View.OnClickListener centerLeftClick, 
			View.OnClickListener centerRightClick,String rightStr,View.OnClickListener rightClick){
		baseFindView();
		leftLl.setVisibility(View.VISIBLE);
		leftLl.setOnClickListener(leftClick);
		
		centerBtnLl.setVisibility(View.VISIBLE);
		centerLeftTv.setText(centerLeftStr);
		centerRightTv.setText(centerRightStr);
		centerLeftTv.setOnClickListener(centerLeftClick);
		centerRightTv.setOnClickListener(centerRightClick);
		
		// Same as the centre-tab overload, plus a right text button.
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(rightStr);
		rightBtn.setOnClickListener(rightClick);
		baseContentView(layoutID);
	}
	
	/**
	 * 包含右上角按钮
	 * @param layoutID
	 * @param text
	 */
	public void baseInit(int layoutID,final String text, View.OnClickListener leftClick,
			String rightStr,final View.OnClickListener rightLs){
		// Right text button with a caller-supplied back action.
		baseFindView();
		leftLl.setVisibility(View.VISIBLE);
		titleTv.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(rightStr);
		rightBtn.setOnClickListener(rightLs);
		titleTv.setText(text);
		leftLl.setOnClickListener(leftClick);
		
		baseContentView(layoutID);
	}
	
	/**
	 * 包含文字提示的右上角按钮
	 * @param layoutID
	 * @param text
	 */
	public void baseInit(int layoutID,final String text,
			String rightStr,final View.OnClickListener rightLs){
		// Right text button with the default finish on the back area.
		baseFindView();
		leftLl.setVisibility(View.VISIBLE);
		titleTv.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(rightStr);
		rightBtn.setOnClickListener(rightLs);
		titleTv.setText(text);
		leftLl.setOnClickListener(baseFinish);
		
		baseContentView(layoutID);
	}
	
	/**
	 * 设置内容视图
	 * @param layoutID
	 */
	public void baseContentView(int layoutID){
		// Clearing first means a second baseInit replaces the content instead of stacking layouts.
		layoutContent.removeAllViews();
		// Inflating with a null parent drops the root layout's XML size, so explicit MATCH_PARENT
		// params are supplied when adding it.
		View v=LayoutInflater.from(this).inflate(layoutID, null);
		ViewGroup.LayoutParams contentLp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutContent.addView(v, contentLp);
	}
	
	/**
	 * 初始化基本控件
	 */
	private void baseFindView(){
		// Every baseInit overload calls this first, because the bar and content fields are filled
		// only here.
		layoutContent=(LinearLayout)findViewById(R.id.layout_content);
		leftLl=(LinearLayout)findViewById(R.id.ll_left);
		rightLl=(LinearLayout)findViewById(R.id.ll_right);
		titleTv=(TextView)findViewById(R.id.text_title);
		leftImg=(ImageView)findViewById(R.id.img_left);
		rightImg=(ImageView)findViewById(R.id.img_right);
		rightBtn=(Button)findViewById(R.id.btn_right);
		centerBtnLl=(LinearLayout)findViewById(R.id.ll_center);
		centerLeftTv=(TextView)findViewById(R.id.tv_center_left);
		centerRightTv=(TextView)findViewById(R.id.tv_center_right);
	}
	
	/**
	 * 跳转至指定界面，并传递数据
	 * @param cls
	 * @param bd
	 */
	public void baseStart(Class cls,Bundle bd){
		Intent i=new Intent();
		i.setClass(BaseActivity.this, cls);
		i.putExtras(bd);
		startActivity(i);
	}
	
	/**
	 * 页面的直接跳转
	 * @param cls
	 */
	public void baseStart(Class cls){
		Intent i=new Intent();
		i.setClass(this, cls);
		startActivity(i);
		// Only this overload applies the zoom transition; the Bundle overload uses the default
		// animation.
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);  
	}
	
	/**
	 * 左上角返回的点击函数
	 */
	public View.OnClickListener baseFinish=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			finish();
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		// The activity title serves as the page name, so onPageStart here and onPageEnd in onPause
		// report the same name.
		MobclickAgent.onPageStart(getTitle().toString()); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd(getTitle().toString()); 
		MobclickAgent.onPause(this);
	}
}
