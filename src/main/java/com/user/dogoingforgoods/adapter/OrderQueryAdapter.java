/*
 * Binds OrderInfo items to item_order_query_list rows that include a three-step progress
 * indicator. Each row shows the order number, time, addresses and goods name. It also shows the
 * truck type and length only when both are present, and the weight and volume according to
 * OrderType. OrderStatus picks one step, and setView highlights that step by selecting its image
 * and text and deselecting the other two.
 */
package com.user.dogoingforgoods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.entity.OrderInfo;
import com.user.dogoingforgoods.jpush.ExampleUtil;

import java.util.List;

public class OrderQueryAdapter extends BaseAdapter {

	private List<OrderInfo> mList;
	private Context mContext;

	public OrderQueryAdapter(List<OrderInfo> mList, Context mContext) {
		this.mList = mList;
		this.mContext = mContext;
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
					R.layout.item_order_query_list, null, false);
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
			holder.signForTv = (TextView) convertView.findViewById(R.id.tv_signfor);
			holder.sureingTv = (TextView) convertView.findViewById(R.id.tv_sureing);
			holder.transportTv = (TextView) convertView.findViewById(R.id.tv_transporting);
			holder.signForImg = (ImageView) convertView.findViewById(R.id.img_signfor);
			holder.sureImg = (ImageView) convertView.findViewById(R.id.img_sureing);
			holder.transportImg = (ImageView) convertView.findViewById(R.id.img_transporting);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (mList != null) {
			OrderInfo orderInfo = mList.get(position);
			holder.orderNum.setText("订单号："+ExampleUtil.EmptyStringFormat(orderInfo.OrderId));
			holder.time.setText(ExampleUtil.EmptyStringFormat(orderInfo.CreateTime));
			holder.startAdd.setText(
					ExampleUtil.EmptyStringFormat(orderInfo.ShipperRegionShow));
			holder.endAdd.setText(
					ExampleUtil.EmptyStringFormat(orderInfo.ConsigneeRegionShow));
			holder.name.setText(ExampleUtil.EmptyStringFormat(orderInfo.Goods));
			// Goods type is hidden, but its text is still set, so the view holds current data if
			// the layout or code shows it later.
			holder.goodsType.setVisibility(View.GONE);
			holder.goodsType.setText(
					ExampleUtil.EmptyStringFormat(orderInfo.GoodsTypeShow));
			// The truck line appears only when both type and length are non-empty. For example, a
			// type of "A" and a length of "9.6" give "A 9.6米", with a single space. Otherwise the
			// line is blanked so a recycled row shows nothing stale.
			if (ExampleUtil.isEmpty(orderInfo.TruckLengthShow) || ExampleUtil.isEmpty(orderInfo.TruckTypeShow))
				holder.carType
						.setText("");
			else
				holder.carType
					.setText(ExampleUtil.EmptyStringFormat(orderInfo.TruckTypeShow)
							+ " "
							+ ExampleUtil
									.EmptyStringFormat(orderInfo.TruckLengthShow)
							+ "米");
			// OrderType 1 shows weight in kg, 2 in tons, each followed by volume. Other types
			// blank goodsNum, as a recycled row may hold another order's.
			switch (orderInfo.OrderType) {
			case 1:
				holder.goodsNum
						.setText(ExampleUtil.EmptyStringFormat(orderInfo.Weight)
								+ mContext.getString(R.string.kg) + "  " + orderInfo.Volume
								+ "m³");
				break;
			case 2:
				holder.goodsNum
						.setText(ExampleUtil.EmptyStringFormat(orderInfo.Weight)
								+ mContext.getString(R.string.dun) + "  " + orderInfo.Volume
								+ "m³");	
				break;
			default:
				holder.goodsNum.setText("");
				break;
			}
			// Codes 20, 21 and any unlisted code map to step 0, code 22 maps to step 1, and codes
			// 31, 32 and 41 map to step 2. For example, status 22 selects the transport image and
			// text. The default case means every row resets all six indicator views.
			switch (orderInfo.OrderStatus) {
			case 20:
				// 待付款
				setView(holder, 0);
				break;
			case 21:
				// 已支付
				setView(holder, 0);
				break;
			case 22:
				setView(holder, 1);
				break;
			case 31:
				// 已签收
				setView(holder, 2);
				break;
			case 32:
				// 评价
				setView(holder, 2);
				break;
			case 41:
				setView(holder, 2);
				break;
			default:
				setView(holder, 0);
				break;
			}
		}
		return convertView;
	}
	
	/**
	 * `where` must be 0, 1 or 2; any other value changes nothing. Each case writes all six views,
	 * so exactly one image and text pair ends up selected.
	 */
	private void setView(ViewHolder holder,int where){
		switch (where) {
		case 0:
			holder.sureImg.setSelected(true);
			holder.transportImg.setSelected(false);
			holder.signForImg.setSelected(false);
			holder.sureingTv.setSelected(true);
			holder.transportTv.setSelected(false);
			holder.signForTv.setSelected(false);
			break;
		case 1:
			holder.sureImg.setSelected(false);
			holder.transportImg.setSelected(true);
			holder.signForImg.setSelected(false);
			holder.sureingTv.setSelected(false);
			holder.transportTv.setSelected(true);
			holder.signForTv.setSelected(false);
			break;
		case 2:
			holder.sureImg.setSelected(false);
			holder.transportImg.setSelected(false);
			holder.signForImg.setSelected(true);
			holder.sureingTv.setSelected(false);
			holder.transportTv.setSelected(false);
			holder.signForTv.setSelected(true);
			break;
		}
		
	}

	private static class ViewHolder {
		TextView name;
		TextView startAdd;
		TextView endAdd;
		TextView time;
		TextView goodsType;
		TextView goodsNum;
		TextView carType;
		/**
		 * The three step images and the three step texts below are matched by position: sureing,
		 * transporting, then signfor.
		 */
		ImageView sureImg,transportImg,signForImg;
		TextView sureingTv,transportTv,signForTv;
		TextView orderNum;
	}

}
