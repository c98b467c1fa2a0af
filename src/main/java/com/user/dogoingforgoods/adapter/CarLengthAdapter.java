package com.user.dogoingforgoods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.entity.CodeType;
import com.user.dogoingforgoods.jpush.ExampleUtil;

import java.util.List;

/**
 * Car length cells ("9.6米"); the selected cell is highlighted, the first one to begin with.
 */
public class CarLengthAdapter extends BaseAdapter {

	private List<CodeType> mList;
	private Context mContext;
	private int selectPotion = 0;

	public CarLengthAdapter(List<CodeType> mList, Context mContext) {
		this.mList = mList;
		this.mContext = mContext;
	}

	public void setSelectPotion(int selectPotion) {
		this.selectPotion = selectPotion;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_car_type_grid, null, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.text);
		text.setText(ExampleUtil.EmptyStringFormat(mList.get(position).CodeName) + "米");
		text.setSelected(position == selectPotion);
		return convertView;
	}
}
