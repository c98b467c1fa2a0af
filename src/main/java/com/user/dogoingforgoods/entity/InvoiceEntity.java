/*
 * Holds one invoice request with its type, amount, title, recipient details and proof-image URLs,
 * and builds a list of them from a JSON array text. Each object's keys are copied into a new
 * entity appended to the caller's list; only CreateTime is reshaped on the way.
 */
package com.user.dogoingforgoods.entity;

import com.user.dogoingforgoods.utils.DateUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceEntity {
	/** 编号 */
	public String Id;
	/** 发票类型 */
	public String InvoiceType;
	/** 发票金额 */
	public String InvoiceAmount;
	/** 发票抬头 */
	public String InvoiceHead;
	/** 收件人 */
	public String Consignee;
	/** 收件人地址 */
	public String Address;
	/** 收件人手机 */
	public String Mobile;
	/** 收件人地区 */
	public String ConsigneeRegion;
	/** 组织机构代码照 */
	public String OrgCodeUrl;
	/** 银行账户证明 */
	public String BankAccountUrl;
	/** 发票类型 */
	public String InvoiceTypeShow;
	/** 创建时间 */
	public String CreateTime;

	/**
	 * Appends to and returns the caller's list; on a JSONException the entries read so far remain
	 * in it.
	 */
	public static List<InvoiceEntity> StringToList(String json,
			List<InvoiceEntity> list) {
		try {
			JSONArray ja = new JSONArray(json);
			if (ja == null || ja.length() <= 0) {
				return list;
			}
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jb = ja.getJSONObject(i);
				InvoiceEntity cEntity = new InvoiceEntity();
				cEntity.Id = jb.optString("Id");
				cEntity.InvoiceType = jb.optString("InvoiceType");
				cEntity.InvoiceAmount = jb.optString("InvoiceAmount");
				cEntity.InvoiceHead = jb.optString("InvoiceHead");
				cEntity.Consignee = jb.optString("Consignee");
				cEntity.Address = jb.optString("Address");
				cEntity.Mobile = jb.optString("Mobile");
				cEntity.ConsigneeRegion = jb.optString("ConsigneeRegion");
				cEntity.OrgCodeUrl = jb.optString("OrgCodeUrl");
				cEntity.BankAccountUrl = jb.optString("BankAccountUrl");
				cEntity.InvoiceTypeShow = jb.optString("InvoiceTypeShow");
				// CreateTime is parsed to a date and formatted back through DateUtils, so the
				// stored text follows DateUtils' output rather than the server's raw string.
				cEntity.CreateTime = DateUtils.getDateToString((DateUtils
						.getStringToDate(jb.optString("CreateTime"))));
				list.add(cEntity);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;

	}
}
