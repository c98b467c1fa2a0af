/*
 * Pulls the status and result fields out of a payment reply and keeps them for the getters.
 */
package com.user.dogoingforgoods.entity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付结果：读取支付接口返回的 resultStatus={..};memo={..};result={..}
 */
public class PayResult {

    /**
     * Matches name={value} pairs; the lazy value stops at the first "}" followed by ";" or the
     * end, so "resultStatus={9000};memo={};result={ok}" gives 9000, an empty memo and ok. DOTALL
     * lets a value span lines.
     */
    private static final Pattern FIELD = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;|$)", Pattern.DOTALL);

    private String resultStatus;
    private String result;

    /**
     * Null or unreadable text leaves both values null.
     */
    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        Matcher m = FIELD.matcher(rawResult);
        while (m.find()) {
            // Other names, such as memo, are matched and ignored; when a name repeats, the last
            // value wins.
            if (m.group(1).equals("resultStatus")) {
                resultStatus = m.group(2);
            } else if (m.group(1).equals("result")) {
                result = m.group(2);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
