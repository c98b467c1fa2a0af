/*
 * Reads the fields of the server's outer reply object, turning reply text into that object first.
 */
package com.user.dogoingforgoods.internet;

import com.user.dogoingforgoods.constant.JsonString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务器返回的外层数据：IsSuccess, ErrorCode, ErrorMessage, Result, DateTimeNow
 */
public class AnalyzeJson {

    public static boolean isSuccess(JSONObject json) {
        // A missing field reads as false, and optBoolean also takes the string "true" as true.
        return json.optBoolean(JsonString.IS_SUCCESS);
    }

    public static String getDateTimeNow(JSONObject json) {
        // A missing field gives an empty string.
        return json.optString(JsonString.DATE_TIME_NOW);
    }

    /**
     * Result as text: an object or array as its JSON text, a string as itself, other values as
     * their text (JSON null as "null").
     */
    public static String getData(JSONObject json) {
        return json.optString(JsonString.DATA);
    }

    public static int getCode(JSONObject json) throws JSONException {
        // Unlike the other readers, the code and message throw JSONException when they are absent
        // or of the wrong type.
        return json.getInt(JsonString.CODE);
    }

    public static String getMessage(JSONObject json) throws JSONException {
        return json.getString(JsonString.MESSAGE);
    }

    /**
     * Null when the text is not a JSON object.
     */
    public static JSONObject toJSONObject(String text) {
        try {
            // Text that parses to something other than an object, such as an array, fails as well
            // and gives null.
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
