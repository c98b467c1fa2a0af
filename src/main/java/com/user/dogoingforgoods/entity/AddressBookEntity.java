/*
 * Holds one delivery-address record and turns a JSON array text into these records. StringToList
 * parses the array, copies each object's fields by key into a new entity, appends it to the
 * caller's list and then returns that same list.
 */
package com.user.dogoingforgoods.entity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressBookEntity {
	/**编号*/
	public String Id;
	/**用户*/
	public String UserId;
	/**收货人*/
	public String Consignee;
	/**收货人手机*/
	public String ConsigneeMobile;
	/**收货地址代码*/
	public String ConsigneeRegion;
	/**收货地址描述*/
	public String ConsigneeAddress;
	/**是否默认*/
	public boolean IsDefault;
	/**创建时间*/
	public String CreateTime;
	/**收货人地址显示*/
	public String ConsigneeRegionShow;

	/**
	 * Appends to the given list instead of creating one, so entries already in it are kept; on a
	 * JSONException the entries parsed before the failure stay and the list is still returned.
	 */
	public static List<AddressBookEntity> StringToList(String json,
			List<AddressBookEntity> list) {
		try {
			 JSONArray jArray = new JSONArray(json);
			  if(jArray==null || jArray.length()<=0)return list; 
			  for (int i = 0; i < jArray.length(); i++) { 
				  JSONObject jb= jArray.getJSONObject(i); 
				  AddressBookEntity commonReciver=new AddressBookEntity(); 
				  commonReciver.Id=jb.optString("Id");
				  commonReciver.UserId=jb.optString("UserId");
				  commonReciver.Consignee=jb.optString("Consignee");
				  commonReciver.ConsigneeMobile=jb.optString("ConsigneeMobile");
				  commonReciver.ConsigneeRegion=jb.optString("ConsigneeRegion");
				  commonReciver.ConsigneeAddress=jb.optString("ConsigneeAddress");
				  // An absent IsDefault reads as false.
				  commonReciver.IsDefault=jb.optBoolean("IsDefault", false);
				  commonReciver.CreateTime=jb.optString("CreateTime");
				  commonReciver.ConsigneeRegionShow=jb.optString("ConsigneeRegionShow");
				  list.add(commonReciver);
			  }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;

	}
}
