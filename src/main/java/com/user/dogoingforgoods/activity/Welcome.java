/*
 * Runs the splash screen. It first posts or cancels a notification depending on the "isTest"
 * preference, and re-runs login when "isLogin" was saved. After 5000 ms it opens FirstOpenActivity
 * or HomePage, depending on "isFirstStart", and finishes. The handler field holds that delayed
 * task so that onDestroy can remove it.
 */
package com.user.dogoingforgoods.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.application.ApplicationHelp;
import com.user.dogoingforgoods.utils.NotificatyUtils;
import com.user.dogoingforgoods.utils.PreferencesUtil;

public class Welcome extends BaseActivity {
	View view;
	Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_welcome);
		init();
	}

	private void init() {
		if(PreferencesUtil.getBoolean("isTest", false)){
			NotificatyUtils.senNotify(Welcome.this);
		}else{
			NotificatyUtils.cancle(Welcome.this);
		}
		view = findViewById(R.id.start_view);
		Log.d("dogoing", "" + PreferencesUtil.getBoolean("isLogin", false));
		// "isLogin" defaults to false, so login is skipped when the key was never written.
		if (PreferencesUtil.getBoolean("isLogin", false)) {
			PreferencesUtil.putBoolean("isLogin", false);
			ApplicationHelp.Login("Login", this);
		}

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// "isFirstStart" defaults to false, so an install that never wrote the key goes
				// straight to HomePage.
				if (PreferencesUtil.getBoolean("isFirstStart", false)) {
					startActivity(new Intent(Welcome.this,
							FirstOpenActivity.class));
					finish();
				} else {
					startActivity(new Intent(Welcome.this, HomePage.class));
					finish();
				}
			}
		}, 5000);
	}

	@Override
	protected void onDestroy() {
		// Leaving the splash before then drops the pending start of the next screen.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
