/*
 * Android screen that looks up orders by an order number typed into a search box and lists the
 * results; tapping a row opens OrderQueryDetails with that row's OrderId. The text and focus
 * listeners switch the side button between a "查询" (query) mode, which copies the typed text into
 * orderNum and calls getData, and a "取消" (cancel) mode, which clears the box and hides the
 * keyboard. getData posts orderNum as "OrderIdCode". On success, initData rebuilds list and a new
 * adapter. On success and on error, ShowNoData updates the no_data view from list.
 */
package com.user.dogoingforgoods.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.adapter.OrderQueryAdapter;
import com.user.dogoingforgoods.constant.ConstantUtil;
import com.user.dogoingforgoods.entity.OrderInfo;
import com.user.dogoingforgoods.internet.VolleyHelper;
import com.user.dogoingforgoods.internet.VolleyListener;
import com.user.dogoingforgoods.jpush.ExampleUtil;
import com.user.dogoingforgoods.utils.ShowNoData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 	@Title: 订单查询
 */
public class OrderQuery extends BaseActivity{

	public final static String TAG = "OrderQuery";
	
	private EditText searchEd;
	/*搜索按钮*/
	private TextView searchTv;
	/*删除输入框中字符*/
	private ImageView deleteImg;
	/*ListView组件*/
	ListView lv;
	/*数据源*/
	ArrayList<OrderInfo> list;
	/*用户搜索条件*/
	private String orderNum = "";
	private boolean isRefresh = false;
	private boolean isLoadMore = false;
	OrderQueryAdapter adapter;
	
	int page = 1;
	int pageSize = 20;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_order_query, getString(R.string.order_query));
		init();
	}
	/*控件加载以及各种按钮的点击事件和搜索的监听*/
	private void init() {
		searchEd = (EditText) findViewById(R.id.search_eidt);
		searchTv = (TextView) findViewById(R.id.search_text);
		deleteImg = (ImageView) findViewById(R.id.img_delete);
		searchEd.addTextChangedListener(new EditChangedListener());
		// Only gaining focus is handled: the button mode is picked from the current text length,
		// so losing focus leaves the button as it was.
		searchEd
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							if (searchEd.getText().length() > 0) {
								setEdSeach();
							} else {
								setEdCancle();
							}
						}
					}
				});
		deleteImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged, which sees length 0 and switches to
				// cancel mode through setEdCancle.
				searchEd.setText("");
			}
		});
		lv = (ListView) findViewById(R.id.my_listview);
		// adapter is still null at this point; initData sets a real adapter once the first
		// response arrives.
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(itemClickListener);
		// The first load runs with orderNum still "", before the user types anything.
		getData();
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		/*条目点击事件，
		 * 点击条目进入订单详情页面*/
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(OrderQuery.this,OrderQueryDetails.class);
			// position indexes list directly, which works because the adapter in initData is built
			// from this same list.
			intent.putExtra("OrderId",list.get(position).OrderId);
			startActivity(intent);
		}
		
	};
	
	/**
	 * Runs on every keystroke that leaves text in the box, replacing the click listener each time;
	 * the listener reads the box only when clicked, so the query uses the text at that moment.
	 */
	public void setEdSeach() {
		searchTv.setText("查询");
		deleteImg.setVisibility(View.VISIBLE);
		searchTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEd.clearFocus();
				orderNum = searchEd.getText().toString();
				getData();
			}
		});
	}
	/*搜索框输入内容以及样式的变化*/
	public void setEdCancle() {
		// The button must be made visible again here because setEdGone hides it.
		searchTv.setVisibility(View.VISIBLE);
		searchTv.setText("取消");
		deleteImg.setVisibility(View.GONE);
		searchTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEdGone();
			}
		});
	}
	/*搜索框输入内容以及样式的变化*/
	public void setEdGone() {
		// Order matters: setText("") triggers onTextChanged, which calls setEdCancle and makes
		// searchTv visible, so the GONE below has to come after it.
		searchEd.clearFocus();
		searchEd.setText("");
		orderNum = "";
		searchTv.setVisibility(View.GONE);

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEd.getWindowToken(), 0);
	}
	
	/**
	 * Only onTextChanged changes the screen, picking query mode for non-empty text and cancel mode
	 * for empty text.
	 */
	class EditChangedListener implements TextWatcher {
		private CharSequence temp;
		private int editStart;
		private int editEnd;
		private final int charMaxNum = 10;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			if (searchEd.getText().length() > 0) {
				setEdSeach();
			} else {
				setEdCancle();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

			editStart = searchEd.getSelectionStart();
			editEnd = searchEd.getSelectionEnd();

		}
	}
	/*查询接口*/
	private void getData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("OrderIdCode", orderNum);
		VolleyHelper.postWithCircle(TAG, ConstantUtil.QRDER_QUERY_BY_ORDER_NUM,	map,	new VolleyListener(this) {
					@Override
					public void success(String date, String obj) {
						initData(obj);
						// The error branch does not touch list, so the no-data view there reflects
						// the previous result, or null before any success.
						ShowNoData.show(findViewById(R.id.no_data), list);
					}

					@Override
					public void error(String error) {
						ExampleUtil.showToast(error, context);
						ShowNoData.show(findViewById(R.id.no_data), list);
					}

				}, true);
	}
	/*订单的json解析数据*/
	private void initData(String data) {
		// Each response replaces the list and adapter rather than appending, so a new search fully
		// replaces the old rows.
		list = new ArrayList<OrderInfo>();
		list = OrderInfo.StringToList(data, list);
		adapter = new OrderQueryAdapter(list, this);
		lv.setAdapter(adapter);
	}
}
