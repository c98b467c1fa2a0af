/*
 * Resets a forgotten password in two server calls: a code request for an 11-character phone
 * number, then a submit of phone, code and a new password of 6 to 12 characters. After a code is
 * sent, a Handler loop counts the button down once a second and re-enables it at zero, and
 * onDestroy removes the pending step. On success the phone and password are stored in preferences
 * and the screen finishes with RESULT_OK.
 */
package com.user.dogoingforgoods.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.constant.ConstantUtil;
import com.user.dogoingforgoods.internet.VolleyHelper;
import com.user.dogoingforgoods.internet.VolleyListener;
import com.user.dogoingforgoods.jpush.ExampleUtil;
import com.user.dogoingforgoods.utils.PreferencesUtil;

import java.util.HashMap;

/**
 * 忘记密码：手机号 + 验证码 + 新密码，成功后返回登录页并填好账号密码
 */
public class ForgetPassWord extends BaseActivity {

	public static final String TAG = "ForgetPassWord";
	/**
	 * Tag of the code request, kept apart from TAG, which tags the submit.
	 */
	public final static String GET_CODE_TAG = "getResetCode";
	private EditText userNameEd, verifyCodeEd, pwdEd;
	private Button getVerifyCodeBtn;
	private String userName, verifyCode, pwd;
	/**
	 * 倒计时
	 */
	private Handler handler = new Handler();
	/**
	 * Seconds left in the countdown; 0 means the button is idle.
	 */
	private int showNumber = 0;
	/**
	 * One countdown step; showNumber re-posts this same instance, and onDestroy removes it by
	 * reference.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			showNumber();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_forget_pwd, getString(R.string.forget_pwd));
		userNameEd = (EditText) findViewById(R.id.ed_user_name);
		verifyCodeEd = (EditText) findViewById(R.id.ed_verify_code);
		pwdEd = (EditText) findViewById(R.id.ed_password);
		getVerifyCodeBtn = (Button) findViewById(R.id.btn_get_verify_code);
		getVerifyCodeBtn.setOnClickListener(getCodeClick);
		findViewById(R.id.btn_submit).setOnClickListener(submitClick);
	}

	/**
	 * 点击获取验证码
	 */
	View.OnClickListener getCodeClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			userName = userNameEd.getText().toString().trim();
			// Blank text and the text "null" both count as empty; the length check counts
			// characters, not digits.
			if (ExampleUtil.isEmpty(userName)) {
				Toast.makeText(ForgetPassWord.this, "请输入手机号", Toast.LENGTH_LONG).show();
			} else if (userName.length() != 11) {
				Toast.makeText(ForgetPassWord.this, "请输入11位手机号", Toast.LENGTH_LONG).show();
			} else {
				VolleyHelper.getWithCircle(GET_CODE_TAG, String.format(ConstantUtil.REST_PWD_GET_CODE, userName),
						new VolleyListener(ForgetPassWord.this) {

							@Override
							public void success(String msg, String obj) {
								Toast.makeText(ForgetPassWord.this, "验证码发送成功!", Toast.LENGTH_LONG).show();
								// Disabled before the countdown starts, so no second code request
								// can be sent while it runs.
								getVerifyCodeBtn.setBackgroundResource(R.drawable.bg_btn_gray_big_circle);
								getVerifyCodeBtn.setEnabled(false);
								// From 60, showNumber shows "60秒" now, then 59, 58 and so on once
								// a second down to "1秒"; the next call finds 0 and restores the
								// button, 60 seconds after the start.
								showNumber = 60;
								showNumber();
							}

							@Override
							public void error(String error) {
								Toast.makeText(ForgetPassWord.this, error, Toast.LENGTH_LONG).show();
							}
						}, true);
			}
		}
	};

	/**
	 * 倒计时，每秒一次，结束后恢复按钮
	 */
	private void showNumber() {
		// Each call either shows the seconds left, counts down and schedules the next call one
		// second later, or, at 0 or below, restores the text, background and enabled state and
		// schedules nothing, which ends the loop.
		if (showNumber <= 0) {
			getVerifyCodeBtn.setText(R.string.get_verify_code);
			getVerifyCodeBtn.setBackgroundResource(R.drawable.bg_btn_yellow_big_circle);
			getVerifyCodeBtn.setEnabled(true);
		} else {
			getVerifyCodeBtn.setText(showNumber + "秒");
			showNumber--;
			handler.postDelayed(runnable, 1000);
		}
	}

	/**
	 * 提交新密码
	 */
	View.OnClickListener submitClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			userName = userNameEd.getText().toString().trim();
			pwd = pwdEd.getText().toString().trim();
			verifyCode = verifyCodeEd.getText().toString().trim();
			if (ExampleUtil.isEmpty(userName)) {
				Toast.makeText(ForgetPassWord.this, "请输入手机号", Toast.LENGTH_LONG).show();
			} else if (userName.length() != 11) {
				Toast.makeText(ForgetPassWord.this, "请输入11位手机号", Toast.LENGTH_LONG).show();
			} else if (ExampleUtil.isEmpty(pwd)) {
				Toast.makeText(ForgetPassWord.this, "请输入新密码", Toast.LENGTH_LONG).show();
			} else if (pwd.length() < 6 || pwd.length() > 12) {
				Toast.makeText(ForgetPassWord.this, "请输入6-12位密码", Toast.LENGTH_LONG).show();
			} else if (ExampleUtil.isEmpty(verifyCode)) {
				Toast.makeText(ForgetPassWord.this, "请输入验证码", Toast.LENGTH_LONG).show();
			} else {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("UserName", userName);
				map.put("Password", pwd);
				// The phone number is sent as both UserName and MobiePhone.
				map.put("MobiePhone", userName);
				map.put("AuthenCode", verifyCode);
				VolleyHelper.postWithCircle(TAG, ConstantUtil.REST_PWD, map, new VolleyListener(ForgetPassWord.this) {

					@Override
					public void success(String msg, String obj) {
						Toast.makeText(ForgetPassWord.this, "密码重置成功", Toast.LENGTH_LONG).show();
						// Both are written before setResult, so the caller finds the new values in
						// preferences when it handles RESULT_OK; the password goes through
						// putSecret.
						PreferencesUtil.putString("UserName", userName);
						PreferencesUtil.putSecret("Password", pwd);
						setResult(Activity.RESULT_OK);
						finish();
					}

					@Override
					public void error(String error) {
						Toast.makeText(ForgetPassWord.this, error, Toast.LENGTH_LONG).show();
					}
				}, true);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Without this, a pending step would keep updating the button after the screen is gone.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
}
