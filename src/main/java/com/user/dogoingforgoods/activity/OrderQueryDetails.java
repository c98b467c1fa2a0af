/*
 * Detail screen for one order whose id comes from the "OrderId" intent extra. init loads a map
 * page for that id into a WebView and shows a loading dialog. When the page reports progress 100,
 * the dialog is dismissed and getData fetches the order details. setView then fills the text views
 * from the parsed OrderInfo, showing or hiding rows by pay mode, order type and empty values. A
 * "see more" button toggles four info sections together, and the back key finishes the screen.
 */
package com.user.dogoingforgoods.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.constant.ConstantUtil;
import com.user.dogoingforgoods.entity.OrderInfo;
import com.user.dogoingforgoods.internet.VolleyHelper;
import com.user.dogoingforgoods.internet.VolleyListener;
import com.user.dogoingforgoods.jpush.ExampleUtil;
import com.user.dogoingforgoods.views.CircleDialog;

/**
 * 
 * 	@Title: 订单查询详情
 *  @Description:订单查询详情
 */
public class OrderQueryDetails extends BaseActivity{

	private static final String TAG = "OrderQueryDetails";
	
	/*加载地图的控件*/
	private WebView mapWebView = null;  
	/*地图参数*/
	String mapUrl = ConstantUtil.URL_MAP_QUERY+"Page/PathQuery.html?orderId=";
	/*隐藏与展开按钮*/
	private LinearLayout sayMoreBtn;
	/*查看更多的字眼*/
	private TextView seeMoreTv;
	/*订单信息，总布局*/
	private LinearLayout orderInfoLl;
	/*配送*/
	private LinearLayout sendInfoLl;
	/*收货信息*/
	private LinearLayout getInfoLl;
	/*备注*/
	private LinearLayout remarkLl;
	/**
	 * The TextViews below are filled only by setView, so they stay at their layout defaults until
	 * the detail request succeeds.
	 */
	private TextView orderNumTv;
	private TextView orderStatusTv;
	private TextView createTimeTv;
	private TextView payTypeTv;
	private TextView sendNameTv;
	private TextView sendMobileTv;
	private TextView sendAddressTv;
	private TextView getNameTv;
	private TextView getMobileTv;
	private TextView getAddressTv;
	private TextView goodsNameTv;
	private TextView goodsStereTv;
	private TextView goodsKgTv;
	private TextView transportTypeTv;
	private TextView carTypeTv;
	private TextView goodsDesTv;
	/*订单信息数据源*/
	private OrderInfo oInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen title comes from map_check, since the top of the screen is the map.
		baseInit(R.layout.activity_order_query_details, getString(R.string.map_check));
		findview();
		init();
	}
	/*控件绑定生成*/
	private void findview(){
		mapWebView = (WebView) findViewById(R.id.webview);
		
		orderNumTv = (TextView) findViewById(R.id.tv_order_num);
		orderStatusTv = (TextView) findViewById(R.id.tv_order_status);
		createTimeTv = (TextView) findViewById(R.id.tv_order_create_time);
		payTypeTv = (TextView) findViewById(R.id.tv_pay_way);
		sendNameTv = (TextView) findViewById(R.id.tv_send_name);
		sendMobileTv = (TextView) findViewById(R.id.tv_send_mobile);
		sendAddressTv = (TextView) findViewById(R.id.tv_send_address);
		getNameTv = (TextView) findViewById(R.id.tv_get_name);
		getMobileTv = (TextView) findViewById(R.id.tv_get_mobile);
		getAddressTv = (TextView) findViewById(R.id.tv_get_address);
		goodsNameTv = (TextView) findViewById(R.id.tv_goods_name);
		goodsStereTv = (TextView) findViewById(R.id.tv_goods_stere);
		goodsKgTv = (TextView) findViewById(R.id.tv_goods_kg);
		transportTypeTv = (TextView) findViewById(R.id.tv_transport_type);
		carTypeTv = (TextView) findViewById(R.id.tv_car_type);
		goodsDesTv = (TextView) findViewById(R.id.tv_goods_des);
		
		sayMoreBtn = (LinearLayout) findViewById(R.id.ll_see_more);
		orderInfoLl = (LinearLayout) findViewById(R.id.ll_order_info);
		sendInfoLl = (LinearLayout) findViewById(R.id.ll_send_info);
		getInfoLl = (LinearLayout) findViewById(R.id.ll_get_info);
		remarkLl = (LinearLayout) findViewById(R.id.ll_remark);
		
		seeMoreTv = (TextView) findViewById(R.id.tv_see_more);
	}
	
	/**
	 * The chrome client is set before loadUrl so the progress callback is in place when the page
	 * finishes loading.
	 */
	@SuppressLint("NewApi")
	private void init(){
		sayMoreBtn.setOnClickListener(btnClick);
		mapWebView.getSettings().setJavaScriptEnabled(true);  
        WebSettings webSettings = mapWebView.getSettings();  
        /*地图加载成功以后调用*/
        mapWebView.setWebChromeClient(new WebChromeClient(){
		        @Override  
		        public void onProgressChanged(WebView view, int newProgress) {  
		            // The details request waits for the map page to reach 100, so a map page that
		            // never finishes loading leaves all fields empty. A later load in this WebView
		            // that also reaches 100 would call getData again.
		            if (newProgress == 100) {
		            	CircleDialog.getInstance().dismiss();
		            	getData();
		            } 
		       } 
        });  
        webSettings.setAllowFileAccess(true);  
        webSettings.setJavaScriptEnabled(true);  
        webSettings.setBuiltInZoomControls(true);  
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);  
        webSettings.setLoadsImagesAutomatically(true);  
        webSettings.setDomStorageEnabled(true);  
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);
        // The extra is concatenated as is, so a missing OrderId makes the URL end in the text
        // "null".
        mapWebView.loadUrl(mapUrl+getIntent().getStringExtra("OrderId"));
        // The dialog is shown right after loading starts and is dismissed only in the progress
        // callback above.
        CircleDialog.getInstance().showDialog(this, getResources().getString(R.string.loading), true);
	}
	/*获取点击订单条目的详情接口*/
	private void getData() {
		// GET_ORDER_DETAILS is used as a String.format pattern, with the OrderId extra filling its
		// placeholder.
		VolleyHelper.getWithCircle(TAG,String.format(ConstantUtil.GET_ORDER_DETAILS, getIntent().getStringExtra("OrderId")),	new VolleyListener(this) {
					@Override
					public void success(String msg, String obj) {
						oInfo = OrderInfo.StringToEntity(obj);
						setView();
					}
					@Override
					public void error(String error) {
						ExampleUtil.showToast(error, OrderQueryDetails.this);
					}
				}, true);
	}
	
	/**
	 * Text fields pass through EmptyStringFormat before display. PayMode 0 hides the pay row, 1
	 * shows online payment, and any other value shows cash on delivery; for example PayMode 2
	 * gives "支付方式：货到付款".
	 */
	private void setView(){
		orderNumTv.setText("订单号："+ExampleUtil.EmptyStringFormat(oInfo.OrderId));
		orderStatusTv.setText(""+ExampleUtil.EmptyStringFormat(oInfo.OrderStatusShow));
		createTimeTv.setText("创建时间："+ExampleUtil.EmptyStringFormat(oInfo.CreateTime));
		if(oInfo.PayMode==0){
			payTypeTv.setVisibility(View.GONE);
		} else if(oInfo.PayMode==1){
			payTypeTv.setText("支付方式：在线支付");
		} else {
			payTypeTv.setText("支付方式：货到付款");
		}
				
		sendNameTv.setText("姓    名："+ExampleUtil.EmptyStringFormat(oInfo.Shipper));
		sendMobileTv.setText("手机号"+ExampleUtil.EmptyStringFormat(oInfo.ShipperMobile));
		sendAddressTv.setText("地    址："+ExampleUtil.EmptyStringFormat(oInfo.ShipperRegionShow)+"  "+ExampleUtil.EmptyStringFormat(oInfo.ShipperAddress));
		getNameTv.setText("姓    名："+ExampleUtil.EmptyStringFormat(oInfo.Consignee));
		getMobileTv.setText("手机号"+ExampleUtil.EmptyStringFormat(oInfo.ConsigneeMobile));
		getAddressTv.setText("地    址："+ExampleUtil.EmptyStringFormat(oInfo.ConsigneeRegionShow)+"  "+ExampleUtil.EmptyStringFormat(oInfo.ConsigneeAddress));
		goodsNameTv.setText("货物名称："+ExampleUtil.EmptyStringFormat(oInfo.Goods));
		// Volume is shown only when non-empty; for example Volume "3" gives "体积：3m³".
		if(ExampleUtil.isEmpty(oInfo.Volume)){
			goodsStereTv.setVisibility(View.GONE);
		} else {
			goodsStereTv.setText("体积："+oInfo.Volume+"m³");
		}
		// OrderType 1 is shown as 零担 with the car-type row hidden and weight suffixed with the kg
		// string. Any other value is shown as 整车, with weight suffixed with the dun string and a
		// car-type line of truck length plus truck type. For example, OrderType 2 with Weight "5"
		// gives "重量：5" plus dun.
		if(oInfo.OrderType == 1){
			carTypeTv.setVisibility(View.GONE);
			transportTypeTv.setText("运输方式：零担");
			if(ExampleUtil.isEmpty(oInfo.Weight)){
				goodsKgTv.setVisibility(View.GONE);
			} else {
				goodsKgTv.setText("重量："+oInfo.Weight+getString(R.string.kg));
			}
		} else {
			if(ExampleUtil.isEmpty(oInfo.Weight)){
				goodsKgTv.setVisibility(View.GONE);
			} else {
				goodsKgTv.setText("重量："+oInfo.Weight+getString(R.string.dun));
			}
			transportTypeTv.setText("运输方式：整车");
			carTypeTv.setText("需求车型："+ExampleUtil.EmptyStringFormat(oInfo.getTruckLengthShow())+"米  "+ExampleUtil.EmptyStringFormat(oInfo.TruckTypeShow));
		}
		goodsDesTv.setText(""+ExampleUtil.EmptyStringFormat(oInfo.Remarks));
	}
	
	
	View.OnClickListener btnClick = new View.OnClickListener() {
		/*隐藏或展开多余货物等信息*/
		@Override
		public void onClick(android.view.View v) {
			// Only orderInfoLl's visibility is tested; the other three sections are always set to
			// match it, so all four switch together.
			if (orderInfoLl.getVisibility() == View.VISIBLE) {
				orderInfoLl.setVisibility(View.GONE);
				sendInfoLl.setVisibility(View.GONE);
				getInfoLl.setVisibility(View.GONE);
				remarkLl.setVisibility(View.GONE);
				seeMoreTv.setText(getString(R.string.see_more_info));
			} else {
				seeMoreTv.setText("收起");
				orderInfoLl.setVisibility(View.VISIBLE);
				sendInfoLl.setVisibility(View.VISIBLE);
				getInfoLl.setVisibility(View.VISIBLE);
				remarkLl.setVisibility(View.VISIBLE);
			}
		}
	};
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and is consumed; every other key returns false without being
		// handled here.
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			OrderQueryDetails.this.finish();
			ret = true;
		}
		return ret;
	}
}
