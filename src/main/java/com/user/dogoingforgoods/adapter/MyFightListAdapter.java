/*
 * Binds a list of string maps to item_my_fight_car_list rows. It reads the keys "Goods",
 * "ShipperRegionShow", "ConsigneeRegionShow", "Volume", "Weight" and "Number", and passes each
 * value through ExampleUtil.EmptyStringFormat before any unit is appended. Each inflated row gets
 * one ViewHolder, stored as the view's tag, so a recycled row skips the findViewById lookups. A
 * null list gives zero rows.
 */
package com.user.dogoingforgoods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.jpush.ExampleUtil;

import java.util.List;
import java.util.Map;

public class MyFightListAdapter extends BaseAdapter {

	/**
	 * The caller's list is kept by reference, not copied, so changes to it show after the adapter
	 * is told to refresh.
	 */
	private List<Map<String, String>> mList;
	private Context mContext;

	public MyFightListAdapter(List<Map<String, String>> mList, Context mContext) {
		this.mList = mList;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// Returning 0 for a null list means getView is never asked for a row in that case.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it identifies an item only while the list order stays
		// the same.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The row is inflated with no parent, so the root's layout_* attributes are not
			// applied against the ListView.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_my_fight_car_list, null, false);
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_goods_name);
			holder.startAdd = (TextView) convertView
					.findViewById(R.id.tv_send_add);
			holder.endAdd = (TextView) convertView.findViewById(R.id.tv_get_add);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.goodsType = (TextView) convertView
					.findViewById(R.id.tv_goods_type);
			holder.goodsNum = (TextView) convertView
					.findViewById(R.id.tv_goods_num);
			holder.statusTv = (TextView) convertView
					.findViewById(R.id.tv_status);
			holder.goodsKg = (TextView) convertView
					.findViewById(R.id.tv_goods_kg);
			holder.goodsVoluem = (TextView) convertView
					.findViewById(R.id.tv_goods_voluem);
			convertView.setTag(holder);
		} else {
			// A recycled row keeps its old holder. Every bound field is set again below, so no
			// text from the previous item stays.
			holder = (ViewHolder) convertView.getTag();
		}
		if (mList != null) {
			Map<String, String> oInfo = mList.get(position);
			holder.name.setText(ExampleUtil.EmptyStringFormat(oInfo.get("Goods")));
			holder.startAdd.setText(ExampleUtil.EmptyStringFormat(oInfo.get("ShipperRegionShow")));
			holder.endAdd.setText(ExampleUtil.EmptyStringFormat(oInfo.get("ConsigneeRegionShow")));
			// This list has no time, type or status data, so these views are blanked instead of
			// showing text from the layout.
			holder.time.setText("");
			holder.goodsType.setText("");
			holder.statusTv.setText("");
			holder.goodsKg.setVisibility(View.VISIBLE);
			holder.goodsVoluem.setVisibility(View.VISIBLE);
			// For example, a Volume of "2.5" shows as "2.5m³".
			holder.goodsVoluem.setText(ExampleUtil.EmptyStringFormat(oInfo.get("Volume"))
							+ "m³");
			holder.goodsKg.setText(ExampleUtil.EmptyStringFormat(oInfo.get("Weight"))
					+ mContext.getString(R.string.kg));
			holder.goodsNum.setVisibility(View.VISIBLE);
			// For example, a Number of "3" shows as "3件" followed by two spaces.
			holder.goodsNum.setText(ExampleUtil.EmptyStringFormat(oInfo.get("Number")) + "件  ");
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView name;
		TextView startAdd;
		TextView endAdd;
		TextView time;
		TextView goodsType;
		TextView goodsNum;
		TextView statusTv;
		TextView carType;
		TextView goodsKg;
		TextView goodsVoluem;
	}

}
