/*
 * Binds regions to list rows that show their names and can mark one row as chosen through the text
 * view's selected state.
 */
package com.user.dogoingforgoods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.entity.CityEntity;
import com.user.dogoingforgoods.jpush.ExampleUtil;

import java.util.List;

/**
 * Region names; the row set with setSelectPostion is highlighted (none at first).
 */
public class SelectCityAdapter extends BaseAdapter {

	private List<CityEntity> mList;
	private Context mContext;
	/**
	 * -1 matches no position, so no row is marked until one is chosen.
	 */
	private int selectPostion = -1;

	public SelectCityAdapter(List<CityEntity> mList, Context mContext) {
		this.mList = mList;
		this.mContext = mContext;
	}

	/**
	 * Only stores the position; notifyDataSetChanged is needed for the rows to redraw, and passing
	 * -1 clears the mark.
	 */
	public void setSelectPostion(int selectPostion) {
		this.selectPostion = selectPostion;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_selelct_city_list, null, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.text);
		text.setText(ExampleUtil.EmptyStringFormat(mList.get(position).RegionName));
		// Set on every bind, so a recycled row drops a mark from its old position.
		text.setSelected(position == selectPostion);
		return convertView;
	}
}
