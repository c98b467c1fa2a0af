/*
 * Follows the same one-dialog-at-a-time singleton pattern: show dismisses the previous dlg, then
 * fills layout_dialog_list with an optional title and an ArrayAdapter over items.
 */
package com.user.dogoingforgoods.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.user.dogoingforgoods.R;

import java.util.List;

/**
 * A titled list to pick one entry from; the listener's position is the index in the given list.
 */
public class SelfListDialog {

	private static SelfListDialog instance;
	private SelfListDialog(){
	}
	public static SelfListDialog getInstance(){
		if(instance==null){
			instance = new SelfListDialog();
		}
		return instance;
	}
	public AlertDialog dlg;

	public void show(Context context, List<String> items, String title,
			AdapterView.OnItemClickListener onItemClickListener) {
		dismiss();
		try {
			dlg = new AlertDialog.Builder(context).create();
			dlg.show();
			Window window = dlg.getWindow();
			window.setContentView(R.layout.layout_dialog_list);
			TextView titleTv = (TextView) window.findViewById(R.id.tv_title);
			// A null or empty title hides the title row entirely.
			if (title == null || title.length() == 0) {
				titleTv.setVisibility(View.GONE);
			} else {
				titleTv.setText(title);
			}
			ListView lv = (ListView) window.findViewById(R.id.dialog_list);
			lv.setAdapter(new ArrayAdapter<String>(context, R.layout.item_select_list, R.id.text, items));
			// The listener's position matches the index in items because no header rows are added.
			// The dialog stays open until dismiss is called.
			lv.setOnItemClickListener(onItemClickListener);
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
