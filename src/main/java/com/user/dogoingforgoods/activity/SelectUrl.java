/*
 * Lets a tester edit the server address stored under the "postUrl" preference, starting from the
 * stored value; a non-empty entry is saved and closes the screen, while an empty one only shows a
 * prompt and keeps the screen open.
 */
package com.user.dogoingforgoods.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.jpush.ExampleUtil;
import com.user.dogoingforgoods.utils.PreferencesUtil;

/**
 * 测试模式：设置服务器地址（只含协议和主机，端口由 ConstantUtil 补上），下次启动生效
 */
public class SelectUrl extends BaseActivity {

	private EditText urlEd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_select_url, "服务器地址");
		urlEd = (EditText) findViewById(R.id.ed_content);
		urlEd.setText(PreferencesUtil.getString("postUrl"));
		findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = urlEd.getText().toString().trim();
				// Blank text and the literal "null" are both refused, so neither can be stored as
				// the address.
				if (ExampleUtil.isEmpty(url)) {
					ExampleUtil.showToast("请输入服务器地址", SelectUrl.this);
				} else {
					PreferencesUtil.putString("postUrl", url);
					ExampleUtil.showToast("服务器地址已保存，下次启动生效", SelectUrl.this);
					finish();
				}
			}
		});
	}
}
