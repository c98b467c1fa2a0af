/*
 * Parses a JSON array of time slots, each with a label and begin and end times, into a
 * caller-supplied list.
 */
package com.user.dogoingforgoods.entity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: MyHour
 * @Description: 交货时间小时
 */
public class MyHour {
	public String Show;// 显示标题
	public String BeginTime;// 开始时间
	public String EndTime;// 结束时间

	/**
	 * MyDay calls this for each day's TimeRange; a failed parse is only printed, and the list is
	 * returned as filled so far.
	 */
	public static List<MyHour> StringToList(String data, List<MyHour> list) {

		try {
			JSONArray jArray = new JSONArray(data);
			for (int i = 0; i < jArray.length(); i++) {

				JSONObject jb = jArray.getJSONObject(i);
				MyHour sve = new MyHour();
				sve.Show = jb.optString("Show");
				sve.BeginTime = jb.optString("BeginTime");
				sve.EndTime = jb.optString("EndTime");
				list.add(sve);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
