/*
 * Lets the user pick a vehicle length and a vehicle type from two server-loaded grids and returns
 * both to the caller. init calls getDate, which loads the lengths and, when no cached type string
 * is set, chains a request for the types under code 101; each response is parsed into CodeType
 * lists and bound to a grid. Only the first 20 lengths show until the check-more toggle swaps in
 * the full list. Item clicks record positions, and sure reads them against whichever length list
 * is on screen.
 */
package com.user.dogoingforgoods.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.adapter.CarLengthAdapter;
import com.user.dogoingforgoods.adapter.CodeTypeAdapter;
import com.user.dogoingforgoods.constant.ConstantUtil;
import com.user.dogoingforgoods.entity.CodeType;
import com.user.dogoingforgoods.internet.VolleyHelper;
import com.user.dogoingforgoods.internet.VolleyListener;
import com.user.dogoingforgoods.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择车长车型
 * 
 */
public class SelectCarType extends BaseActivity {
	private LinearLayout checkMoreLl;
	private ImageView checkMoreImg;
	private TextView checkMoreTv;
	GridView carLengthGride, carTypeGride;
	/**
	 * allCarLengthList holds every parsed length; carLengthList is either that same list or a
	 * 20-item subList view of it, so indices below 20 name the same item in both.
	 */
	List<CodeType> carLengthList, carTypeList, allCarLengthList;
	CarLengthAdapter carLengthAdapter;
	CodeTypeAdapter carTypeAdapter;

