/*
 * Holds one region record and builds a list of them from a JSON array text, copying each object's
 * keys into fields and appending to the caller's list.
 */
package com.user.dogoingforgoods.entity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityEntity {
	/** 编号 */
	public String Id;
	/** 地区名称 */
	public String RegionName;
	/** 地区代码 */
	public String RegionCode;
	/** 地区父级代码 */
	public String ParentRegionCode;
	/** 地区类型 */
	public String RegionType;
	/** 地区类型名 */
	public String RegionTypeShow;

	/**
	 * Fills and returns the caller's list; an element that is not a JSON object throws
	 * JSONException, which ends the loop with the earlier regions already added.
	 */
	public static List<CityEntity> StringToList(String json,
			List<CityEntity> list) {
		try {
			JSONArray ja = new JSONArray(json);
			if (ja == null || ja.length() <= 0) {
				return list;
			}
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jb = ja.getJSONObject(i);
				CityEntity cEntity=new CityEntity();
				cEntity.Id=jb.optString("Id");
				cEntity.RegionName=jb.optString("RegionName");
				cEntity.RegionCode=jb.optString("RegionCode");
				cEntity.ParentRegionCode=jb.optString("ParentRegionCode");
				cEntity.RegionType=jb.optString("RegionType");
				cEntity.RegionTypeShow=jb.optString("RegionTypeShow");
				list.add(cEntity);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;

	}
}
