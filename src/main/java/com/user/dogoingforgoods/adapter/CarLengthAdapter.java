/*
 * Shows car length codes in the same selectable cells as CodeTypeAdapter, with the metre unit
 * added after each name.
 */
package com.user.dogoingforgoods.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.entity.CodeType;

import java.util.List;

/**
 * Car length cells ("9.6米"), otherwise like the code type cells.
 */
public class CarLengthAdapter extends CodeTypeAdapter {

	public CarLengthAdapter(List<CodeType> mList, Context mContext) {
		super(mList, mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent resets the text on every bind, so the unit is added exactly once even on a
		// recycled cell: "9.6" becomes "9.6米".
		View cell = super.getView(position, convertView, parent);
		((TextView) cell.findViewById(R.id.text)).append("米");
		return cell;
	}
}