	public static final String CAR_LENGTH_NAME = "car_length_code";
	private static final String CAR_TYPE_CODE = "101";
	public static final String CAR_TYPE_NAME = "car_type_code";
	public static final String CAR_TYPE = "car_type";
	private static final String CAR_LENGTH_CODE = "100";
	private static final String TAG = "SelectCarType";
	/**
	 * Selected indices into the displayed lists; because they start at 0, sure returns the first
	 * length and the first type when the user taps nothing.
	 */
	private int carLengthPostion = 0;
	private int carTypePostion = 0;
	String cachCarLengthStr = null;
	String cachCarTypeStr = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_select_car_type, getString(R.string.select_car_type));

		init();
	}

	private void init() {
		checkMoreLl = (LinearLayout) findViewById(R.id.ll_check_mmore);
		checkMoreImg = (ImageView) findViewById(R.id.img_check_more);
		checkMoreTv = (TextView) findViewById(R.id.tv_check_more);
		carLengthGride = (GridView) findViewById(R.id.my_car_length_gride);
		carTypeGride = (GridView) findViewById(R.id.my_car_type_gride);
		carLengthList = new ArrayList<CodeType>();
		carTypeList = new ArrayList<CodeType>();
		allCarLengthList = new ArrayList<CodeType>();
		carLengthGride.setOnItemClickListener(carLengthItemClickListener);
		carTypeGride.setOnItemClickListener(carTypeItemClickListener);
		checkMoreLl.setOnClickListener(checkMoreClick);
		getDate();
	}

	/**
	 * 选择完成，返回
	 * 
	 * @param v
	 */
	public void sure(View v) {
		// Until both requests have filled their lists, the tap is simply ignored.
		if (carLengthList.isEmpty() || carTypeList.isEmpty()) {
			return;
		}
		Intent intent = new Intent();

		// A selected check-more image means the full list is on screen, so the stored position
		// indexes allCarLengthList; otherwise it indexes the truncated list. The display text
		// joins the length name, 米, two spaces and the type name, so length 4.2 and type X give
		// "4.2米  X", while the code values are returned under their own keys.
		if (checkMoreImg.isSelected()) {
			intent.putExtra(CAR_TYPE, allCarLengthList.get(carLengthPostion).CodeName + "米  " + carTypeList.get(carTypePostion).CodeName);
			intent.putExtra(CAR_LENGTH_NAME, allCarLengthList.get(carLengthPostion).CodeValue);
			intent.putExtra(CAR_TYPE_NAME, carTypeList.get(carTypePostion).CodeValue);
		} else {
			intent.putExtra(CAR_TYPE, carLengthList.get(carLengthPostion).CodeName + "米  " + carTypeList.get(carTypePostion).CodeName);
			intent.putExtra(CAR_LENGTH_NAME, carLengthList.get(carLengthPostion).CodeValue);
			intent.putExtra(CAR_TYPE_NAME, carTypeList.get(carTypePostion).CodeValue);
		}
		intent.putExtra("code", 3);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * 拉取车长、车型数据
	 */
	private void getDate() {
		VolleyHelper.getWithCircle(TAG, ConstantUtil.GET_CAR_LENGTH, new VolleyListener(this) {

			@Override
			public void success(String msg, String obj) {
				// Car types are requested only when cachCarTypeStr is null or the literal text
				// "null". Because the request sits inside the length callback, types load only
				// after the lengths succeed, and a failed length request leaves both grids empty.
				if (cachCarTypeStr != null && !cachCarTypeStr.equals("null")) {

				} else {
					getCarTypeDate(CAR_TYPE_CODE);
				}

				setCarLengthView(obj);
			}

			@Override
			public void error(String error) {
				Toast.makeText(SelectCarType.this, error, Toast.LENGTH_LONG).show();
			}
		}, true);

	}

	/**
	 * 拉取车型
	 * 
	 * @param code
	 */
	private void getCarTypeDate(String code) {
		VolleyHelper.getWithCircle(TAG, String.format(ConstantUtil.GET_CODE_TYPE, code), new VolleyListener(this) {

			@Override
			public void success(String msg, String obj) {
				setCarTypeView(obj);
			}

			@Override
			public void error(String error) {
				Toast.makeText(SelectCarType.this, error, Toast.LENGTH_LONG).show();
			}
		}, true);

	}

	/**
	 * 设置车长界面
	 * 
	 * @param obj
	 */
	private void setCarLengthView(String obj) {
		// The parsed result replaces the field; if it is null, carLengthList keeps the empty list
		// created in init and the grid is bound to that.
		allCarLengthList = CodeType.StringToList(obj, allCarLengthList);
		if (allCarLengthList != null) {
			// With 25 lengths, for example, the grid shows items 0 to 19 and the check-more row
			// appears; with 20 or fewer the row is hidden and both fields refer to one list.
			if (allCarLengthList.size() > 20) {
				carLengthList = allCarLengthList.subList(0, 20);
				checkMoreLl.setVisibility(View.VISIBLE);
			} else {
				checkMoreLl.setVisibility(View.GONE);
				carLengthList = allCarLengthList;
			}
		}

		carLengthAdapter = new CarLengthAdapter(carLengthList, this);
		carLengthGride.setAdapter(carLengthAdapter);
		Utility.setGridViewHeightBasedOnChildren(carLengthGride, 3, 0);
	}

	/**
	 * 设置车型界面
	 * 
	 * @param obj
	 */
	private void setCarTypeView(String obj) {
		carTypeList = CodeType.StringToList(obj, carTypeList);
		carTypeAdapter = new CodeTypeAdapter(carTypeList, this);
		carTypeGride.setAdapter(carTypeAdapter);
		Utility.setGridViewHeightBasedOnChildren(carTypeGride, 3, 0);

	}

	/**
	 * 查看更多车长
	 */
	View.OnClickListener checkMoreClick = new View.OnClickListener() {
		/**
		 * 查看更多车长
		 */
		@Override
		public void onClick(View v) {
			// The new list's grid highlights its first length, so that is the one chosen.
			carLengthPostion = 0;
			// Each toggle builds a fresh adapter over the other list, so the highlight from the
			// previous adapter is not carried over.
			if (!checkMoreImg.isSelected()) {
				checkMoreImg.setSelected(true);
				carLengthAdapter = new CarLengthAdapter(allCarLengthList, SelectCarType.this);
				carLengthGride.setAdapter(carLengthAdapter);
				checkMoreImg.setImageResource(R.drawable.arrow_icon_up);
				checkMoreTv.setText("收起");
			} else {
				checkMoreImg.setSelected(false);
				carLengthAdapter = new CarLengthAdapter(carLengthList, SelectCarType.this);
				carLengthGride.setAdapter(carLengthAdapter);
				checkMoreImg.setImageResource(R.drawable.arrow_icon_down2);
				checkMoreTv.setText(getString(R.string.check_all_car_length));
			}

		}
	};

	/**
	 * 车长、车型点击事件
	 */
	AdapterView.OnItemClickListener carLengthItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The adapter highlights the tapped cell and the index is kept for sure; the type
			// listener below does the same for the type grid.
			carLengthAdapter.setSelectPotion(position);
			carLengthAdapter.notifyDataSetChanged();
			carLengthPostion = position;
		}
	};
	AdapterView.OnItemClickListener carTypeItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			carTypeAdapter.setSelectPotion(position);
			carTypeAdapter.notifyDataSetChanged();
			carTypePostion = position;
		}
	};
}
