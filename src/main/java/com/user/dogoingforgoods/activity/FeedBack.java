/*
 * Feedback form: reads the contact and content fields, requires both, then posts them. On success
 * it shows a confirmation and closes; on error it shows the message and keeps the form open.
 */
package com.user.dogoingforgoods.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.constant.ConstantUtil;
import com.user.dogoingforgoods.internet.VolleyHelper;
import com.user.dogoingforgoods.internet.VolleyListener;
import com.user.dogoingforgoods.jpush.ExampleUtil;

import java.util.HashMap;

public class FeedBack extends BaseActivity {
	private EditText contentEd, mobileEd;
	String content = null;
	String constant = null;
	private final static String TAG = "FeedBack";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_feed_back, getString(R.string.feed_back));
		init();
	}

	private void init() {
		contentEd = (EditText) findViewById(R.id.ed_content);
		mobileEd = (EditText) findViewById(R.id.ed_mobile);
	}

	/**
	 * 意见建议的发送按钮
	 * @param v
	 */
	public void feedBack(View v) {
		// The contact is checked before the content, so with both empty only the contact prompt
		// appears.
		constant = mobileEd.getText().toString().trim();
		content = contentEd.getText().toString().trim();
		if (ExampleUtil.isEmpty(constant)) {
			ExampleUtil.showToast("请输入联系方式", this);
		} else if (ExampleUtil.isEmpty(content)) {
			ExampleUtil.showToast("请输入反馈意见", this);
		} else {
			sendData();
		}
	}

	private void sendData() {
		HashMap<String, String> map = new HashMap<String, String>();
		// The server keys are Content and Contact; the field named constant holds the contact
		// text.
		map.put("Content", content);
		map.put("Contact", constant);
		VolleyHelper.postWithCircle(TAG, ConstantUtil.ADD_FEED_BACK, map,
				new VolleyListener(this) {

					@Override
					public void success(String date, String obj) {
						ExampleUtil.showToast("意见提交成功！", context);
						// The activity closes only after success, so the typed text survives a
						// failed send for retrying.
						FeedBack.this.finish();
					}

					@Override
					public void error(String error) {
						ExampleUtil.showToast(error, context);
					}
				}, false);
	}
}
