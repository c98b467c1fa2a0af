/*
 * Loads the code types for category "102" from the server into a grid, lets the user tap one, and
 * returns its name and value to the calling activity as a result. A tap records the position in
 * index and tells the adapter to highlight it; sure() reads the entry at that position from the
 * list that the network callback fills.
 */
package com.user.dogoingforgoods.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.adapter.CodeTypeAdapter;
import com.user.dogoingforgoods.constant.ConstantUtil;
import com.user.dogoingforgoods.entity.CodeType;
import com.user.dogoingforgoods.internet.VolleyHelper;
import com.user.dogoingforgoods.internet.VolleyListener;

import java.util.ArrayList;
import java.util.List;

public class SelectGoodsType extends BaseActivity {
	private static final String TAG = "SelectGoodsType";
	GridView myGride;
	CodeTypeAdapter adapter;
	List<CodeType> list;
	String goodsType = null;
	String goodsTypeCode = null;
	private static final String GOODS_TYPE_CODE = "102";
	/**
	 * Keys under which sure() puts the chosen entry's name and value in the result intent.
	 */
	public static final String GOODS_TYPE_CODE_NAME = "goods_type_code_name";
	public static final String GOODS_TYPE_CODE_VALUE = "goods_type_code_value";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_select_goods_type, getString(R.string.goods_type_select));
		init();

	}

	private void init() {
		myGride = (GridView) findViewById(R.id.my_gride);
		list = new ArrayList<CodeType>();
		myGride.setOnItemClickListener(itemClickListener);
		getDate();
	}

	/**
	 * The code type query is formatted with GOODS_TYPE_CODE; a failure only shows the error text
	 * as a long toast and leaves the grid without an adapter.
	 */
	private void getDate() {
		VolleyHelper.getWithCircle(TAG, String.format(ConstantUtil.GET_CODE_TYPE, GOODS_TYPE_CODE), new VolleyListener(this) {

			@Override
			public void success(String msg, String obj) {
				setGoodsTypeView(obj);
			}

			@Override
			public void error(String error) {
				Toast.makeText(SelectGoodsType.this, error, Toast.LENGTH_LONG).show();

			}
		}, true);
	}

	private void setGoodsTypeView(String obj) {
		list = new ArrayList<CodeType>();
		list = CodeType.StringToList(obj, list);
		adapter = new CodeTypeAdapter(list, this);
		myGride.setAdapter(adapter);

	}

	/**
	 * Does nothing until the list has entries. index starts at 0, so if nothing was tapped the
	 * first entry is returned; the extra "code" is set to 2 alongside the name and value.
	 */
	public void sure(View v) {
		if (list.isEmpty()) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra(GOODS_TYPE_CODE_NAME, list.get(index).CodeName);
		intent.putExtra(GOODS_TYPE_CODE_VALUE, list.get(index).CodeValue);
		intent.putExtra("code", 2);
		setResult(RESULT_OK, intent);
		this.finish();
	}

	int index = 0;

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			adapter.setSelectPotion(position);
			adapter.notifyDataSetChanged();
			index = position;
		}
	};
}
