/*
 * Feeds a list of driver offers for one order, one row per OrderOffer, and keeps a single
 * highlighted row by index. getView reuses rows through a ViewHolder stored in the view tag, then
 * fills in the masked driver name, the price, the truck type and length, and an avatar loaded
 * through ImageLoader. The highlighted index is read only while rows are bound, so a caller that
 * changes it must refresh the list before the rows redraw.
 */
package com.user.dogoingforgoods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.entity.OrderOffer;
import com.user.dogoingforgoods.jpush.ExampleUtil;
import com.user.dogoingforgoods.utils.MLoad;
import com.user.dogoingforgoods.views.CircleImageView;

import java.math.BigDecimal;
import java.util.List;

public class SelectOfferAdapter extends BaseAdapter {

    private List<OrderOffer> mList;
    private Context mContext;
    /**
     * Index of the highlighted offer. It starts at 0, so the first row shows as chosen until the
     * caller sets another, and it is not checked against the list size.
     */
    private int selectPotion = 0;

    public SelectOfferAdapter(List<OrderOffer> mList, Context mContext) {
        this.mList = mList;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    public void setSelectPotion(int selectPotion) {
        this.selectPotion = selectPotion;
    }

    public int getSelectPotion() {
        return selectPotion;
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
        // Only a new row inflates the layout and looks up its views; a recycled row takes the
        // holder back from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_selelct_offer_layout, null, false);
            holder.nameTv = (TextView) convertView.findViewById(R.id.tv_driver_name);
            holder.mobileTv = (TextView) convertView.findViewById(R.id.tv_driver_mobile);
            holder.priceTv = (TextView) convertView.findViewById(R.id.tv_offer);
            holder.carTypeTv = (TextView) convertView.findViewById(R.id.tv_car_type);
            holder.selectImg = (ImageView) convertView.findViewById(R.id.img_select);
            holder.headImg = (CircleImageView) convertView.findViewById(R.id.img_header);
            holder.itemLl = (LinearLayout) convertView.findViewById(R.id.ll_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (mList != null) {
            // Both branches set every styled view, because a recycled row may still carry the
            // highlighted look from another position.
            if (selectPotion == position) {
                holder.itemLl.setBackgroundResource(R.drawable.background_yellow);
                holder.priceTv.setSelected(true);
                holder.carTypeTv.setSelected(true);
                holder.nameTv.setSelected(true);
            } else {
                holder.itemLl.setBackgroundResource(R.drawable.background_fight_car);
                holder.priceTv.setSelected(false);
                holder.carTypeTv.setSelected(false);
                holder.nameTv.setSelected(false);
            }

            // Shows only the first character of the driver name and then a fixed masked suffix, so
            // a three-character name shows its first character followed by **司机; an empty name
            // shows only the suffix.
            if (!ExampleUtil.isEmpty(mList.get(position).DriverName)) {
                holder.nameTv.setText(mList.get(position).DriverName.substring(0, 1) + "**司机");
            } else {
                holder.nameTv.setText("**司机");
            }
            // The bid is parsed as a BigDecimal and printed back after a ¥ sign, so 350.00 shows
            // as ¥350.00 with its scale kept.
            holder.priceTv.setText("¥" + new BigDecimal(ExampleUtil.EmptyStringFormat(mList.get(position).BiddingAmount)).toString());
            // The length is added only when present, after a space and followed by 米; for example,
            // a length of 9.6 gives the type text, then a space, then 9.6米.
            if (ExampleUtil.isEmpty(mList.get(position).TruckLengthShow)) {
                holder.carTypeTv.setText(ExampleUtil.EmptyStringFormat(mList.get(position).TruckTypeShow));
            } else {
                holder.carTypeTv.setText(ExampleUtil.EmptyStringFormat(mList.get(position).TruckTypeShow) + " " + mList.get(position).TruckLengthShow + "米");
            }

            if (!ExampleUtil.isEmpty(mList.get(position).TrcuckHeadPicURL)) {
                ImageLoader.getInstance().displayImage(mList.get(position).TrcuckHeadPicURL, holder.headImg, MLoad.getInstance().optionsUser);
            } else {
                // Cancels any load still running for this recycled view before the placeholder is
                // set, so an avatar meant for an earlier row cannot land on it afterwards.
                ImageLoader.getInstance().cancelDisplayTask(holder.headImg);
                holder.headImg.setImageResource(R.drawable.truck_header);
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView nameTv;
        TextView mobileTv;
        TextView priceTv;
        TextView carTypeTv;
        ImageView selectImg;
        CircleImageView headImg;
        LinearLayout itemLl;
    }
}
