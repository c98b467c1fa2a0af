/*
 * Singleton that keeps one price dialog: show dismisses the previous one, fills
 * layout_select_price_alert with the message and the price, and wires the two buttons.
 */
package com.user.dogoingforgoods.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.user.dogoingforgoods.R;

/**
 * Confirms the chosen offer: a message, the price, a sure button (caller's listener) and a cancel
 * button that closes.
 */
public class SelfSelectPriceAlert {

	private static SelfSelectPriceAlert instance;
	private SelfSelectPriceAlert(){
	}
	public static SelfSelectPriceAlert getInstance(){
		if(instance==null){
			instance = new SelfSelectPriceAlert();
		}
		return instance;
	}
	public AlertDialog dlg;

	public void show(Context context, String message, String price, View.OnClickListener onSure) {
		dismiss();
		try {
			dlg = new AlertDialog.Builder(context).create();
			dlg.show();
			Window window = dlg.getWindow();
			window.setContentView(R.layout.layout_select_price_alert);
			((TextView) window.findViewById(R.id.dialog_message)).setText(message);
			((TextView) window.findViewById(R.id.tv_price)).setText(price);
			// The caller's listener is attached unwrapped, so tapping sure leaves the dialog open
			// until that listener calls dismiss.
			window.findViewById(R.id.dialog_ok).setOnClickListener(onSure);
			window.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// dismiss closes whatever dlg now holds, which is this dialog unless show has
					// run again.
					dismiss();
				}
			});
		} catch (Exception e) {
		}
	}

	public void dismiss() {
		try {
			dlg.dismiss();
		} catch (Exception e) {
		}
	}
}
