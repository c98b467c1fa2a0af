/*
 * Converts between epoch milliseconds and text in the device's default time zone, with a fresh
 * SimpleDateFormat on each call. parse backs both readers and maps null or unreadable text to 0,
 * which getDateToString turns back into "".
 */
package com.user.dogoingforgoods.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期转换。Server times look like 2016-01-21T10:30:00; the app shows and re-reads them as
 * 2016-01-21 10:30:00. Unreadable text gives 0, and 0 is shown as "".
 */
public class DateUtils {

    private static final String SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String SHOW_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static long getStringToDate(String time) {
        return parse(time, SERVER_FORMAT);
    }

    public static long getStringToDateNoT(String time) {
        return parse(time, SHOW_FORMAT);
    }

    public static String getDateToString(long time) {
        return time == 0 ? "" : new SimpleDateFormat(SHOW_FORMAT).format(new Date(time));
    }

    private static long parse(String time, String format) {
        if (time == null) {
            return 0;
        }
        try {
            // parse(String) reads from the start and ignores trailing text, so a time with a space
            // in place of T gives 0 here, while extra characters after a valid time are accepted.
            return new SimpleDateFormat(format).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
