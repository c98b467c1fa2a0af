/*
 * Binds saved addresses to list rows, recycling each row's child views through a ViewHolder kept
 * in the row's tag. The list is the caller's own object, so after changing it the caller must call
 * notifyDataSetChanged for the rows to follow.
 */
package com.user.dogoingforgoods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.entity.AddressBookEntity;
import com.user.dogoingforgoods.jpush.ExampleUtil;

import java.util.List;

/**
 * Address rows: name, mobile, region + address, and a marker on the default address.
 */
public class AddressBookAdapter extends BaseAdapter {

	private List<AddressBookEntity> mList;
	private Context mContext;

	public AddressBookAdapter(List<AddressBookEntity> mList, Context mContext) {
		this.mList = mList;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list instead of failing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this needs a non-null list and a position in range.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids change whenever rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up once, when a row is first inflated; a recycled row gets them
		// back from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_address_layout, null, false);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.mobile = (TextView) convertView.findViewById(R.id.tv_mobile_num);
			holder.address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.isDefault = convertView.findViewById(R.id.btn_default);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AddressBookEntity entity = mList.get(position);
		holder.name.setText(ExampleUtil.EmptyStringFormat(entity.Consignee));
		holder.mobile.setText(ExampleUtil.EmptyStringFormat(entity.ConsigneeMobile));
		// Region and street address are joined with no separator; a null or "null" part becomes
		// empty, so a missing region leaves only the street address.
		holder.address.setText(ExampleUtil.EmptyStringFormat(entity.ConsigneeRegionShow)
				+ ExampleUtil.EmptyStringFormat(entity.ConsigneeAddress));
		// Set both ways on every bind, so a recycled row never keeps the previous address's
		// default marker.
		holder.isDefault.setVisibility(entity.IsDefault ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/**
	 * The child views of one row, found once and reused while the row is recycled.
	 */
	private static class ViewHolder {
		TextView name, mobile, address;
		View isDefault;
	}
}
