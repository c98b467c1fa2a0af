/*
 * Parses a JSON array into SupportValueEntity objects appended to the caller's list. Each object
 * carries an id, MinValue and MaxValue as text, a numeric Money and a Show label.
 */
package com.user.dogoingforgoods.entity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportValueEntity {
    public String Id;
    public String MaxValue;
    public String MinValue;
    public double Money;
    public String Show;

    public static List<SupportValueEntity> StringToList(String data, List<SupportValueEntity> list) {
        try {
            JSONArray jArray = new JSONArray(data);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jb = jArray.getJSONObject(i);
                SupportValueEntity sve = new SupportValueEntity();
                sve.Id = jb.optString("Id");
                sve.MaxValue = jb.optString("MaxValue");
                sve.MinValue = jb.optString("MinValue");
                // optDouble yields NaN, not 0, when Money is missing or not numeric.
                sve.Money = jb.optDouble("Money");
                sve.Show = jb.optString("Show");
                list.add(sve);
            }
        } catch (JSONException e) {
            // A parse failure stops the loop, and entries added before it stay in the list.
            e.printStackTrace();
        }

        return list;
    }
}
