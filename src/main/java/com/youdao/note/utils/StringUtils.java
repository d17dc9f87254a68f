/*
 * Formats strings and times for display: looks up resources through the application singleton,
 * checks and measures text, cleans titles, flattens JSON objects into maps, and turns byte counts
 * and millisecond timestamps into readable text. Every time formatter goes through the private
 * format helper. That helper builds a fresh SimpleDateFormat in the default locale and time zone
 * on each call, so the date methods share no formatter state and can be called from any thread.
 */
package com.youdao.note.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;

import com.youdao.note.YNoteApplication;

/**
 * 字符串与时间的格式化
 */
public class StringUtils {

    private static final Pattern EMAIL_PATTERN = Pattern
            .compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /** 标题中不能出现的字符 */
    private static final String INVALID_TITLE_CHARS = "[\\\\/:*?\"<>|\\r\\n\\t]";

    private static final String ELLIPSIS = "...";

    /**
     * A new SimpleDateFormat per call, since instances are not thread safe; the default time zone
     * decides the hour and day shown.
     */
    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * Resolved through the application instance, so callers need no Context; formatString fills
     * the resource's placeholders with args.
     */
    public static String getString(int resId) {
        return YNoteApplication.getInstance().getString(resId);
    }

    public static String formatString(int resId, Object... args) {
        return YNoteApplication.getInstance().getString(resId, args);
    }

    public static boolean isBlank(String s) {
        // Whitespace-only text counts as blank, the same as null or empty.
        return s == null || s.trim().length() == 0;
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL_PATTERN.matcher(s.trim()).matches();
    }

    /**
     * 字符数：汉字等非 ASCII 字符算 2 个，ASCII 字符算 1 个
     */
    public static int getTotalCharNum(String s) {
        if (s == null) {
            return 0;
        }
        int num = 0;
        for (int i = 0; i < s.length(); i++) {
            // Counts UTF-16 units: '中a' gives 2 + 1 = 3, and a character stored as a surrogate
            // pair counts 2 + 2 = 4.
            num += s.charAt(i) < 0x80 ? 1 : 2;
        }
        return num;
    }

    public static String ellipsizeText(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        // The ellipsis goes after maxLength characters, so the result can be three longer than
        // maxLength: 'abcdef' with 4 gives 'abcd...'.
        return text.substring(0, maxLength) + ELLIPSIS;
    }

    /**
     * 结果（含省略号）不超过 maxLength 个字符
     */
    public static String ellipsizeTextMax(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        // Room for the ellipsis comes out of maxLength: a 15-character text with maxLength 10
        // keeps 7 characters plus '...'. The floor of zero keeps substring from getting a negative
        // end.
        int keep = Math.max(0, maxLength - ELLIPSIS.length());
        return text.substring(0, keep) + ELLIPSIS;
    }

    public static String replaceInvalidTitleChar(String title) {
        if (title == null) {
            return null;
        }
        // Each backslash, slash, colon, asterisk, question mark, quote, angle bracket, bar, CR, LF
        // or tab becomes a space, then the ends are trimmed: 'a/b\n' gives 'a b'.
        return title.replaceAll(INVALID_TITLE_CHARS, " ").trim();
    }

    public static Map<String, Object> json2Map(JSONObject json) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (json == null) {
            return map;
        }
        // Nested objects and arrays are stored as their JSON text and JSONObject.NULL as Java
        // null, so the map holds only plain values; a null json yields an empty map, never null.
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value instanceof JSONObject || value instanceof JSONArray) {
                value = value.toString();
            } else if (value == JSONObject.NULL) {
                value = null;
            }
            map.put(key, value);
        }
        return map;
    }

    public static String formatFileSize(long size) {
        // Binary thresholds with one decimal in Locale.US, so the point is always '.': 1023 gives
        // '1023B', 1536 gives '1.5KB', and anything from 1024^3 up is shown in GB.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return String.format(Locale.US, "%.1fKB", size / 1024.0);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.1fGB", size / (1024.0 * 1024 * 1024));
    }

    public static String currentTimeStr() {
        // Fourteen digits, year down to second, with no separators.
        return format("yyyyMMddHHmmss", System.currentTimeMillis());
    }

    public static String getCurrentTimeForEmptyNoteName() {
        return format("yyyy-MM-dd HH:mm", System.currentTimeMillis());
    }

    public static String getPrettyTime(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    public static String getPrettyTimeWithoutYear(long time) {
        return format("MM-dd HH:mm", time);
    }

    public static String getDateWithoutHour(long time) {
        return format("yyyy-MM-dd", time);
    }

    /**
     * time 为毫秒数的文本，取其年月日
     */
    public static String getDateByYear(String time) {
        try {
            // Parses the text as epoch milliseconds; a null, blank or non-numeric time throws, is
            // caught, and comes back unchanged.
            return getDateWithoutHour(Long.parseLong(time.trim()));
        } catch (Exception e) {
            return time;
        }
    }

    public static String formateAlarmTime(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    /**
     * 今天的显示时分，今年的显示月日，更早的显示年月日
     */
    public static String getPrettyTimeByToday(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        // Year and day of year come from Calendar in the default zone: a time in another year
        // shows yyyy-MM-dd, another day of this year MM-dd HH:mm, and today only HH:mm.
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return format("yyyy-MM-dd", time);
        }
        if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            return format("MM-dd HH:mm", time);
        }
        return format("HH:mm", time);
    }

    public static String getReadableTime(long time, Context context) {
        // Same output as getPrettyTimeByToday for the same time.
        return getPrettyTimeByToday(time);
    }

    public static String getLastSyncTime(long time) {
        // Zero or negative times give an empty string instead of a formatted epoch.
        if (time <= 0) {
            return "";
        }
        return getPrettyTimeByToday(time);
    }
}
