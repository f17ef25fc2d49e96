/*
 * Null-safe format checks built on precompiled regular expressions, plus conversion of the
 * server's "yyyy-MM-dd HH:mm:ss" timestamps into display strings. Every check returns false for
 * null instead of throwing. Both formatters go through parse, which gives null for empty or
 * unparsable input. In that case they return the input unchanged, or "" for null, instead of a
 * formatted time.
 */
package com.mitano.newseye.util;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * <p>字符串校验与时间格式化</p>
 */
public class StringUtils {

    private static final String SERVER_TIME = "yyyy-MM-dd HH:mm:ss";
    /**
     * Eleven digits: a 1, then a digit from 3 to 9, then nine more. A number starting with 12, or
     * only ten digits long, fails.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /** 密码：6-16 位字母或数字 */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");
    /** http(s) 地址 */
    private static final Pattern URL = Pattern.compile("^https?://[\\w.-]+(:\\d+)?([/?#]\\S*)?$", Pattern.CASE_INSENSITIVE);

    /**
     * null 或空串
     */
    public static boolean isEmpty(String input) {
        return input == null || input.length() == 0;
    }

    /**
     * 11 位手机号
     */
    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean emailValidation(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * 密码格式：6-16 位字母或数字
     */
    public static boolean isStringFormatCorrect(String str) {
        return str != null && PASSWORD.matcher(str).matches();
    }

    public static boolean isUrl(String url) {
        return url != null && URL.matcher(url).matches();
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 转为 "MM月dd日 HH:mm"；无法解析时原样返回
     */
    public static String getDateFormat3(String time) {
        Date date = parse(time);
        if (date == null) {
            // A null time becomes "". Any other unparsable text, including "", is returned as
            // given.
            return time == null ? "" : time;
        }
        // A new formatter is made on each call because SimpleDateFormat keeps mutable state and is
        // not thread-safe.
        return new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA).format(date);
    }

    /**
     * 友好时间："刚刚"、"N分钟前"、"N小时前"（当天）、"昨天 HH:mm"、今年 "MM-dd HH:mm"、更早 "yyyy-MM-dd HH:mm"；
     * 无法解析时原样返回
     */
    public static String friendly_time_other(String time) {
        Date date = parse(time);
        if (date == null) {
            return time == null ? "" : time;
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        // Whole minutes elapsed, truncated toward zero. 59 s gives 0, 125 s gives 2, and a time in
        // the future gives a negative count.
        long minutes = (now.getTimeInMillis() - then.getTimeInMillis()) / DateUtils.MINUTE_IN_MILLIS;
        boolean sameYear = now.get(Calendar.YEAR) == then.get(Calendar.YEAR);
        // A day-of-year difference only means something within one year, which is why every branch
        // that uses it also checks sameYear. Across a year boundary the full format is used.
        int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        // Same calendar day and not in the future. Under 1 minute gives 刚刚, 1–59 minutes gives
        // N分钟前, and more gives whole hours, so 125 minutes gives 2小时前. A future time on the same
        // day falls through to the MM-dd HH:mm format.
        if (sameYear && days == 0 && minutes >= 0) {
            if (minutes < 1) {
                return "刚刚";
            }
            if (minutes < 60) {
                return minutes + "分钟前";
            }
            return (minutes / 60) + "小时前";
        }
        // days is 1 for any time on the previous calendar day, however recent. 23:50 seen at 00:10
        // gives 昨天 23:50, not 20分钟前.
        if (sameYear && days == 1) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        }
        // Reached for earlier days this year and for any future time this year.
        if (sameYear) {
            return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }

    private static Date parse(String time) {
        // Checked first so null never reaches SimpleDateFormat.parse, which would throw
        // NullPointerException rather than ParseException.
        if (isEmpty(time)) {
            return null;
        }
        try {
            // The formatter is lenient by default, so out-of-range fields roll over instead of
            // failing (minute 61 becomes 01 of the next hour). parse(String) also ignores text
            // after a valid prefix. The time is read in the default time zone.
            return new SimpleDateFormat(SERVER_TIME, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }
}
