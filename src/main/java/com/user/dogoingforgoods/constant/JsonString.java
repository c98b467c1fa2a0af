/*
 * Server result codes, the common keys of a JSON response, and a helper that turns a response's
 * code into text for the user.
 */
package com.user.dogoingforgoods.constant;

import android.util.Log;

import com.user.dogoingforgoods.internet.AnalyzeJson;

import org.json.JSONObject;

public class JsonString {

    /**
     * 服务器返回码
     */
    public static final int SUCCESS = 0;
    public static final int FAIL = 40003;
    public static final int NEED_UPDATE = 40005;

    /**
     * 服务器返回json 常用key
     */
    public static final String MESSAGE = "ErrorMessage";
    public static final String IS_SUCCESS = "IsSuccess";
    public static final String CODE = "ErrorCode";
    public static final String DATA = "Result";
    public static final String DATE_TIME_NOW = "DateTimeNow";
    public static final String PAGE = "page";

    /**
     * Compares codes as strings. Code 0 gives a success word, and 40003 or 40005 give the server's
     * ErrorMessage. Any other code gives a generic apology, including the 4004 set when the code
     * cannot be read, and the apology is also used when the message itself cannot be read.
     */
    public static String codeToMessage(JSONObject json) {
        String code = "";
        try {
            code = AnalyzeJson.getCode(json) + "";
        } catch (Exception e) {
            code = 4004 + "";
            e.printStackTrace();
        }
        Log.d("dogoing", code + "---->");
        if (code.equals(SUCCESS + "")) {
            code = "成功";
        } else if (code.equals(FAIL + "") || code.equals(NEED_UPDATE + "")) {
            try {
                code = AnalyzeJson.getMessage(json);
            } catch (Exception e) {
                code = "很抱歉！服务器走神儿了：（请稍后再试。";
                e.printStackTrace();
            }
        } else {
            code = "很抱歉！服务器走神儿了：（请稍后再试。";
        }
        return code;
    }
}
