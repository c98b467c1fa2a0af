/*
 * Builds one cargo-owner profile from a JSON object text, including its audit status and any
 * rejection reason.
 */
package com.user.dogoingforgoods.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsOwner {
	/** 主键 */
	public String Id;
	/** 用户编号 */
	public String UserId;
	/** 货主名称 */
	public String OwnerName;
	/** 货主证件号 */
	public String UserIdCard;
	/** 创建时间 */
	public String CreateTime;
	/** 审核状态 */
	public int AuditStatus;
	/** 营业办执照图片 */
	public String AuthenticationUrl;
	/**
	 * 货运地址
	 */
	public String Address;
	public String CheckStateTypeShow;// 货运信息审核状态描述
	public String Reasons;// 审核不通过原因

	/**
	 * Returns a new object even on bad input: if the text is not a valid JSON object, the
	 * exception is printed and the fields stay at Java defaults, null strings and AuditStatus 0.
	 */
	public static GoodsOwner StringToEntity(String json) {
		GoodsOwner u = new GoodsOwner();
		try {
			JSONObject jb = new JSONObject(json);
			u.Id = jb.optString("Id");
			u.UserId = jb.optString("UserId");
			u.OwnerName = jb.optString("OwnerName");
			u.UserIdCard = jb.optString("UserIdCard");
			u.CreateTime = jb.optString("CreateTime");
			u.AuthenticationUrl = jb.optString("AuthenticationUrl");
			u.Address = jb.optString("Address");
			u.CreateTime = jb.optString("CreateTime");
			// A missing AuditStatus reads as 0.
			u.AuditStatus = jb.optInt("AuditStatus");
			u.CheckStateTypeShow = jb.optString("CheckStateTypeShow");
			u.Reasons = jb.optString("Reasons");

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return u;
	}
}
