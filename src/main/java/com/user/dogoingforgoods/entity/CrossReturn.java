/*
 * Parses a JSON array of value and name items, keeping only those with a positive Value.
 */
package com.user.dogoingforgoods.entity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrossReturn {

	public int Value;
	public String DisplayName;
	public double Tag;
	public String Name;

	public static List<CrossReturn> StringToList(String data, List<CrossReturn> list) {

		try {
			JSONArray jArray = new JSONArray(data);
			for (int i = 0; i < jArray.length(); i++) {

				JSONObject jb = jArray.getJSONObject(i);
				CrossReturn sve = new CrossReturn();
				sve.DisplayName = jb.optString("DisplayName");
				sve.Name = jb.optString("Name");
				// A missing Tag becomes NaN, while a missing Value becomes 0.
				sve.Tag = jb.optDouble("Tag");
				sve.Value = jb.optInt("Value");
				// Items whose Value is 0, negative or absent are skipped, so Value 2 is kept and
				// Value 0 is dropped.
				if (jb.optInt("Value") > 0) {
					list.add(sve);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

}
