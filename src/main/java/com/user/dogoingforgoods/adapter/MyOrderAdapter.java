/*
 * Binds OrderInfo items to item_my_order_list rows in one of two modes, chosen once by isAllCar.
 * Both modes fill in the goods name, addresses, order number, time, goods type, volume, and status
 * text with a ">" suffix. The mode then decides the status background for each OrderStatus,
 * whether weight uses the dun or kg string, and whether the truck type or the piece count is
 * shown. Rows reuse a ViewHolder stored as the view's tag.
 */
package com.user.dogoingforgoods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.entity.OrderInfo;
import com.user.dogoingforgoods.jpush.ExampleUtil;

import java.util.List;

public class MyOrderAdapter extends BaseAdapter {

	private List<OrderInfo> mList;
	private Context mContext;
	/**
	 * Fixed for the adapter's lifetime, so every row of one list goes through the same branch
	 * below.
	 */
	private boolean isAllCar;

	public MyOrderAdapter(List<OrderInfo> mList, Context mContext, boolean isAllCar) {
		this.mList = mList;
		this.mContext = mContext;
		this.isAllCar = isAllCar;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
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
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_my_order_list, null, false);
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_goods_name);
			holder.startAdd = (TextView) convertView
					.findViewById(R.id.tv_send_add);
			holder.endAdd = (TextView) convertView.findViewById(R.id.tv_get_add);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.orderNum = (TextView) convertView.findViewById(R.id.tv_order_num);
			holder.goodsType = (TextView) convertView
					.findViewById(R.id.tv_goods_type);
			holder.goodsNum = (TextView) convertView
					.findViewById(R.id.tv_goods_num);
			holder.carType = (TextView) convertView
					.findViewById(R.id.tv_car_type);
			holder.statusTv = (TextView) convertView
					.findViewById(R.id.tv_status);
			holder.goodsKg = (TextView) convertView
					.findViewById(R.id.tv_goods_kg);
			holder.goodsVoluem = (TextView) convertView
					.findViewById(R.id.tv_goods_voluem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (mList != null) {
			OrderInfo oInfo = mList.get(position);
			holder.name.setText(ExampleUtil.EmptyStringFormat(oInfo.Goods));
			holder.startAdd.setText(
					ExampleUtil.EmptyStringFormat(oInfo.ShipperRegionShow));
			holder.endAdd.setText(
					ExampleUtil.EmptyStringFormat(oInfo.ConsigneeRegionShow));
			// The order id is shown after a fixed label prefix.
			holder.orderNum.setText("订单号："+ExampleUtil.EmptyStringFormat(oInfo.OrderId));
			holder.time.setText(ExampleUtil.EmptyStringFormat(oInfo.CreateTime));
			holder.goodsType.setText(
					ExampleUtil.EmptyStringFormat(oInfo.GoodsTypeShow));
			// For every status except 41, which replaces this text below, the status text ends
			// with ">".
			holder.statusTv.setText(ExampleUtil.EmptyStringFormat(oInfo.OrderStatusShow)+">");
			// Piece count is hidden first; only the non-all-car branch shows it again.
			holder.goodsNum.setVisibility(View.GONE);
			holder.goodsKg.setVisibility(View.VISIBLE);
			holder.goodsVoluem.setVisibility(View.VISIBLE);
			holder.goodsVoluem.setText(ExampleUtil.EmptyStringFormat(oInfo.Volume)
							+ "m³");
			if (isAllCar) {
				// There is no default case, so status codes not listed here set no background in
				// this branch. Codes 30 and 12 share bg_wait_sure, and codes 21 and 22 share
				// bg_other_status.
				switch (oInfo.OrderStatus) {
				case 30:
					holder.statusTv
							.setBackgroundResource(R.drawable.bg_wait_sure);
					break;
				case 11:
					holder.statusTv
							.setBackgroundResource(R.drawable.bg_orang_lef_radion);
					break;
				case 13:
					// 已过期，未报价
					holder.statusTv
							.setBackgroundResource(R.drawable.bg_no_offer);
					break;
				case 12:
					holder.statusTv
							.setBackgroundResource(R.drawable.bg_wait_sure);
					break;
				case 20:
					// 待付款
					holder.statusTv
							.setBackgroundResource(R.drawable.bg_wait_pay);
					break;
				case 21:
					// 已支付
					holder.statusTv
							.setBackgroundResource(R.drawable.bg_other_status);
					break;
				case 22:
					holder.statusTv
							.setBackgroundResource(R.drawable.bg_other_status);
					break;
				case 31:
					// 已签收
					holder.statusTv
							.setBackgroundResource(R.drawable.bg_finish);
					break;
				case 32:
					// 评价
					holder.statusTv
							.setBackgroundResource(R.drawable.bg_wait_conmment);
					break;
				// Status 41 replaces the text with a fixed label and drops the ">" suffix.
				case 41:
					holder.statusTv
							.setText("已完成");
					holder.statusTv
							.setBackgroundResource(R.drawable.bg_finish);
					break;
				}
				// In this mode weight uses the dun string. For example, a Weight of "10" shows as
				// "10" followed by that string.
				holder.goodsKg
						.setText(ExampleUtil.EmptyStringFormat(oInfo.Weight) 
								+ mContext.getString(R.string.dun));
				// Builds the truck type, two spaces, then the truck length followed by "米".
				// carType visibility is not touched in this mode, so it keeps the layout's
				// setting.
				holder.carType.setText(ExampleUtil
						.EmptyStringFormat(oInfo.TruckTypeShow)
						+ "  "
						+ ExampleUtil.EmptyStringFormat(oInfo.TruckLengthShow) + "米");
			} else {
				// In this mode, codes 10 and 11 share the orange background, and 13 uses
				// bg_wait_pay where the all-car mode uses bg_no_offer. Codes 20, 21 and 22 all use
				// bg_other_status. Code 30 is not listed, and as in the other branch there is no
				// default.
				switch (oInfo.OrderStatus) {
				case 13:
					// 未运输，已过期
					holder.statusTv
							.setBackgroundResource(R.drawable.bg_wait_pay);
					break;
				case 11:
					holder.statusTv
							.setBackgroundResource(R.drawable.bg_orang_lef_radion);
					break;
				case 10:
					// 待报价
					holder.statusTv
							.setBackgroundResource(R.drawable.bg_orang_lef_radion);
					break;
				case 12:
					// 待确认
					holder.statusTv
							.setBackgroundResource(R.drawable.bg_wait_sure);
					break;
				case 20:
					holder.statusTv
							.setBackgroundResource(R.drawable.bg_other_status);
					break;
				case 21:
					holder.statusTv
							.setBackgroundResource(R.drawable.bg_other_status);
					break;
				case 22:
					holder.statusTv
							.setBackgroundResource(R.drawable.bg_other_status);
					break;
				case 31:
					holder.statusTv
							.setBackgroundResource(R.drawable.bg_finish);
					break;
				case 32:
					// 评价
					holder.statusTv
							.setBackgroundResource(R.drawable.bg_wait_conmment);
					break;
				case 41:
					holder.statusTv
							.setText("已完成");
					holder.statusTv
							.setBackgroundResource(R.drawable.bg_finish);
					break;
				}
				// In this mode weight uses the kg string instead of dun.
				holder.goodsKg
						.setText(ExampleUtil.EmptyStringFormat(oInfo.Weight)
								+ mContext.getString(R.string.kg));
				holder.carType.setVisibility(View.GONE);
				holder.goodsNum.setVisibility(View.VISIBLE);
				holder.goodsNum.setText(ExampleUtil.EmptyStringFormat(oInfo.Number)
						+ "件  ");
			}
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
		TextView orderNum;
	}

}
