/*
 * One shared instance shows at most one dialog at a time. Each show dismisses the previous dlg,
 * builds an AlertDialog, replaces its content with layout_alert_dialog and wires both buttons. The
 * shorter overloads pass null for the default labels and for onCancel.
 */
package com.user.dogoingforgoods.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.user.dogoingforgoods.R;

/**
 * Two-button confirm dialog; labels default to sure/cancel. Either button closes the dialog before
 * its listener runs; a cancel with no listener just closes.
 */
public class SelfDialog {

	private static SelfDialog instance;
	private SelfDialog(){
	}
	public static SelfDialog getInstance(){
		if(instance==null){
			instance = new SelfDialog();
		}
		return instance;
	}
	/**
	 * The dialog currently shown, or null before the first show.
	 */
	public AlertDialog dlg;

	public void show(Context context, String message, View.OnClickListener onSure) {
		show(context, message, null, null, onSure, null);
	}

	public void show(Context context, String message, String sureText, String cancelText,
			View.OnClickListener onSure) {
		show(context, message, sureText, cancelText, onSure, null);
	}

	public void show(Context context, String message, String sureText, String cancelText,
			final View.OnClickListener onSure, final View.OnClickListener onCancel) {
		// 删除上一次的
		dismiss();
		try {
			final AlertDialog dialog = new AlertDialog.Builder(context).create();
			dlg = dialog;
			// Content is set after show because AlertDialog installs its own layout when first
			// shown, and that would replace any layout set earlier.
			dialog.show();
			Window window = dialog.getWindow();
			window.setContentView(R.layout.layout_alert_dialog);
			// Back presses and outside taps no longer close it, so only the buttons do.
			dialog.setCancelable(false);
			((TextView) window.findViewById(R.id.dialog_message)).setText(message);
			Button sure = (Button) window.findViewById(R.id.dialog_ok);
			Button cancel = (Button) window.findViewById(R.id.btn_cancle);
			sure.setText(sureText != null ? sureText : context.getString(R.string.sure));
			cancel.setText(cancelText != null ? cancelText : context.getString(R.string.cancel));
			sure.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Dismissing first lets the listener open another dialog without this one
					// staying behind.
					dialog.dismiss();
					if (onSure != null)
						onSure.onClick(v);
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					if (onCancel != null)
						onCancel.onClick(v);
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Dismiss
	 */
	public void dismiss() {
		try {
			// Before the first show dlg is null, and the resulting exception is caught, so dismiss
			// does nothing.
			dlg.dismiss();
		} catch (Exception e) {
		}
	}
}
