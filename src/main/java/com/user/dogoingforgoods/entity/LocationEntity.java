package com.user.dogoingforgoods.entity;

/**
 * Plain holder with no parsing; coordinates are kept as strings.
 */
public class LocationEntity {

	public String latitude;// 纬度
	public String lontitude;// 经度
	public String Province;// 省
	public String City;// 市

	public String Stree;// 街道
	public String Address;// 地址

}
