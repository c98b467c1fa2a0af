/*
 * Hosts the four bottom tabs (home, orders, discover, user center) as fragments in one container
 * and switches between them by hide and show, so each fragment keeps its state once added. init
 * builds the tab arrays and picks the start tab from the "waht_page" extra. Tab clicks and child
 * results both go through setShow, which keeps the selected icons, the header visibility and
 * currentTabIndex in step. A server request refreshes the unread-message dot on the header's right
 * button at start-up and on every tab switch, and two back presses within two seconds send the
 * user to the launcher.
 */
package com.user.dogoingforgoods.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.application.ApplicationHelp;
import com.user.dogoingforgoods.application.ExitApplication;
import com.user.dogoingforgoods.application.GetIsAuthListener;
import com.user.dogoingforgoods.constant.ConstantUtil;
import com.user.dogoingforgoods.constant.ResultCode;
import com.user.dogoingforgoods.fragment.AllCarOrder;
import com.user.dogoingforgoods.fragment.Discover;
import com.user.dogoingforgoods.fragment.FightCarOrder;
import com.user.dogoingforgoods.fragment.Main;
import com.user.dogoingforgoods.fragment.MyOrder;
import com.user.dogoingforgoods.fragment.UserCenter;
import com.user.dogoingforgoods.internet.VolleyHelper;
import com.user.dogoingforgoods.internet.VolleyListener;
import com.user.dogoingforgoods.utils.PreferencesUtil;
import com.user.dogoingforgoods.utils.Update;
import com.user.dogoingforgoods.views.SelfDialog;

/**
 * 首页
 * 
 */
public class HomePage extends FragmentActivity {

    public static final String TAG = "HOME_PAGE";
    
	/**
	 * Tab asked for by the latest setShow call; it equals currentTabIndex once that call returns.
	 */
	private int index;
	// 当前fragment的index
	private int currentTabIndex;
	/**
	 * Order must match mImg, mTv and the tab numbers used by setShow: 0 home, 1 orders, 2
	 * discover, 3 user center.
	 */
	private Fragment[] fragments;
	public ImageView[] mImg;// 用于切换tab时切换图片
	public TextView[] mTv;// 用于切换tab时切换字体颜色
	/**
	 * One instance per tab lives as long as the activity; setShow adds each one to the container
	 * at most once and then only hides or shows it.
	 */
	Main main = new Main();
	MyOrder myOrder   = new MyOrder();
	Discover discover = new Discover();
	UserCenter uCenter= new UserCenter();
	private TextView titleTv;
	private RelativeLayout rightLl;
	private LinearLayout headerLl;
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 means the first press
	 * always shows it.
	 */
	private long exitTime = 0;

	private MessageReceiver mMessageReceiver;
	/**
	 * Set true in onResume and false in onPause; being public and static, it can be read without
	 * an instance.
	 */
	public static boolean isForeground = false;
	/**
	 * Set in init to the latest HomePage instance and kept until another one replaces it.
	 */
	public static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tabs are built anew below; fragments restored without their parents would stand beside them.
	    super.onCreate(null);
		setContentView(R.layout.home_page);
		ExitApplication.getInstance().addActivity(this);
		init();

