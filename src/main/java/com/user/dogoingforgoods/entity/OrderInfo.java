/*
 * Holds one freight order decoded from server JSON and carries part of it between Android
 * components as a Parcelable. StringToEntity fills nearly every field from one JSON object.
 * StringToList and JSONArrayToList build lighter entries from a JSON array and append them to a
 * list the caller supplies. Every date field passes through a DateUtils parse-then-format round
 * trip before it is stored. Parceling keeps only twelve strings and OrderStatus, so the other
 * fields come back as null, 0 or false after unparceling.
 */
package com.user.dogoingforgoods.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.user.dogoingforgoods.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfo implements Parcelable {
	/**
	 * Fields are public and are written both directly and through the accessors below; the JSON
	 * decoders in this class are the only shown source of their values.
	 */
	public String OrderIdShow, OrderId, ParentOrderId, CreateTime,
			GoodsOwnerId;
	/**
	 * Each *Show string is copied verbatim from the JSON next to its raw counterpart, such as
	 * GoodsType beside GoodsTypeShow; nothing here derives one from the other.
	 */
	public String ShipperRegionShow, ConsigneeRegionShow, GoodsOwnerName,
			GoodsTypeShow;
	public String TruckTypeShow, TruckLengthShow;
	/**
	 * Filled by optDouble, so a missing or non-numeric LowPrice is stored as NaN rather than 0.
	 */
	public double LowPrice;
	/**
	 * Like CreateTime and PickupTime, this holds the DateUtils-reformatted value, not the raw JSON
	 * text.
	 */
	public String BiddingEndTime;
	public int DriverOrderType;
	public String Price;
	public String PickupTime;
	public int OrderType;
	public boolean ShipperType;
	public String Shipper, Consignee, ShipperMobile, ConsigneeMobile;

	public String ShipperRegion, ConsigneeRegion, ShipperAddress,
			ConsigneeAddress;

	public String Goods, GoodsType, Number, Weight, Volume, Remarks;

	public int PayMode;
	public double GoodsValue;

	public boolean IsInsured, IsDelete, Isfinished;
	public String Longitude, Latitude, TruckType, TruckLength;
	public int OrderStatus;
	public String OrderStatusShow;
	public String RateFeeValue;
	public String TransportValue, Freight, DiscountValue;
	/**
	 * Once decoding reaches them, the decoders always create this list and SignUrl, so an absent
	 * or non-array key gives an empty list rather than null.
	 */
	public List<String> PickupUrl;
	public String PickRemarks, RecRemarks;
	public List<String> SignUrl;
	public String ReturnUrl, ReturnValue;
	public String DriverName;

	/**
	 * These start and end fields are set only when both region extension objects are present; the
	 * JSON key "Canton" supplies the city values.
	 */
	public String StartProvince, StartCity, StartCounty;
	public String EndProvince, EndCity, EndCounty;
	public String PlateNumber;
	public String PickUpTimeShow;
	public String DriverTelephone;
	public String TruckHeadPicUrl;

	/**
	 * The accessors do no validation or copying, and the decoders mix them with direct field
	 * writes, so both paths reach the same storage.
	 */
	public String getOrderIdShow() {
		return OrderIdShow;
	}

	public void setOrderIdShow(String orderIdShow) {
		this.OrderIdShow = orderIdShow;
	}

	public String getOrderId() {
		return OrderId;
	}

	public void setOrderId(String orderId) {
		this.OrderId = orderId;
	}

	public String getParentOrderId() {
		return ParentOrderId;
	}

	public void setParentOrderId(String parentOrderId) {
		this.ParentOrderId = parentOrderId;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		this.CreateTime = createTime;
	}

	public String getGoodsOwnerId() {
		return GoodsOwnerId;
	}

	public void setGoodsOwnerId(String goodsOwnerId) {
		this.GoodsOwnerId = goodsOwnerId;
	}

	public int getOrderType() {
		return OrderType;
	}

	public void setOrderType(int orderType) {
		this.OrderType = orderType;
	}

	public String getShipper() {
		return Shipper;
	}

	public void setShipper(String shipper) {
		this.Shipper = shipper;
	}

	public String getShipperMobile() {
		return ShipperMobile;
	}

	public void setShipperMobile(String shipperMobile) {
		this.ShipperMobile = shipperMobile;
	}

	public String getShipperRegion() {
		return ShipperRegion;
	}

	public void setShipperRegion(String shipperRegion) {
		this.ShipperRegion = shipperRegion;
	}

	public String getShipperAddress() {
		return ShipperAddress;
	}

	public void setShipperAddress(String shipperAddress) {
		this.ShipperAddress = shipperAddress;
	}

	public String getConsignee() {
		return Consignee;
	}

	public void setConsignee(String consignee) {
		this.Consignee = consignee;
	}

	public String getConsigneeMobile() {
		return ConsigneeMobile;
	}

	public void setConsigneeMobile(String consigneeMobile) {
		this.ConsigneeMobile = consigneeMobile;
	}

	public String getConsigneeRegion() {
		return ConsigneeRegion;
	}

	public void setConsigneeRegion(String consigneeRegion) {
		this.ConsigneeRegion = consigneeRegion;
	}

	public String getConsigneeAddress() {
		return ConsigneeAddress;
	}

	public void setConsigneeAddress(String consigneeAddress) {
		this.ConsigneeAddress = consigneeAddress;
	}

	public String getPickupTime() {
		return PickupTime;
	}

	public void setPickupTime(String pickupTime) {
		this.PickupTime = pickupTime;
	}

	public boolean isShipperType() {
		return ShipperType;
	}

	public void setShipperType(boolean shipperType) {
		this.ShipperType = shipperType;
	}

	public String getGoods() {
		return Goods;
	}

	public void setGoods(String goods) {
		this.Goods = goods;
	}

	public String getGoodsType() {
		return GoodsType;
	}

	public void setGoodsType(String goodsType) {
		this.GoodsType = goodsType;
	}

	public String getNumber() {
		return Number;
	}

	public void setNumber(String number) {
		this.Number = number;
	}

	public String getWeight() {
		return Weight;
	}

	public void setWeight(String weight) {
		this.Weight = weight;
	}

	public String getVolume() {
		return Volume;
	}

	public void setVolume(String volume) {
		this.Volume = volume;
	}

	public String getRemarks() {
		return Remarks;
	}

	public void setRemarks(String remarks) {
		this.Remarks = remarks;
	}

	public int getPayMode() {
		return PayMode;
	}

	public void setPayMode(int payMode) {
		this.PayMode = payMode;
	}

	public double getGoodsValue() {
		return GoodsValue;
	}

	public void setGoodsValue(double goodsValue) {
		this.GoodsValue = goodsValue;
	}

	public boolean isIsInsured() {
		return IsInsured;
	}

	public void setIsInsured(boolean isInsured) {
		this.IsInsured = isInsured;
	}

	public boolean isIsDelete() {
		return IsDelete;
	}

	public void setIsDelete(boolean isDelete) {
		this.IsDelete = isDelete;
	}

	public boolean isIsfinished() {
		return Isfinished;
	}

	public void setIsfinished(boolean isfinished) {
		this.Isfinished = isfinished;
	}

	public String getLongitude() {
		return Longitude;
	}

	public void setLongitude(String longitude) {
		this.Longitude = longitude;
	}

	public String getLatitude() {
		return Latitude;
	}

	public void setLatitude(String latitude) {
		this.Latitude = latitude;
	}

	public String getTruckType() {
		return TruckType;
	}

	public void setTruckType(String truckType) {
		this.TruckType = truckType;
	}

	public String getTruckLength() {
		return TruckLength;
	}

	public void setTruckLength(String truckLength) {
		this.TruckLength = truckLength;
	}

	public int getOrderStatus() {
		return OrderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.OrderStatus = orderStatus;
	}

	public String getOrderStatusShow() {
		return OrderStatusShow;
	}

	public void setOrderStatusShow(String orderStatusShow) {
		this.OrderStatusShow = orderStatusShow;
	}

	public String getShipperRegionShow() {
		return ShipperRegionShow;
	}

	public void setShipperRegionShow(String shipperRegionShow) {
		this.ShipperRegionShow = shipperRegionShow;
	}

	public String getConsigneeRegionShow() {
		return ConsigneeRegionShow;
	}

	public void setConsigneeRegionShow(String consigneeRegionShow) {
		this.ConsigneeRegionShow = consigneeRegionShow;
	}

	public String getGoodsOwnerName() {
		return GoodsOwnerName;
	}

	public void setGoodsOwnerName(String goodsOwnerName) {
		this.GoodsOwnerName = goodsOwnerName;
	}

	public String getGoodsTypeShow() {
		return GoodsTypeShow;
	}

	public void setGoodsTypeShow(String goodsTypeShow) {
		this.GoodsTypeShow = goodsTypeShow;
	}

	public String getTruckTypeShow() {
		return TruckTypeShow;
	}

	public void setTruckTypeShow(String truckTypeShow) {
		this.TruckTypeShow = truckTypeShow;
	}

	public String getTruckLengthShow() {
		return TruckLengthShow;
	}

	public void setTruckLengthShow(String truckLengthShow) {
		this.TruckLengthShow = truckLengthShow;
	}

	/**
	 * Builds the fullest entry from one JSON object. A missing key gives "" for strings, 0 for
	 * ints, false for booleans and NaN for doubles. Malformed JSON goes to the catch and the bean
	 * is still returned, never null, keeping every field set before the failure and leaving the
	 * rest at Java defaults.
	 */
	public static OrderInfo StringToEntity(String str) {
		OrderInfo bean = new OrderInfo();
		try {
			JSONObject jb = new JSONObject(str);
			if (jb != null) {
				bean.setOrderIdShow(jb.optString("OrderIdShow"));
				bean.setOrderId(jb.optString("OrderId"));
				bean.setParentOrderId(jb.optString("ParentOrderId"));
				// The raw text goes through getStringToDate and then getDateToString, so the
				// stored form is whatever DateUtils produces; PickupTime and BiddingEndTime are
				// handled the same way.
				bean.setCreateTime(DateUtils.getDateToString(DateUtils
						.getStringToDate(jb.optString("CreateTime"))));
				bean.setGoodsOwnerId(jb.optString("GoodsOwnerId"));
				bean.setOrderType(jb.optInt("OrderType"));
				bean.setShipper(jb.optString("Shipper"));
				bean.setShipperMobile(jb.optString("ShipperMobile"));
				bean.setShipperRegion(jb.optString("ShipperRegion"));
				bean.setShipperAddress(jb.optString("ShipperAddress"));
				bean.setConsignee(jb.optString("Consignee"));
				bean.setConsigneeMobile(jb.optString("ConsigneeMobile"));
				bean.setConsigneeRegion(jb.optString("ConsigneeRegion"));
				bean.setConsigneeAddress(jb.optString("ConsigneeAddress"));
				bean.setPickupTime(DateUtils.getDateToString(DateUtils
						.getStringToDate(jb.optString("PickupTime"))));

				bean.setShipperType(jb.optBoolean("ShipperType"));
				bean.setGoods(jb.optString("Goods"));
				bean.setGoodsType(jb.optString("GoodsType"));
				bean.setGoodsTypeShow(jb.optString("GoodsTypeShow"));

				bean.setNumber(jb.optString("Number"));
				bean.setWeight(jb.optString("Weight"));
				bean.setVolume(jb.optString("Volume"));
				bean.setRemarks(jb.optString("Remarks"));
				bean.setPayMode(jb.optInt("PayMode"));
				bean.setGoodsValue(jb.optDouble("GoodsValue"));
				bean.setIsInsured(jb.optBoolean("IsInsured"));
				bean.setIsDelete(jb.optBoolean("IsDelete"));
				bean.setIsfinished(jb.optBoolean("Isfinished"));
				bean.setLongitude(jb.optString("Longitude"));
				bean.setLatitude(jb.optString("Latitude"));
				bean.setTruckType(jb.optString("TruckType"));
				bean.setTruckTypeShow(jb.optString("TruckTypeShow"));
				bean.setTruckLength(jb.optString("TruckLength"));
				bean.setTruckLengthShow(jb.optString("TruckLengthShow"));
				bean.setOrderStatus(jb.optInt("OrderStatus"));
				bean.setOrderStatusShow(jb.optString("OrderStatusShow"));
				bean.setShipperRegionShow(jb.optString("ShipperRegionShow"));
				bean.setConsigneeRegionShow(jb.optString("ConsigneeRegionShow"));
				bean.setGoodsOwnerName(jb.optString("GoodsOwnerName"));
				// From here on, fields are assigned directly because they have no setters.
				bean.DriverName = jb.optString("DriverName");
				bean.LowPrice = jb.optDouble("LowPrice");
				bean.BiddingEndTime = DateUtils.getDateToString(DateUtils
						.getStringToDate(jb.optString("BiddingEndTime")));
				bean.DriverOrderType = jb.optInt("DriverOrderType");
				bean.Price = jb.optString("Price");

				bean.RateFeeValue = jb.optString("RateFeeValue");

				bean.ReturnValue = jb.optString("ReturnValue");
				bean.TransportValue = jb.optString("TransportValue");

				bean.Freight = jb.optString("Freight");
				bean.DiscountValue = jb.optString("DiscountValue");

				// The list is created before the null check, so callers get an empty list when
				// PickupUrl is absent. If getString throws, control jumps to the catch and every
				// later assignment is skipped.
				JSONArray pickAry = jb.optJSONArray("PickupUrl");
				bean.PickupUrl = new ArrayList<String>();
				if (pickAry != null) {
					if (pickAry.length() > 0) {
						for (int y = 0; y < pickAry.length(); y++) {
							bean.PickupUrl.add(pickAry.getString(y));
						}
					}
				}

				JSONArray signAry = jb.optJSONArray("SignUrl");
				bean.SignUrl = new ArrayList<String>();
				if (signAry != null) {
					if (signAry.length() > 0) {
						for (int y = 0; y < signAry.length(); y++) {
							bean.SignUrl.add(signAry.getString(y));
						}
					}
				}

				bean.ReturnUrl = jb.optString("ReturnUrl");

				bean.PlateNumber = jb.optString("PlateNumber");

				bean.PickUpTimeShow = jb.optString("PickUpTimeShow");
				bean.DriverTelephone = jb.optString("DriverTelephone");
				bean.TruckHeadPicUrl = jb.optString("TruckHeadPicUrl");

				// Both objects must be present: if only one is, none of the six province, city and
				// county fields is set and all of them stay null.
				JSONObject shipObj = jb.optJSONObject("ShipperRegionExt");
				JSONObject consigneeObj = jb.optJSONObject("ConsigneeRegionExt");

				if (shipObj != null && consigneeObj != null) {
					bean.StartProvince = shipObj.optString("Province");
					bean.StartCity = shipObj.optString("Canton");
					bean.StartCounty = shipObj.optString("County");

					bean.EndProvince = consigneeObj.optString("Province");
					bean.EndCity = consigneeObj.optString("Canton");
					bean.EndCounty = consigneeObj.optString("County");
				}

				// These are assigned last, so a JSONException in the URL loops above leaves them
				// null.
				bean.PickRemarks = jb.optString("PickRemarks");
				bean.RecRemarks = jb.optString("RecRemarks");

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * Decodes a JSON array string into list entries with fewer fields than StringToEntity; shipper
	 * and consignee contacts, for example, are left out. Entries are appended to the caller's
	 * list, which is also the return value. Entries added before a failing element stay in the
	 * list, while that element and all later ones are dropped. Example: a three-element array
	 * whose second element is not an object adds one entry.
	 */
	public static ArrayList<OrderInfo> StringToList(String str,
			ArrayList<OrderInfo> list) {
		try {
			JSONArray jArray = new JSONArray(str);
			if (jArray != null) {
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jb = jArray.getJSONObject(i);
					OrderInfo bean = new OrderInfo();
					bean.setOrderId(jb.optString("OrderId"));
					bean.setCreateTime(DateUtils.getDateToString(DateUtils
							.getStringToDate(jb.optString("CreateTime"))));
					bean.setGoods(jb.optString("Goods"));
					bean.setGoodsTypeShow(jb.optString("GoodsTypeShow"));
					bean.setNumber(jb.optString("Number"));
					bean.setTruckTypeShow(jb.optString("TruckTypeShow"));
					bean.setTruckLengthShow(jb.optString("TruckLengthShow"));
					bean.setOrderType(jb.optInt("OrderType"));
					bean.setOrderStatus(jb.optInt("OrderStatus"));
					bean.setOrderStatusShow(jb.optString("OrderStatusShow"));
					bean.setShipperRegionShow(jb.optString("ShipperRegionShow"));
					bean.setConsigneeRegionShow(jb
							.optString("ConsigneeRegionShow"));
					bean.setPickupTime(DateUtils.getDateToString(DateUtils
							.getStringToDate(jb.optString("PickupTime"))));
					bean.setRemarks(jb.optString("Remarks"));
					bean.LowPrice = jb.optDouble("LowPrice");
					bean.BiddingEndTime = DateUtils.getDateToString(DateUtils
							.getStringToDate(jb.optString("BiddingEndTime")));
					bean.DriverOrderType = jb.optInt("DriverOrderType");
					bean.Price = jb.optString("Price");
					bean.setWeight(jb.optString("Weight"));
					bean.setVolume(jb.optString("Volume"));
					bean.Freight = jb.optString("Freight");
					JSONArray pickAry = jb.optJSONArray("PickupUrl");
					bean.PickupUrl = new ArrayList<String>();
					if (pickAry != null) {
						for (int y = 0; y < pickAry.length(); y++) {
							bean.PickupUrl.add(pickAry.getString(y));
						}
					}

					JSONArray signAry = jb.optJSONArray("SignUrl");
					bean.SignUrl = new ArrayList<String>();
					if (signAry != null) {
						for (int y = 0; y < signAry.length(); y++) {
							bean.SignUrl.add(signAry.getString(y));
						}
					}

					bean.ReturnUrl = jb.optString("ReturnUrl");
					bean.PickUpTimeShow = jb.optString("PickUpTimeShow");
					bean.PlateNumber = jb.optString("PlateNumber");
					bean.DriverTelephone = jb.optString("DriverTelephone");
					bean.TruckHeadPicUrl = jb.optString("TruckHeadPicUrl");
					JSONObject shipObj = jb.optJSONObject("ShipperRegionExt");
					JSONObject consigneeObj = jb
							.optJSONObject("ConsigneeRegionExt");

					if (shipObj != null && consigneeObj != null) {
						bean.StartProvince = shipObj.optString("Province");
						bean.StartCity = shipObj.optString("Canton");
						bean.StartCounty = shipObj.optString("County");

						bean.EndProvince = consigneeObj.optString("Province");
						bean.EndCity = consigneeObj.optString("Canton");
						bean.EndCounty = consigneeObj.optString("County");
					}

					bean.PickRemarks = jb.optString("PickRemarks");
					bean.RecRemarks = jb.optString("RecRemarks");

					// Appends without clearing, so repeated calls with the same list accumulate
					// entries, duplicates included.
					list.add(bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Reads an already parsed array and a null array leaves the list unchanged. It sets the same
	 * fields as StringToList except OrderType, PickRemarks and RecRemarks, which keep their
	 * defaults of 0 and null.
	 */
	public static ArrayList<OrderInfo> JSONArrayToList(JSONArray jArray,
			ArrayList<OrderInfo> list) {
		try {

			if (jArray != null) {
				for (int i = 0; i < jArray.length(); i++) {
					// getJSONObject throws for a non-object element, which ends the loop with
					// earlier entries already in the list.
					JSONObject jb = jArray.getJSONObject(i);
					OrderInfo bean = new OrderInfo();
					bean.setOrderId(jb.optString("OrderId"));
					bean.setCreateTime(DateUtils.getDateToString(DateUtils
							.getStringToDate(jb.optString("CreateTime"))));
					bean.setGoods(jb.optString("Goods"));
					bean.setGoodsTypeShow(jb.optString("GoodsTypeShow"));
					bean.setNumber(jb.optString("Number"));
					bean.setTruckTypeShow(jb.optString("TruckTypeShow"));
					bean.setTruckLengthShow(jb.optString("TruckLengthShow"));
					bean.setOrderStatus(jb.optInt("OrderStatus"));
					bean.setOrderStatusShow(jb.optString("OrderStatusShow"));
					bean.setShipperRegionShow(jb.optString("ShipperRegionShow"));
					bean.setConsigneeRegionShow(jb
							.optString("ConsigneeRegionShow"));
					bean.setPickupTime(DateUtils.getDateToString(DateUtils
							.getStringToDate(jb.optString("PickupTime"))));
					bean.setRemarks(jb.optString("Remarks"));
					bean.LowPrice = jb.optDouble("LowPrice");
					bean.BiddingEndTime = DateUtils.getDateToString(DateUtils
							.getStringToDate(jb.optString("BiddingEndTime")));
					bean.DriverOrderType = jb.optInt("DriverOrderType");
					bean.Price = jb.optString("Price");
					bean.setWeight(jb.optString("Weight"));
					bean.setVolume(jb.optString("Volume"));
					bean.Freight = jb.optString("Freight");

					JSONArray pickAry = jb.optJSONArray("PickupUrl");
					bean.PickupUrl = new ArrayList<String>();
					if (pickAry != null) {
						for (int y = 0; y < pickAry.length(); y++) {
							bean.PickupUrl.add(pickAry.getString(y));
						}
					}

					JSONArray signAry = jb.optJSONArray("SignUrl");
					bean.SignUrl = new ArrayList<String>();
					if (signAry != null) {
						for (int y = 0; y < signAry.length(); y++) {
							bean.SignUrl.add(signAry.getString(y));
						}
					}
					bean.ReturnUrl = jb.optString("ReturnUrl");

					bean.PickUpTimeShow = jb.optString("PickUpTimeShow");
					bean.PlateNumber = jb.optString("PlateNumber");
					bean.DriverTelephone = jb.optString("DriverTelephone");
					bean.TruckHeadPicUrl = jb.optString("TruckHeadPicUrl");
					JSONObject shipObj = jb.optJSONObject("ShipperRegionExt");
					JSONObject consigneeObj = jb
							.optJSONObject("ConsigneeRegionExt");

					if (shipObj != null && consigneeObj != null) {
						bean.StartProvince = shipObj.optString("Province");
						bean.StartCity = shipObj.optString("Canton");
						bean.StartCounty = shipObj.optString("County");

						bean.EndProvince = consigneeObj.optString("Province");
						bean.EndCity = consigneeObj.optString("Canton");
						bean.EndCounty = consigneeObj.optString("County");
					}

					list.add(bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public int describeContents() {
		// Returning 0 reports that no file descriptors are written into the parcel.
		return 0;
	}

	/**
	 * Writes what a list row shows and what its tap reads, in the order CREATOR reads it back.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Array position is the contract with createFromParcel: index 0 holds OrderId and index 11
		// holds ConsigneeRegionShow. A new field must be appended here and read at index 12 there.
		// Fields outside this list, such as OrderType, Price or the URL lists, arrive as null, 0
		// or false on the receiving side.
		dest.writeStringArray(new String[] { OrderId, CreateTime, Goods, GoodsTypeShow, Number, Weight, Volume,
				TruckTypeShow, TruckLengthShow, OrderStatusShow, ShipperRegionShow, ConsigneeRegionShow });
		// Written after the array because the reader calls readInt only after createStringArray;
		// changing the order on one side alone misreads the parcel.
		dest.writeInt(OrderStatus);
	}

	public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
		@Override
		public OrderInfo createFromParcel(Parcel source) {
			// Expects the twelve elements written by writeToParcel; a shorter array would throw
			// ArrayIndexOutOfBoundsException at the first missing index.
			String[] s = source.createStringArray();
			OrderInfo bean = new OrderInfo();
			bean.OrderId = s[0];
			bean.CreateTime = s[1];
			bean.Goods = s[2];
			bean.GoodsTypeShow = s[3];
			bean.Number = s[4];
			bean.Weight = s[5];
			bean.Volume = s[6];
			bean.TruckTypeShow = s[7];
			bean.TruckLengthShow = s[8];
			bean.OrderStatusShow = s[9];
			bean.ShipperRegionShow = s[10];
			bean.ConsigneeRegionShow = s[11];
			bean.OrderStatus = source.readInt();
			return bean;
		}

		@Override
		public OrderInfo[] newArray(int size) {
			// Required for Parcelable array unmarshalling; every slot starts as null.
			return new OrderInfo[size];
		}
	};
}
