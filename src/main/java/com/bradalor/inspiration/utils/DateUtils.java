package com.bradalor.inspiration.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private static final String[] MONTH_NAMES = {
            "一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二"
    };

    /**
     * Parses in the device's time zone. Returns null for a null or unparsable text.
     */
    public static Date stringtoDate(String text, String format) {
        return stringtoDate(text, format, null);
    }

    /**
     * Parses in the named time zone, such as "UTC"; a null zone means the device's zone. Returns
     * null for a null or unparsable text.
     */
    public static Date stringtoDate(String text, String format, String timeZone) {
        if (text == null) {
            return null;
        }
        try {
            return newFormat(format, timeZone).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Formats in the device's time zone. A null date gives "".
     */
    public static String dateToString(Date date, String format) {
        if (date == null) {
            return "";
        }
        return newFormat(format, null).format(date);
    }

    /**
     * Formats epoch milliseconds in the device's time zone.
     */
    public static String dateToString(long time, String format) {
        return newFormat(format, null).format(new Date(time));
    }

    /**
     * Formats epoch milliseconds in the named time zone, such as "UTC".
     */
    public static String dateToString(long time, String format, String timeZone) {
        return newFormat(format, timeZone).format(new Date(time));
    }

    /**
     * Month of the date in the device's time zone, from 1 (January) to 12.
     */
    public static int getMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * Chinese numeral of a month from 1 to 12, such as "三" for 3 or "十二" for 12; a number
     * outside that range is returned as digits.
     */
    public static String getMonth(int month) {
        if (month >= 1 && month <= 12) {
            return MONTH_NAMES[month - 1];
        }
        return String.valueOf(month);
    }

    /**
     * How long ago the time was: "刚刚" under a minute (or in the future), then minutes, hours
     * and days ago, and the date itself from 30 days on. For example, 5 hours ago gives
     * "5小时前".
     */
    public static String getTimeLeft(long time) {
        long diff = System.currentTimeMillis() - time;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return String.format(Locale.US, "%d分钟前", diff / MINUTE);
        } else if (diff < DAY) {
            return String.format(Locale.US, "%d小时前", diff / HOUR);
        } else if (diff < 30 * DAY) {
            return String.format(Locale.US, "%d天前", diff / DAY);
        }
        return dateToString(time, "yyyy-MM-dd");
    }

    private static SimpleDateFormat newFormat(String format, String timeZone) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        if (timeZone != null) {
            dateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        return dateFormat;
    }
}
