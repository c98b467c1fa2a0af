/*
 * Keeps one shared loading dialog. showDialog closes any earlier one, then builds an AlertDialog
 * with the spinner layout and message; dismiss closes it. Failures in either are swallowed.
 */
package com.user.dogoingforgoods.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.user.dogoingforgoods.R;

public class CircleDialog  {
	
	private  static CircleDialog instance;
	
	
	private CircleDialog(){
	}
	public  static CircleDialog getInstance(){
		if(instance==null){
			instance = new CircleDialog();
		}
		return instance;
	}
	public AlertDialog dlg ;
	
	
	/**
	* 显示加载对话框
	*/
	public void showDialog(Context context, String message,boolean cancelable) {
	// 删除上一次的
	dismiss();
	try {
		// The content view is set after show() because an AlertDialog installs its own content
		// when first shown.
		dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面
		window.setContentView(R.layout.layout_dialog_circle);
		TextView text_message = (TextView) window
		.findViewById(R.id.dialog_message);
		text_message.setText(message);	
		dlg.setCancelable(cancelable);
		dlg.show();
	} catch (Exception e) {
	}
	}	
	/**
	* Dismiss
	*/
	public void dismiss() {
	try {
	// dlg is null until the first showDialog; the resulting exception is swallowed, so dismiss can
	// be called at any time.
	dlg.dismiss();
	} catch (Exception e) {
	}
	}
}
