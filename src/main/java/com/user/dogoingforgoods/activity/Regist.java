/*
 * Registers an account by phone number: init wires the agreement link and the get-code button,
 * getCodeClick validates the phone and calls getCode, and regist validates every field and posts
 * them. A successful code request starts a once-per-second countdown on the button through
 * showNumber, which keeps re-posting itself until the static showNumber counter reaches zero.
 * Because that counter is static it outlives the activity, so onResume restarts the countdown from
 * what is left and onDestroy cancels the pending tick.
 */
package com.user.dogoingforgoods.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.constant.ConstantUtil;
import com.user.dogoingforgoods.internet.VolleyHelper;
import com.user.dogoingforgoods.internet.VolleyListener;
import com.user.dogoingforgoods.jpush.ExampleUtil;
import com.user.dogoingforgoods.utils.PreferencesUtil;

import java.util.HashMap;

public class Regist extends BaseActivity {

	private EditText userNameEd, verifyCodeEd, pwdEd;
	private ImageView checkBoxImg;
	private Button getVerifyCodeBtn;
	private String userName, verifyCode, pwd;
	private TextView readerAgreementTv;
	public static final String REGIST_TAG = "Regist";
	public final static String GET_CODE_TAG = "getVerifyCode";
	/**
	 * 定时
	 */
	Handler handler;
	Runnable runnable;
	public boolean canGet = true;
	/**
	 * Seconds left before a new code may be requested; being static, it keeps its value when the
	 * activity is destroyed and a new instance is created.
	 */
	private static int showNumber = 0;
	private boolean isRun = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_regist, getString(R.string.regist));
		init();
	}

	public void init() {
		userNameEd = (EditText) findViewById(R.id.ed_user_name);
		verifyCodeEd = (EditText) findViewById(R.id.ed_verify_code);
		pwdEd = (EditText) findViewById(R.id.ed_password);
		checkBoxImg = (ImageView) findViewById(R.id.img_check_box);
		getVerifyCodeBtn = (Button) findViewById(R.id.btn_get_verify_code);
		readerAgreementTv = (TextView) findViewById(R.id.tv_reader_agreement);
		readerAgreementTv.setOnClickListener(readerAgreementClick);
		getVerifyCodeBtn.setOnClickListener(getCodeClick);
		// The agreement box starts checked, and regist refuses to go on while it is not selected.
		checkBoxImg.setSelected(true);
	}

	/**
	 * 用户协议点击事件
	 */
	View.OnClickListener readerAgreementClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 详情
			Intent intent = new Intent(Regist.this, DetailWebView.class);
			intent.putExtra("detail_url", ConstantUtil.USER_AGGREMMENT);
			intent.putExtra("title", "产品介绍");
			startActivity(intent);
			// Opening the agreement also marks the box as agreed.
			checkBoxImg.setSelected(true);

		}
	};

	/**
	 * 点击事件
	 * 
	 * @param v
	 */
	public void regist(View v) {
		// Checks run in this order and stop at the first failure: agreement, phone present, phone
		// exactly 11 characters, password present, password 6 to 12 characters, code present; a
		// trimmed password of 5 characters, for example, shows the length toast and nothing is
		// sent.
		if (!checkBoxImg.isSelected()) {
			Toast.makeText(this, "请先阅读并同意用户使用协议", Toast.LENGTH_LONG).show();
		} else {
			userName = userNameEd.getText().toString().trim();
			pwd = pwdEd.getText().toString().trim();
			verifyCode = verifyCodeEd.getText().toString().trim();
			if (ExampleUtil.isEmpty(userName)) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
			} else if (userName.length() != 11) {
				Toast.makeText(this, "请输入11位手机号", Toast.LENGTH_LONG).show();
			} else if (ExampleUtil.isEmpty(pwd)) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
			} else if (pwd.length() < 6 || pwd.length() > 12) {
				Toast.makeText(this, "请输入6-12位密码", Toast.LENGTH_LONG).show();
			} else if (ExampleUtil.isEmpty(verifyCode)) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
			} else {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("UserName", userName);
				map.put("Password", pwd);
				// The phone number doubles as the user name, so the same value goes out under both
				// keys.
				map.put("MobiePhone", userName);
				map.put("AuthenCode", verifyCode);
				map.put("UserType", "2");
				VolleyHelper.postWithCircle(REGIST_TAG, ConstantUtil.REGIST, map, new VolleyListener(this) {

					@Override
					public void success(String msg, String obj) {
						Toast.makeText(Regist.this, "注册成功", Toast.LENGTH_LONG).show();
						// Saves the credentials just used, the password through putSecret, then
						// returns RESULT_OK to the caller and closes.
						PreferencesUtil.putString("UserName", userName);
						PreferencesUtil.putSecret("Password", pwd);
						setResult(Activity.RESULT_OK);
						finish();
					}

					@Override
					public void error(String error) {
						Toast.makeText(Regist.this, error, Toast.LENGTH_LONG).show();
					}

				}, true);
			}
		}
	}

	/**
	 * 点击获取验证码
	 */
	View.OnClickListener getCodeClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			userName = userNameEd.getText().toString().trim();
			Log.d("dogoing", userName);
			if (ExampleUtil.isEmpty(userName)) {
				Toast.makeText(Regist.this, "请输入手机号", Toast.LENGTH_LONG).show();
			} else if (userName.length() != 11) {
				Toast.makeText(Regist.this, "请输入11位手机号", Toast.LENGTH_LONG).show();
			} else {
				getCode(userName);
			}

		}
	};

	/**
	 * 获取验证码
	 * 
	 * @param phone
	 */
	private void getCode(String phone) {

		// The URL is filled from the userName field, which getCodeClick has just set to the same
		// validated phone.
		VolleyHelper.getWithCircle(GET_CODE_TAG, String.format(ConstantUtil.GET_VERIFY_CODE, userName),
				new VolleyListener(this) {

					@Override
					public void success(String msg, String obj) {
						Toast.makeText(Regist.this, "验证码发送成功!", Toast.LENGTH_LONG).show();
						getVerifyCodeBtn.setBackgroundResource(R.drawable.bg_btn_gray_big_circle);
						getVerifyCodeBtn.setEnabled(false);
						getVerifyCodeBtn.setTextColor(getResources().getColor(R.color.white));
						canGet = false;
						// Starting at 60, ticks show 60秒 down to 1秒, one per second; the tick
						// after 1秒 brings the counter to 0, and that call restores the button.
						showNumber = 60;
						showNumber();
					}

					public void error(String error) {
						Toast.makeText(Regist.this, error, Toast.LENGTH_LONG).show();
					}

				}, true);

	}

	/**
	 * 倒计时
	 */
	public void showNumber() {

		// Each call either ends the countdown or schedules exactly one tick a second later, which
		// shows the count, decrements it and calls back in. A new Handler and Runnable replace the
		// fields on every tick, so removeCallbacks reaches only the most recently posted one.
		if (showNumber <= 0) {
			getVerifyCodeBtn.setText("获取验证码");
			canGet = true;
			handler.removeCallbacks(runnable);
			getVerifyCodeBtn.setBackgroundResource(R.drawable.bg_btn_yellow_big_circle);
			getVerifyCodeBtn.setEnabled(true);
			getVerifyCodeBtn.setTextColor(getResources().getColor(R.color.white));
			// 可点击
		} else {
			handler = new Handler();
			runnable = new Runnable() {
				public void run() {
					getVerifyCodeBtn.setText(showNumber + "秒");
					showNumber--;
					showNumber();
				}
			};
			handler.postDelayed(runnable, 1000); // 每隔1s执行
		}

	}
	@Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so a countdown left by an earlier instance is
        // picked up here: the button is disabled again and the chain restarts from the remaining
        // seconds.
        if(showNumber > 0){
        	canGet = false;
        	getVerifyCodeBtn.setEnabled(false);
        	getVerifyCodeBtn.setBackgroundResource(R.drawable.bg_btn_gray_big_circle);
			getVerifyCodeBtn.setTextColor(getResources().getColor(R.color.white));
			// 停掉仍在等待的倒计时，避免重复计时
			if (handler != null) {
				handler.removeCallbacks(runnable);
			}
        	showNumber();
        }
       
    }

	@Override
	protected void onDestroy() {
		// Cancels the pending tick so it does not run against this activity's views after it is
		// gone; the static counter keeps its remaining value.
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
		super.onDestroy();
	}
}
