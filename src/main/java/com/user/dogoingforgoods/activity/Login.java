/*
 * Collects a phone number and a password, checks them locally and posts them to the login
 * endpoint. For user types "1" and "2" it stores the user, token, credentials and the isLogin
 * flag, then finishes with RESULT_OK. The fields are filled from saved preferences on start and
 * filled again when Regist or ForgetPassWord return RESULT_OK.
 */
package com.user.dogoingforgoods.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.application.ApplicationHelp;
import com.user.dogoingforgoods.application.DoGoingForGoodsApplication;
import com.user.dogoingforgoods.constant.ConstantUtil;
import com.user.dogoingforgoods.entity.User;
import com.user.dogoingforgoods.internet.VolleyHelper;
import com.user.dogoingforgoods.internet.VolleyListener;
import com.user.dogoingforgoods.jpush.ExampleUtil;
import com.user.dogoingforgoods.utils.NotificatyUtils;
import com.user.dogoingforgoods.utils.PreferencesUtil;

import java.util.HashMap;

/**
 * 登录
 * 
 */
public class Login extends BaseActivity {
	
	public static final String TAG = "Login";
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	public	static final int	REGIST_CODE	= 1;
	public	static final int FORGET_PWD = 0;
	private	EditText	userNameEd, pwdEd;
	private	TextView	registTv,	forgetPwdTv;
	private	String		userName, pwd;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_login,	getString(R.string.login));
		init();
	}

	private	void init() {
		userNameEd	= (EditText)	findViewById(R.id.ed_user_name);
		pwdEd		= (EditText)	findViewById(R.id.ed_password);
		registTv	= (TextView)	findViewById(R.id.tv_regist);
		forgetPwdTv	= (TextView)	findViewById(R.id.tv_forget_pwd);

		registTv	.setOnClickListener(registClick);
		forgetPwdTv	.setOnClickListener(forgetPwdClick);

		// Filled from the last saved login, so a returning user can log in again without typing.
		userNameEd	.setText(PreferencesUtil.getString("UserName"));
		pwdEd		.setText(PreferencesUtil.getSecret("Password"));
	}
	
	/**
	 * 登录
	 * @param v
	 */
	public	void	login(View v) {
		userName	=	userNameEd	.getText().toString().trim();
		pwd			=	pwdEd		.getText().toString().trim();
		// This fixed user name skips validation and the server: it turns on the "isTest" flag
		// (HomePage then shows a red title bar), sends a notification and opens SelectUrl, while
		// Login stays open.
		if (userName.equals("31415926")) {
			PreferencesUtil.putBoolean("isTest", true);
			NotificatyUtils.senNotify(this);
			startActivity(new Intent(this, SelectUrl.class));
		} else {
			if	(ExampleUtil.isEmpty(userName)) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG) .show();
				return;
			}
			// The checks run in order and stop at the first failure, so only one toast appears.
			// After trimming, the phone must be exactly 11 characters and the password 6 to 12
			// inclusive; 5 or 13 characters are rejected.
			if	(userName.length() != 11) {
				Toast.makeText(this, "请输入11位手机号", Toast.LENGTH_LONG).show();
				return;
			}
			if	(ExampleUtil.isEmpty(pwd)) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
				return;
			}
			if	(pwd.length() < 6 || pwd.length() > 12) {
				Toast.makeText(this, "请输入6-12位密码", Toast.LENGTH_LONG).show();
				return;
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("UserName", userName);
			map.put("Password", pwd);
			VolleyHelper.postWithCircle("Login", ConstantUtil.LOGIN, map, new VolleyListener(this) {
				
				@Override
				public void success(String msg, String obj) {
					User u = User.StringToClass(obj);
					// Only user types "2" and "1" are accepted; any other type gets a toast and
					// nothing is stored.
					if (u.UserType.equals("2") || u.UserType.equals("1")) {
						DoGoingForGoodsApplication.u = u;
						// The static user is set first because the token is read from it;
						// "isLogin" is the flag HomePage's message button checks.
						PreferencesUtil.putString("token", DoGoingForGoodsApplication.u.Token);
						PreferencesUtil.putString("UserName", userName);
						PreferencesUtil.putSecret("Password", pwd);
						PreferencesUtil.putBoolean("isLogin", true);
						// 获取授权
						ApplicationHelp.getAuth("Login", context);
						ExampleUtil.setAlias(Login.this);
						// RESULT_OK tells the caller that the login succeeded.
						setResult(RESULT_OK);
						finish();
					} else {
						ExampleUtil.showToast("账号不是货主账号", context);
					}
				}
				
				@Override
				public void error(String error) {
					Toast.makeText(Login.this, error, Toast.LENGTH_LONG).show();
				}
			}, false);
		}
	}

	View.OnClickListener registClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startActivityForResult(new Intent(Login.this, Regist.class), REGIST_CODE);
		}
	};

	View.OnClickListener forgetPwdClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startActivityForResult(new Intent(Login.this, ForgetPassWord.class), FORGET_PWD);
		}
	};

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Both codes re-read the saved name and password, but only when the child returned
		// RESULT_OK.
		case FORGET_PWD:
			if (resultCode == RESULT_OK) {
				userNameEd.setText(PreferencesUtil.getString("UserName"));
				pwdEd.setText(PreferencesUtil.getSecret("Password"));
			}
			break;
		case REGIST_CODE:
			if (resultCode == RESULT_OK) {
				userNameEd.setText(PreferencesUtil.getString("UserName"));
				pwdEd.setText(PreferencesUtil.getSecret("Password"));
			}
			break;
		default:
			break;
		}
	}
}
