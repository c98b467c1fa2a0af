/*
 * Converts a JSON array of shipment records into a list of string maps, one map per element, keyed
 * by the same names as the fields. The converter does not fill the public fields; callers read the
 * maps instead. Every value comes from optString, so numeric data such as Weight, Volume or
 * Latitude arrives as text.
 */
package com.user.dogoingforgoods.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼车发货信息
 */
public class SendFightCarEntity {
    /**
     * None of these fields are assigned in this class, because JSONArrayToList builds maps rather
     * than instances.
     */
    public String Consignee;
    public String ConsigneeAddress;
    public String ConsigneeMobile;
    public String ConsigneeRegion;
    public String ConsigneeRegionShow;
    public String Goods;
    public String GoodsType;
    public String GoodsTypeShow;
    public String Latitude;
    public String Longitude;
    public String Number;
    public String Remarks;
    public String Shipper;
    public String ShipperAddress;
    public String ShipperMobile;
    public String ShipperRegion;
    public String ShipperRegionShow;
    public String Volume;
    public String Weight;

    /**
     * Builds one map per array element with the same nineteen keys as this class's fields;
     * missing keys map to "". Maps are appended to the caller's list, which is returned. A null
     * array leaves the list untouched.
     */
    public static ArrayList<Map<String, String>> JSONArrayToList(JSONArray jArray, ArrayList<Map<String, String>> list) {
        if (jArray != null) {
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jb = null;
                // Errors are caught per element, so an element that is not a JSON object is logged
                // and skipped while the rest still load.
                try {
                    jb = jArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // jb stays null only when getJSONObject threw, and that is how a bad element gets
                // skipped.
                if (jb != null) {
                    // Each element gets its own map, so maps added to the list share no state.
                    // HashMap keeps no key order.
                    Map<String, String> orderInfo = new HashMap<String, String>();
                    orderInfo.put("ConsigneeAddress", jb.optString("ConsigneeAddress"));
                    orderInfo.put("ConsigneeRegionShow", jb.optString("ConsigneeRegionShow"));
                    orderInfo.put("Volume", jb.optString("Volume"));
                    orderInfo.put("Number", jb.optString("Number"));
                    orderInfo.put("Remarks", jb.optString("Remarks"));
                    orderInfo.put("Consignee", jb.optString("Consignee"));
                    orderInfo.put("ShipperRegion", jb.optString("ShipperRegion"));
                    orderInfo.put("ConsigneeRegion", jb.optString("ConsigneeRegion"));
                    orderInfo.put("Weight", jb.optString("Weight"));
                    orderInfo.put("ShipperMobile", jb.optString("ShipperMobile"));
                    orderInfo.put("Shipper", jb.optString("Shipper"));
                    orderInfo.put("ConsigneeMobile", jb.optString("ConsigneeMobile"));
                    orderInfo.put("Latitude", jb.optString("Latitude"));
                    orderInfo.put("ShipperRegionShow", jb.optString("ShipperRegionShow"));
                    orderInfo.put("Longitude", jb.optString("Longitude"));
                    orderInfo.put("ShipperAddress", jb.optString("ShipperAddress"));
                    orderInfo.put("Goods", jb.optString("Goods"));
                    orderInfo.put("GoodsType", jb.optString("GoodsType"));
                    orderInfo.put("GoodsTypeShow", jb.optString("GoodsTypeShow"));
                    // The caller's list is changed in place, so calling twice with the same list
                    // appends duplicates rather than replacing them.
                    list.add(orderInfo);
                }
            }
        }
        return list;
    }
}
