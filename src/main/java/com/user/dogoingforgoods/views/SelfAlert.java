/*
 * One shared, non-cancelable message alert. Each show closes the earlier dialog, builds a new
 * AlertDialog with the alert layout and message, and wires its OK button either to close it or to
 * a caller's listener. Errors are swallowed.
 */
package com.user.dogoingforgoods.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.user.dogoingforgoods.R;

public class SelfAlert {
	/**
	 * 按钮
	 */
	public Button btn_ok;

	private  static SelfAlert instance;
	private SelfAlert(){
	}
	public  static SelfAlert getInstance(){
		if(instance==null){
			instance = new SelfAlert();
		}
		return instance;
	}
	public AlertDialog dlg ;
	
	
	/**
	* 显示alert
	*/
	public void show(Context context, String message) {
	// 删除上一次的
	dismiss();
	try {
		dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面
		window.setContentView(R.layout.layout_alert);
		// Back and outside taps do not close the alert, so OK is the only way out.
		dlg.setCancelable(false);
		TextView text_message = (TextView) window
		.findViewById(R.id.dialog_message);
		text_message.setText(message);	
		btn_ok = (Button) window
		.findViewById(R.id.dialog_ok);
		// 点击按钮关闭对话框
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			dismiss();
			}
			});
			} catch (Exception e) {
			}
			}
	public void show(Context context, String message,View.OnClickListener onClickListener) {
	// 删除上一次的
	dismiss();
	try {
		dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面
		window.setContentView(R.layout.layout_alert);
		dlg.setCancelable(false);
		TextView text_message = (TextView) window
		.findViewById(R.id.dialog_message);
		text_message.setText(message);	
		btn_ok = (Button) window
		.findViewById(R.id.dialog_ok);
		// The listener replaces the default close, so the caller must call dismiss, as Update's
		// forced path does.
		btn_ok.setOnClickListener(onClickListener);
	} catch (Exception e) {
	}
	}
	/**
	* Dismiss
	*/
	public void dismiss() {
	try {
	// dlg is null until the first show; the exception is swallowed, so dismiss is always safe to
	// call.
	dlg.dismiss();
	} catch (Exception e) {
	}
	}
}