		// Paired with unregisterReceiver in onDestroy; both must stay in place together.
		registerMessageReceiver();

	}
	
	/**
	 * 程序初始化
	 */
	private void init() {
		new Update(this, false);
		// Red title bar while the "isTest" flag is on, which Login sets for its fixed test user
		// name; otherwise the main colour.
		if (PreferencesUtil.getBoolean("isTest", false))
			findViewById(R.id.layout_title).setBackgroundColor(getResources().getColor(R.color.red));
		else {
			findViewById(R.id.layout_title).setBackgroundColor(getResources().getColor(R.color.main_color));
		}
		context = this;
		fragments = new Fragment[] { main, myOrder, discover, uCenter };
		mTv = new TextView[4];
		mImg = new ImageView[4];

		mTv[0] = (TextView) findViewById(R.id.tv_main);
		mTv[1] = (TextView) findViewById(R.id.tv_my_order);
		mTv[2] = (TextView) findViewById(R.id.tv_discover);
		mTv[3] = (TextView) findViewById(R.id.tv_user_center);

		mImg[0] = (ImageView) findViewById(R.id.img_main);
		mImg[1] = (ImageView) findViewById(R.id.img_my_order);
		mImg[2] = (ImageView) findViewById(R.id.img_discover);
		mImg[3] = (ImageView) findViewById(R.id.img_user_center);

		// 顶部动态tab
		titleTv = ((TextView) findViewById(R.id.text_title));
		rightLl = (RelativeLayout) findViewById(R.id.ll_right);
		headerLl = (LinearLayout) findViewById(R.id.layout_title);
		rightLl.setOnClickListener(rightClick);

		setPushStatus();
		// A missing extra gives 0, the home tab. The ResultCode.START_* values preset the static
		// sub-page of AllCarOrder or FightCarOrder and MyOrder.isFightCar before setShow(1). Any
		// other value adds no fragment and selects no tab.
		int wahtPage = getIntent().getIntExtra("waht_page", 0);
		switch (wahtPage) {
		case 0:
			// Home is added by hand rather than through setShow(0): currentTabIndex is already 0,
			// and setShow only adds a fragment when the index changes.
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, main).show(main)
					.commit();
			mImg[0].setSelected(true);
			mTv[0].setSelected(true);
			titleTv.setText(getString(R.string.main));
			break;
		// The statics are set before setShow(1) adds MyOrder, so they are in place by the time the
		// fragment is attached.
		case ResultCode.START_ALL_CAR_PENDING:
			AllCarOrder.whatPage = 0;
			MyOrder.isFightCar = false;
			setShow(1);
			titleTv.setText(getString(R.string.my_order));
			break;
		case ResultCode.START_ALL_CAR_UNDDER_WAY:
			AllCarOrder.whatPage = 1;
			MyOrder.isFightCar = false;
			setShow(1);
			titleTv.setText(getString(R.string.my_order));
			break;
		case ResultCode.START_ALL_CAR_FINISH:
			AllCarOrder.whatPage = 2;
			MyOrder.isFightCar = false;
			setShow(1);
			titleTv.setText(getString(R.string.my_order));
			break;
		case ResultCode.START_FIGHT_CAR_FINISH:
			FightCarOrder.whatPage = 2;
			MyOrder.isFightCar = true;
			setShow(1);
			titleTv.setText(getString(R.string.my_order));
			break;
		case ResultCode.START_FIGHT_CAR_PENDING:
			FightCarOrder.whatPage = 0;
			MyOrder.isFightCar = true;
			setShow(1);
			titleTv.setText(getString(R.string.my_order));
			break;
		}
	}
	
	/**
	 * 底部点击切换tab按钮
	 * 
	 * @param view
	 */
	public void onTabClicked(View view) {
		switch (view.getId()) {
		case R.id.rl_main:
			setShow(0);
			titleTv.setText(getString(R.string.main));
			break;
		case R.id.rl_my_order:
			// 权限验证
			ApplicationHelp.logingAndAuthConfig(this, new GetIsAuthListener(this) {
				@Override
				public void authTrue() {
					setShow(1);
					titleTv.setText(getString(R.string.my_order));
				}
			});
			break;
		case R.id.rl_discover:
			setShow(2);
			titleTv.setText(getString(R.string.discover));
			break;
		case R.id.rl_user_center:
			setShow(3);
			titleTv.setText(getString(R.string.user_center));
			break;
		default:
			break;
		}
	}

	/**
	 * 切换tab页面
	 * 
	 * @param tabIndex
	 *            编号（0=首页 1=订单 2=发现 3=个人中心）
	 */
	public void setShow(int tabIndex) {
		// 获取推送状态
		setPushStatus();

		index = tabIndex;
		// Choosing the tab already shown skips the transaction and only refreshes the selection
		// and header. Example: going from 0 to 2 hides home, adds discover the first time, then
		// shows it.
		if (currentTabIndex != index) {
			FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
			trx.hide(fragments[currentTabIndex]);
			// Without this check, a second visit would add the same fragment to the container
			// again.
			if (!fragments[index].isAdded()) {
				trx.add(R.id.fragment_container, fragments[index]);
			}
			trx.show(fragments[index]).commit();
		}
		// The old tab is cleared before the new one is set, so when index equals currentTabIndex
		// the tab still ends up selected.
		mImg[currentTabIndex].setSelected(false);
		mTv[currentTabIndex].setSelected(false);
		// 把当前tab设为选中状态
		mImg[index].setSelected(true);
		mTv[index].setSelected(true);
		// The orders tab hides the shared header.
		if (tabIndex == 1) {// 我的货单隐藏标题
			headerLl.setVisibility(View.GONE);
		} else {
			headerLl.setVisibility(View.VISIBLE);
		}
		// Updated last because the hide and deselect steps above need the previous index.
		currentTabIndex = index;
	}

	/**
	 * 限制连按两次返回键退出
	 * 
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 判断当前事件是否为返回键按下
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a press at 0 ms shows the toast and stores exitTime; a press at 1500 ms
			// opens the launcher; a press at 2500 ms shows the toast again. A back press never
			// reaches super, so the activity is moved behind the launcher rather than finished.
			if (System.currentTimeMillis() - exitTime > 2000) {
				// 点击返回键两次退出
				Toast.makeText(getApplicationContext(),
						getString(R.string.click_again_exit), Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
			}
			return false;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	public class MessageReceiver extends BroadcastReceiver {

	    @Override
        public void onReceive(Context context, Intent intent) {
	        if ("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {

	        }
	    }
	}

	public void registerMessageReceiver() {
	    mMessageReceiver = new MessageReceiver();
	    IntentFilter filter = new IntentFilter();
	    // The highest priority lets this receiver come first among ordered broadcasts for the
	    // action.
	    filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
	    filter.addAction("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
	    registerReceiver(mMessageReceiver, filter);
	}

	@Override
    protected void onResume() {
	    // isForeground is set before super; each JPush and MobclickAgent call here has a
	    // counterpart in onPause, and the activity title serves as the page name.
	    isForeground = true;
	    super.onResume();
	    JPushInterface.onResume(this);
        MobclickAgent.onPageStart(getTitle().toString());
        MobclickAgent.onResume(this);
	}
	
	@Override
    protected void onPause() {
	    isForeground = false;
	    super.onPause();
	    JPushInterface.onPause(this);
        MobclickAgent.onPageEnd(getTitle().toString());
        MobclickAgent.onPause(this);
	}

	@Override
    protected void onDestroy() {
	    unregisterReceiver(mMessageReceiver);
	    super.onDestroy();
	}

	View.OnClickListener rightClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (PreferencesUtil.getBoolean("isLogin", false)) {
				// The dot is hidden locally at once; the next setShow asks the server for the real
				// state again.
				findViewById(R.id.tip_view).setVisibility(View.GONE);
				startActivity(
						new Intent(HomePage.this, MessageCenter.class));
			} else {
				// 跳登录页
				SelfDialog.getInstance().show(HomePage.this,"请先登录", "去登录", "取消", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SelfDialog.getInstance().dismiss();
						startActivity(new Intent(HomePage.this, Login.class));
					}
				});
			}
		}
	};
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // data is null when the child returned without an intent. Otherwise "fight_car_or_all_car"
	    // decides: the two refresh codes pass the whole result on to the MyOrder fragment, and
	    // FIGHT_CAR_SEND_GOODS switches to the orders tab.
	    if (data != null) {
            int code = data.getIntExtra("fight_car_or_all_car", 0);
            Log.d("dogoing",code + "---->返回了子页面");
            switch(code) {
                case ResultCode.ALL_CAR_PENDING_REFUSH:
                     myOrder .onActivityResult(requestCode, resultCode, data);
                     break;
                case ResultCode.FIGHT_CAR_PENGING_REFUSH:
                    myOrder .onActivityResult(requestCode, resultCode, data);
                    break;
                case ResultCode.FIGHT_CAR_SEND_GOODS:
                    // An attached MyOrder is told directly to show its sub-tab 1. Otherwise the
                    // static flag is set so that it opens on the fight-car side when setShow adds
                    // it.
                    if (myOrder.isAdded()) {
                        myOrder.setShow(1, true);
                        setShow(1);
                    } else {
                        MyOrder.isFightCar = true;
                        setShow(1);
                    }
                    break;
            }
        }
	}
	
	/**
	 * 获取推送状态
	 */
	private void setPushStatus() {
		VolleyHelper.get("get_message_status", ConstantUtil.GET_MESG_STATUS, new VolleyListener(this) {
			
			@Override
			public void success(String date, String obj) {
				// Boolean.parseBoolean is true only for "true" in any letter case; any other text,
				// or null, hides the dot, as does a failed request.
				boolean isHasMsg = Boolean.parseBoolean(obj);
				if (isHasMsg) {
					findViewById(R.id.tip_view).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.tip_view).setVisibility(View.GONE);
				}
			}
			
			@Override
			public void error(String error) {
				findViewById(R.id.tip_view).setVisibility(View.GONE);
			}
		});
	}
}
