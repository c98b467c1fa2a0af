/*
 * Decodes a JSON array string of bids into OrderOffer entries, appends them to a caller-supplied
 * list and returns that same list.
 */
package com.user.dogoingforgoods.entity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderOffer {
	public String UserId;
	public String BiddingAmount;
	public String TruckTypeShow, TruckLengthShow;
	public String DriverName;
	public String Id;
	public String TrcuckHeadPicURL;

	public static List<OrderOffer> StringToList(String str,
			List<OrderOffer> list) {
		try {
			JSONArray jArray = new JSONArray(str);
			for (int i = 0; i < jArray.length(); i++) {
				OrderOffer bean = new OrderOffer();
				JSONObject jb = jArray.getJSONObject(i);
				bean.DriverName = jb.optString("DriverName");
				bean.BiddingAmount = jb.optString("BiddingAmount");
				bean.TruckTypeShow = jb.optString("TruckTypeShow");
				bean.TruckLengthShow = jb.optString("TruckLengthShow");
				bean.Id = jb.optString("Id");
				// The key must match this exact spelling, since optString returns "" for a missing
				// key. UserId is never set by this decoder and stays null.
				bean.TrcuckHeadPicURL = jb.optString("TrcuckHeadPicURL");
				list.add(bean);
			}
		} catch (JSONException e) {
			// On malformed input, entries added before the failure remain in the list.
			e.printStackTrace();
		}
		return list;
	}
}
