/*
 * Turns server JSON text into PushEntity objects, either one object per call or a whole array
 * appended to a caller's list. Fields are read with org.json opt getters, so absent keys give
 * empty strings and MsgType gives 0 instead of failing. Malformed JSON is only logged.
 */
package com.user.dogoingforgoods.entity;

import com.user.dogoingforgoods.utils.DateUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushEntity {
    public String Content;
    public String CreateTime;
    public String Id;
    public String IsReader;
    public int MsgType;
    public String OrderId;
    public String Title;
    public String Url;
    public String UserId;

    /**
     * Returns a new object even when parsing fails, in which case every field keeps its Java
     * default of null or 0. CreateTime is copied as received here, unlike in StringToList.
     */
    public static PushEntity StringToEntity(String data) {
        PushEntity pe = new PushEntity();
        try {
            JSONObject jb = new JSONObject(data);
            pe.Content = jb.optString("Content");
            pe.MsgType = jb.optInt("MsgType");
            pe.UserId = jb.optString("UserId");
            pe.Title = jb.optString("Title");
            pe.CreateTime = jb.optString("CreateTime");
            pe.OrderId = jb.optString("OrderId");
            pe.Url = jb.optString("Url");
            pe.IsReader = jb.optString("IsReader");
            pe.Id = jb.optString("Id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pe;
    }

    public static List<PushEntity> StringToList(String str, List<PushEntity> list) {
        JSONArray ja;
        try {
            // A parse error here or at any element ends the loop and is logged, so the list keeps
            // whatever entries were added before it.
            ja = new JSONArray(str);
            if (ja != null && ja.length() > 0) {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jb = ja.getJSONObject(i);
                    PushEntity pe = new PushEntity();
                    pe.Content = jb.optString("Content");
                    pe.MsgType = jb.optInt("MsgType");
                    pe.UserId = jb.optString("UserId");
                    pe.Title = jb.optString("Title");
                    // CreateTime is passed through DateUtils, parsed to a date and formatted back,
                    // rather than copied.
                    pe.CreateTime = DateUtils.getDateToString(DateUtils.getStringToDate(jb.optString("CreateTime")));
                    pe.OrderId = jb.optString("OrderId");
                    pe.Url = jb.optString("Url");
                    pe.IsReader = jb.optString("IsReader");
                    pe.Id = jb.optString("Id");
                    list.add(pe);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

}
