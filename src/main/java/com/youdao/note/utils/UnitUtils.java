/*
 * Converts byte counts to megabyte and gigabyte values and to short labels, builds a transfer
 * progress string, and turns milliseconds into clock text.
 */
package com.youdao.note.utils;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * 大小与时长的单位换算和显示
 */
public class UnitUtils {

    private static final double KB = 1024;

    private static final double MB = 1024 * KB;

    private static final double GB = 1024 * MB;

    private static final DecimalFormat DEFAULT_FORMAT = new DecimalFormat("##0.0");

    public static double getSizeInMegaByte(long size) {
        return size / MB;
    }

    public static double getSizeInGigaByte(long size) {
        return size / GB;
    }

    public static String getSize(long size, DecimalFormat format) {
        // Binary units with the given format: with DEFAULT_FORMAT, 1023 gives '1023B' and 1536
        // gives '1.5K'.
        if (size < KB) {
            return size + "B";
        } else if (size < MB) {
            return format.format(size / KB) + "K";
        } else if (size < GB) {
            return format.format(size / MB) + "M";
        }
        return format.format(size / GB) + "G";
    }

    /**
     * 已传输部分与总大小，progress 为百分比；完成时只显示总大小
     */
    public static String getSize(long size, int progress) {
        // Above 99 percent only the total is shown. Otherwise done = size * progress / 100, with
        // negative progress counted as 0: size 2048 at 50 gives '1.0K/2.0K'.
        if (progress > 99) {
            return getSize(size, DEFAULT_FORMAT);
        }
        long done = size * Math.max(progress, 0) / 100;
        return getSize(done, DEFAULT_FORMAT) + "/" + getSize(size, DEFAULT_FORMAT);
    }

    /**
     * 毫秒数显示为 mm:ss，满一小时显示为 h:mm:ss
     */
    public static String getDuration(long millis) {
        // Negative input counts as zero. 3725000 ms is 3725 s, which is 1 h 2 min 5 s and gives
        // '1:02:05'; 65000 ms gives '01:05'.
        long seconds = Math.max(millis, 0) / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
