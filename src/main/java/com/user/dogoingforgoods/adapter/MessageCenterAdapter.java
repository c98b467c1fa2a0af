/*
 * Binds push messages to list rows with title, content and time, reusing each row's views through
 * a ViewHolder kept in the row's tag.
 */
package com.user.dogoingforgoods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.entity.PushEntity;
import com.user.dogoingforgoods.jpush.ExampleUtil;

import java.util.List;

/**
 * Message rows: title, content, time, and a red dot while IsReader is not true.
 */
public class MessageCenterAdapter extends BaseAdapter {

	private List<PushEntity> mList;
	private Context mContext;

	public MessageCenterAdapter(List<PushEntity> mList, Context mContext) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_message_center_list, null, false);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			// The dot is a plain view; only its visibility ever changes.
			holder.unread = convertView.findViewById(R.id.tip_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PushEntity entity = mList.get(position);
		holder.title.setText(ExampleUtil.EmptyStringFormat(entity.Title));
		holder.content.setText(ExampleUtil.EmptyStringFormat(entity.Content));
		holder.time.setText(ExampleUtil.EmptyStringFormat(entity.CreateTime));
		// Only the text "true", in any letter case, counts as read; null, "false" or anything else
		// keeps the dot. Visibility is set both ways on every bind, so a recycled row never keeps
		// the previous message's dot.
		holder.unread.setVisibility("true".equalsIgnoreCase(entity.IsReader) ? View.GONE : View.VISIBLE);
		return convertView;
	}

	private static class ViewHolder {
		TextView title, content, time;
		View unread;
	}
}
