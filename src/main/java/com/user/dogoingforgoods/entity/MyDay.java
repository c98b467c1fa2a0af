/*
 * Builds a two-level list of delivery days, each holding the hour ranges parsed by
 * MyHour.StringToList.
 */
package com.user.dogoingforgoods.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: MyDay
 * @Description: 交货时间天
 */
public class MyDay {
	public String Title;// 显示标题
	public List<MyHour> child;// 子节点
	

	public static List<MyDay> StringToList(String data, List<MyDay> list) {

		try {
			JSONArray jArray = new JSONArray(data);
			for (int i = 0; i < jArray.length(); i++) {

				JSONObject jb = jArray.getJSONObject(i);
				MyDay md = new MyDay();
				md.Title = jb.optString("Title");
				List<MyHour> childList = new ArrayList<MyHour>();
				// TimeRange is taken as JSON text and reparsed; if it is absent or malformed, the
				// failure is caught inside MyHour, so this day gets an empty child list and the
				// loop goes on.
				md.child = MyHour.StringToList(jb.optString("TimeRange"),
						childList);
				list.add(md);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

}
