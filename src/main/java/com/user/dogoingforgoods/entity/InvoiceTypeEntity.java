/*
 * Parses a JSON array of invoice-type options into entries, keeping only those with a positive
 * Value.
 */
package com.user.dogoingforgoods.entity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceTypeEntity {
	public int Value;// 发票类型Value
	public String Name;// 发票类型Name
	public String DisplayName;// 发票类型描述
	public int Tag;

	public static List<InvoiceTypeEntity> StringToList(String data,
			List<InvoiceTypeEntity> list) {
		try {
			JSONArray jArray = new JSONArray(data);
			for (int i = 0; i < jArray.length(); i++) {

				JSONObject jb = jArray.getJSONObject(i);
				InvoiceTypeEntity sve = new InvoiceTypeEntity();
				sve.DisplayName = jb.optString("DisplayName");
				sve.Name = jb.optString("Name");
				sve.Tag = jb.optInt("Tag");
				sve.Value = jb.optInt("Value");
				// Value is read again here rather than taken from sve.Value; both read the same
				// key, so an option with Value 0 or no Value is dropped.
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
