/*
 * Lets the user drill down from province to city to area through three list views and returns the
 * chosen address. init loads the provinces; a province tap loads its cities and a city tap loads
 * its areas, each through a POST carrying the parent's RegionCode, and an area tap ends the
 * activity. Names picked along the way are kept in strProvince and strCity for the final address.
 */
package com.user.dogoingforgoods.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.adapter.SelectCityAdapter;
import com.user.dogoingforgoods.constant.ConstantUtil;
import com.user.dogoingforgoods.entity.CityEntity;
import com.user.dogoingforgoods.internet.VolleyHelper;
import com.user.dogoingforgoods.internet.VolleyListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择地址
 * 
 */
public class SelectCity extends BaseActivity {

	private ListView provinceList, cityList, areaList;
	private List<CityEntity> pList, cList, aList;
	SelectCityAdapter provinceAdapter, cityAdapter, areaAdapter;
	public static final String GET_PROVINCE = "get_province";
	public static final String GET_CITY = "get_city";
	public static final String GET_AREA = "get_area";
	public static final String ADDRESS = "address";
	public static final String REGIN_CODE = "RegionCode";
	String strProvince, strCity, strArea;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_selelct_city, getString(R.string.select_city));
		init();
	}

	private void init() {
		provinceList = (ListView) findViewById(R.id.list_province);
		cityList = (ListView) findViewById(R.id.list_city);
		areaList = (ListView) findViewById(R.id.list_area);

		pList = new ArrayList<CityEntity>();
		cList = new ArrayList<CityEntity>();
		aList = new ArrayList<CityEntity>();
		provinceList.setOnItemClickListener(provinceItemClick);
		cityList.setOnItemClickListener(cityItemClick);
		areaList.setOnItemClickListener(areaItemClick);
		getProvince();
	}

	/**
	 * 拉取省份
	 */
	public void getProvince() {
		pList = new ArrayList<CityEntity>();
		HashMap<String, String> map = new HashMap<String, String>();
		// Every level asks for page 1 with up to 100 regions; RegionType 1 selects the top level,
		// while cities and areas are asked for by ParentRegionCode instead.
		map.put("CurrentPage", "1");
		map.put("PageSize", "100");
		map.put("RegionType", "1");
		VolleyHelper.postWithCircle(GET_PROVINCE, ConstantUtil.GET_CITY_LIST, map, new VolleyListener(this) {

			@Override
			public void success(String msg, String obj) {
				pList = CityEntity.StringToList(obj, pList);
				provinceAdapter = new SelectCityAdapter(pList, SelectCity.this);
				provinceList.setAdapter(provinceAdapter);
			}

			@Override
			public void error(String error) {
				Toast.makeText(SelectCity.this, error, Toast.LENGTH_LONG).show();
			}
		}, true);
	}

	AdapterView.OnItemClickListener provinceItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int potion, long id) {
			findViewById(R.id.view_solid).setVisibility(View.VISIBLE);
			provinceAdapter.setSelectPostion(potion);
			provinceAdapter.notifyDataSetChanged();
			// strProvince is set before the request; strCity keeps the old city until a new city
			// is tapped, which must happen first because the area list is cleared below.
			strProvince = pList.get(potion).RegionName;
			getCity(pList.get(potion).RegionCode);
			// Areas of the previously chosen city are removed so they do not stay visible under
			// the new province; areaAdapter stays null until areas have loaded once.
			if (aList.size() > 0 && areaAdapter != null) {
				aList.clear();
				areaAdapter.notifyDataSetChanged();
			}

		}
	};
	AdapterView.OnItemClickListener cityItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int potion, long id) {
			cityAdapter.setSelectPostion(potion);
			cityAdapter.notifyDataSetChanged();
			strCity = cList.get(potion).RegionName;
			getArea(cList.get(potion).RegionCode);
		}
	};

	/**
	 * 拉取城市
	 * 
	 * @param parentCode
	 */
	public void getCity(final String parentCode) {
		// The current list is emptied and its adapter notified before the request, so stale
		// entries vanish while the new ones load; on success a new adapter replaces the old one,
		// and getArea does the same for areas.
		cList.clear();
		if (cityAdapter != null) {
			cityAdapter.notifyDataSetChanged();
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("CurrentPage", "1");
		map.put("PageSize", "100");
		map.put("ParentRegionCode", parentCode);
		Log.d("doging", parentCode+"-->");
		VolleyHelper.postWithCircle(GET_PROVINCE, ConstantUtil.GET_CITY_LIST, map, new VolleyListener(this) {

			@Override
			public void success(String msg, String obj) {
				cList = CityEntity.StringToList(obj, cList);
				cityAdapter = new SelectCityAdapter(cList, SelectCity.this);
				cityList.setAdapter(cityAdapter);
			}

			@Override
			public void error(String error) {
				Toast.makeText(SelectCity.this, error, Toast.LENGTH_LONG).show();
			}
		}, true);
	}
	/**
	 * 拉取下属地区
	 * @param parentCode
	 */
	public void getArea(final String parentCode) {
		aList.clear();
		if (areaAdapter != null) {
			areaAdapter.notifyDataSetChanged();
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("CurrentPage", "1");
		map.put("PageSize", "100");
		map.put("ParentRegionCode", parentCode);
		VolleyHelper.postWithCircle(GET_PROVINCE, ConstantUtil.GET_CITY_LIST, map, new VolleyListener(this) {

			@Override
			public void success(String msg, String obj) {
				aList = CityEntity.StringToList(obj, aList);
				areaAdapter = new SelectCityAdapter(aList, SelectCity.this);
				areaList.setAdapter(areaAdapter);
			}

			@Override
			public void error(String error) {
				Toast.makeText(SelectCity.this, error, Toast.LENGTH_LONG).show();
			}
		}, true);
	}

	AdapterView.OnItemClickListener areaItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int potion, long id) {

			// Names are joined with no separator, so province A, city B and area C give "ABC";
			// only the area's RegionCode is returned, under the RegionCode key.
			strArea = aList.get(potion).RegionName;
			Intent intent = new Intent();
			intent.putExtra(ADDRESS, strProvince + strCity + strArea);
			intent.putExtra(REGIN_CODE, aList.get(potion).RegionCode);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};
}
