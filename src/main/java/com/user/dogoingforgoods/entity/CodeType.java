/*
 * Holds one code and name pair and fills a caller-supplied list with them from a JSON array text.
 */
package com.user.dogoingforgoods.entity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CodeType {
	/** 编号 */
	public String Id;
	/** 枚举值 */
	public String CodeValue;
	/** 枚举名字 */
	public String CodeName;
	/** 创建时间 */
	public String CreateTime;

	/**
	 * Each array element becomes one entry, in order; a parse failure is printed and whatever was
	 * appended so far is returned, so callers cannot tell a partial list from a full one.
	 */
	public static List<CodeType> StringToList(String json,List<CodeType> list){
		try {
			JSONArray ja = new JSONArray(json);
			if (ja == null || ja.length() <= 0) {
				return list;
			}
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jb = ja.getJSONObject(i);
				CodeType cType=new CodeType();
				cType.Id=jb.optString("Id");
				cType.CodeValue=jb.optString("CodeValue");
				cType.CodeName=jb.optString("CodeName");
				cType.CreateTime=jb.optString("CreateTime");
				list.add(cType);
			}
	 
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		
		return list;
		
	}
}
