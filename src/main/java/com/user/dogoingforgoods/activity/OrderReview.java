/*
 * Shows a shipper's shared-truck order in two versions, as first placed and as revised, and lets
 * the shipper confirm the revision. Startup chains two fetches for the order id in the launching
 * Intent's "OrderId" extra: getData loads the original order, and from its success callback
 * getReviewInfo loads the revised figures. Confirming sends orderReview, then getIsWaitPay decides
 * the next step. That step either opens SelectPayWay or returns a refresh code to the caller at
 * once. Any RESULT_OK that comes back from payment is passed on unchanged.
 */
package com.user.dogoingforgoods.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.constant.ConstantUtil;
import com.user.dogoingforgoods.constant.ResultCode;
import com.user.dogoingforgoods.entity.OrderInfo;
import com.user.dogoingforgoods.internet.VolleyHelper;
import com.user.dogoingforgoods.internet.VolleyListener;
import com.user.dogoingforgoods.jpush.ExampleUtil;

/**
 * 货主拼车订单确认
 */
public class OrderReview extends BaseActivity {
	/**
	 * TAG is also the request tag for the order-details call in getData. SEND_REVIEW_TAG is shared
	 * by the confirm call and the pay-status call.
	 */
	private static final String TAG = "OrderReview";
	private static final String REVIEW_TAG = "Get_OrderReview";
	private static final String SEND_REVIEW_TAG = "SEND_OrderReview";
	private TextView sendNameTv, sendMobileTv, sendAddressTv;
	private TextView getNameTv, getMobileTv, getAddressTv;
	private TextView goodsDesTv;
	private TextView defaultGoodsNameTv, defaultGoodsNumTv,
			defaultGoodsKgTv, defaultGoodsStereTv, defaultTransportPriceTv;
	private TextView reviewGoodsNameTv, reviewGoodsNumTv,
			reviewGoodsKgTv, reviewGoodsStereTv, reviewTransportPriceTv;
	private ImageView callImg;
	private Button sureBtn;
	/**
	 * Set only in getData's success callback, right before setView reads it.
	 */
	private OrderInfo oInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_fight_oder_review,
				getString(R.string.review_title));
		findview();
		init();
	}

	private void findview() {
		//发货人
		sendNameTv = ((TextView) findViewById(R.id.tv_send_name));
		sendMobileTv = ((TextView) findViewById(R.id.tv_send_mobile));
		sendAddressTv = ((TextView) findViewById(R.id.tv_send_address));
		//收货人
		getNameTv = ((TextView) findViewById(R.id.tv_get_name));
		getMobileTv = ((TextView) findViewById(R.id.tv_get_mobile));
		getAddressTv = ((TextView) findViewById(R.id.tv_get_address));
		//描述
		goodsDesTv = ((TextView) findViewById(R.id.tv_goods_des));
		//初始货物信息
		defaultGoodsNameTv = ((TextView) findViewById(R.id.tv_default_goods_name));
		defaultGoodsNumTv = ((TextView) findViewById(R.id.tv_default_goods_num));
		defaultGoodsStereTv = ((TextView) findViewById(R.id.tv_default_goods_stere));
		defaultGoodsKgTv = ((TextView) findViewById(R.id.tv_default_goods_kg));
		defaultTransportPriceTv = ((TextView) findViewById(R.id.tv_default_goods_transport_price));
		//修改后的确认信息
		reviewGoodsNameTv = ((TextView) findViewById(R.id.tv_review_goods_name));
		reviewGoodsNumTv = ((TextView) findViewById(R.id.tv_review_goods_num));
		reviewGoodsStereTv = ((TextView) findViewById(R.id.tv_review_goods_stere));
		reviewGoodsKgTv = ((TextView) findViewById(R.id.tv_review_goods_kg));
		reviewTransportPriceTv = ((TextView) findViewById(R.id.tv_review_goods_transport_price));
		
		callImg = ((ImageView) findViewById(R.id.img_call));

		sureBtn = ((Button) findViewById(R.id.btn_sure));

		// The first load starts here, after every TextView is bound, because the callbacks write
		// straight into these fields.
		getData();
	}

	private void init() {
		// 打电话
		callImg.setOnClickListener(callImgClick);

		sureBtn.setOnClickListener(sureClick);
	}
	
	View.OnClickListener callImgClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// ACTION_CALL places the call to the number in R.string.severs_tell directly instead
			// of opening the dialer.
			Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ getString(R.string.severs_tell)));
			startActivity(it);
		}
	};
	
	View.OnClickListener sureClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			orderReview();
		}
	};
	
	/**
	 * Sends the confirmation for this order. Only a successful reply goes on to getIsWaitPay, and
	 * an error only shows a toast, so the screen stays open for another try.
	 */
	private void orderReview(){
		VolleyHelper.getWithCircle(SEND_REVIEW_TAG,
				String.format(ConstantUtil.REVIEW_FIGHT_ORDER, getIntent().getStringExtra("OrderId")),
				new VolleyListener(this) {
			
			public void success(String data,String obj) {
				getIsWaitPay();
				
			}
			public void error(String error) {
				ExampleUtil.showToast(error, OrderReview.this);
			}
		},true);
	}
	private void getIsWaitPay(){
		VolleyHelper.getWithCircle(SEND_REVIEW_TAG,
				String.format(ConstantUtil.ORDER_IS_WAIT_PAY, getIntent().getStringExtra("OrderId")),
				new VolleyListener(this) {
					
					public void success(String date, String obj) {
						// Only the exact string "true" leads to payment. A null reply or any other
						// text, such as "false", returns FIGHT_CAR_PENGING_REFUSH under
						// "fight_car_or_all_car" and closes the screen.
						if(obj!=null&&obj.equals("true")){
							Intent intent = new Intent(OrderReview.this,SelectPayWay.class);
							intent.putExtra("isFightCar", true);
							intent.putExtra("OrderId", getIntent().getStringExtra("OrderId"));
							// The outcome arrives in onActivityResult, which forwards RESULT_OK to
							// this screen's caller.
							startActivityForResult(intent, 0);
						}else{
							Intent intent = new Intent();
                            intent.putExtra("fight_car_or_all_car", ResultCode.FIGHT_CAR_PENGING_REFUSH);
                            setResult(RESULT_OK, intent);
							finish();
						}
						
					}
					public void error(String error) {
						ExampleUtil.showToast(error, context);
					}
				},false);
	}
	
	/**
	 * Loads the original order. If this request fails, the revised figures are never requested,
	 * because getReviewInfo is started only from here.
	 */
	private void getData(){
		VolleyHelper.getWithCircle(TAG,
				String.format(ConstantUtil.GET_ORDER_DETAILS, getIntent().getStringExtra("OrderId")),
				new VolleyListener(this) {

					public void success(String data, String obj) {
						// The second request starts before this reply is parsed, so the two groups
						// of views can fill in either order.
						getReviewInfo();
						oInfo = OrderInfo.StringToEntity(obj);
						setView();
					}

					public void error(String error) {
						ExampleUtil.showToast(error, OrderReview.this);
					}
				}, true);
	}
	
	private void getReviewInfo(){
		VolleyHelper.getWithCircle(REVIEW_TAG,
				String.format(ConstantUtil.GET_FIGHT_ORDER_REVIEW_INFO, getIntent().getStringExtra("OrderId")),
				new VolleyListener(this) {

					public void success(String data, String obj) {
						// Parsed into a local object, so the revised figures only reach the review
						// TextViews and never replace oInfo.
						OrderInfo oInfoReview = OrderInfo.StringToEntity(obj);
						reviewGoodsNameTv.setText(oInfoReview.Goods);
						reviewGoodsNumTv.setText(oInfoReview.Number + "件");
						reviewGoodsKgTv.setText(oInfoReview.Weight + "kg");
						reviewGoodsStereTv.setText(oInfoReview.Volume + "m³");
						reviewTransportPriceTv.setText("￥"+oInfoReview.Price);
					}

					public void error(String error) {
						ExampleUtil.showToast(error, OrderReview.this);
					}
				}, true);
	} 
	/**
	 * Fills the sender, receiver, description and original-goods views from oInfo, adding units
	 * such as "件", "kg", "m³" and the "￥" sign.
	 */
	private void setView(){
		sendNameTv.setText("姓    名：" + oInfo.Shipper);
		sendMobileTv.setText("手机号" + oInfo.ShipperMobile);
		sendAddressTv.setText("地    址：" + oInfo.ShipperRegionShow+"  "+oInfo.ShipperAddress);
		getNameTv.setText("姓    名：" + oInfo.Consignee);
		getMobileTv.setText("手机号" + oInfo.ConsigneeMobile);
		getAddressTv.setText("地    址：" +oInfo.ConsigneeRegionShow+"  "+oInfo.ConsigneeAddress);
		
		defaultGoodsNameTv.setText(oInfo.Goods);
		defaultGoodsNumTv.setText(oInfo.Number + "件");
		defaultGoodsKgTv.setText(oInfo.Weight + "kg");
		defaultGoodsStereTv.setText(oInfo.Volume + "m³");
		defaultTransportPriceTv.setText("￥"+oInfo.Price);
		// Appending "" turns the value into a String, so a null Remarks shows as the text "null".
		goodsDesTv.setText(oInfo.Remarks + "");
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked. Any RESULT_OK closes this screen with RESULT_OK, passing
		// on the payment screen's extras.
		if(resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	};
}
