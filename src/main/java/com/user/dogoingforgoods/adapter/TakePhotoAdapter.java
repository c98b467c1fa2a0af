/*
 * Shows each image URL in the list as a thumbnail cell, loading it through the shared ImageLoader.
 */
package com.user.dogoingforgoods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.user.dogoingforgoods.R;

import java.util.List;

/**
 * Thumbnails of the given image URLs.
 */
public class TakePhotoAdapter extends BaseAdapter {

	private List<String> mList;
	private Context mContext;

	public TakePhotoAdapter(List<String> mList, Context mContext) {
		this.mList = mList;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// A null list shows no cells.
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image, null, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		// Requested on every bind, so a recycled cell is handed its new position's URL; with no
		// options given, the defaults set up in DoGoingForGoodsApplication apply.
		ImageLoader.getInstance().displayImage(mList.get(position), image);
		return convertView;
	}
}
