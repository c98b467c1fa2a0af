/*
 * Binds invoice records to list rows, keeping each row's text views in a ViewHolder in its tag so
 * that recycled rows skip the lookups.
 */
package com.user.dogoingforgoods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.entity.InvoiceEntity;
import com.user.dogoingforgoods.jpush.ExampleUtil;

import java.util.List;

/**
 * Invoice history rows: header, amount, type and request time.
 */
public class GetInvoiceAdapter extends BaseAdapter {

	private List<InvoiceEntity> mList;
	private Context mContext;

	public GetInvoiceAdapter(List<InvoiceEntity> mList, Context mContext) {
		this.mList = mList;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_get_invoice_list, null, false);
			holder.header = (TextView) convertView.findViewById(R.id.tv_invoice_header);
			holder.price = (TextView) convertView.findViewById(R.id.tv_invoice_price);
			// The content view holds the invoice type text.
			holder.type = (TextView) convertView.findViewById(R.id.tv_invoice_content);
			holder.time = (TextView) convertView.findViewById(R.id.tv_create_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		InvoiceEntity entity = mList.get(position);
		holder.header.setText(ExampleUtil.EmptyStringFormat(entity.InvoiceHead));
		// The yen sign is always added, so a null or "null" amount shows as a bare "¥".
		holder.price.setText("¥" + ExampleUtil.EmptyStringFormat(entity.InvoiceAmount));
		holder.type.setText(ExampleUtil.EmptyStringFormat(entity.InvoiceTypeShow));
		// The creation time is shown as the server sent it, with no formatting.
		holder.time.setText(ExampleUtil.EmptyStringFormat(entity.CreateTime));
		return convertView;
	}

	/**
	 * The four text views of one row, found once when the row is inflated.
	 */
	private static class ViewHolder {
		TextView header, price, type, time;
	}
}
