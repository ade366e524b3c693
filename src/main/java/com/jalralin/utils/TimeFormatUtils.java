/*
 * Turns durations into clock-style strings such as 0:05, 1:30, 12:00 or 1:02:05, always with the
 * English locale so digits do not vary by device. Each method truncates microseconds to whole
 * milliseconds and whole seconds, splits them into hours, minutes and seconds, and picks a pattern
 * from the same millisecond thresholds. The methods differ only in how they treat zero and in
 * whether a tenths digit is appended.
 */
package com.jalralin.utils;

import java.util.Locale;

public class TimeFormatUtils {

    public static String formatSeconds(long seconds) {
        // 90 seconds are 90,000,000 micros and format as 1:30.
        return formatMicros(seconds * 1000 * 1000);
    }

    /**
     * The thresholds are in millis: under 1 min gives 0:ss, under 10 min m:ss, under 1 h mm:ss,
     * under 10 h h:mm:ss, beyond that hh:mm:ss.
     */
    public static String formatMicros(long micros) {
        // The division truncates. 59,999,999 micros is 59,999 ms and 59 s, shown as 0:59 and never
        // rounded up.
        final long time = micros / 1000;
        int second = (int) (time / 1000);
        int minute = second / 60;
        int hour = minute / 60;

        minute = minute % 60;
        second = second % 60;

        // A duration below one second, such as 400,000 micros, therefore shows as 0:01.
        if (hour == 0 && minute == 0 && second == 0) {
            // never display a zero time
            second = 1;
        }

        // Branches test the total milliseconds, not the split fields. Below one minute the minute
        // is a literal 0. From 10 to 59 minutes it is zero-padded, so 605 s gives 10:05 and 3,599
        // s gives 59:59.
        if (time < 60 * 1000L) {
            return String.format(Locale.ENGLISH, "0:%02d", second);
        } else if (time >= 60 * 1000L && time < 600 * 1000L) {
            return String.format(Locale.ENGLISH, "%d:%02d", minute, second);
        } else if (time >= 600 * 1000L && time < 60 * 60 * 1000L) {
            return String.format(Locale.ENGLISH, "%02d:%02d", minute, second);
        } else if (time >= 60L * 60L * 1000L && time < 600L * 60L * 1000L) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hour, minute, second);
        } else if (time >= 600L * 60L * 1000L) {
            return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, minute, second);
        }

        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, minute, second);
    }

    /**
     * Takes microseconds like formatMicros and uses the same thresholds, but a sub-second duration
     * shows as 0:00 instead of 0:01.
     */
    public static String formatMillisClock(long micros) {
        final long time = micros / 1000;
        int second = (int) (time / 1000);
        int minute = second / 60;
        int hour = minute / 60;

        minute = minute % 60;
        second = second % 60;

        if (hour == 0 && minute == 0 && second == 0) {
            second = 0;
        }

        if (time < 60 * 1000L) {
            return String.format(Locale.ENGLISH, "0:%02d", second);
        } else if (time >= 60 * 1000L && time < 600 * 1000L) {
            return String.format(Locale.ENGLISH, "%d:%02d", minute, second);
        } else if (time >= 600 * 1000L && time < 60 * 60 * 1000L) {
            return String.format(Locale.ENGLISH, "%02d:%02d", minute, second);
        } else if (time >= 60L * 60L * 1000L && time < 600L * 60L * 1000L) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hour, minute, second);
        } else if (time >= 600L * 60L * 1000L) {
            return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, minute, second);
        }

        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, minute, second);
    }

    public static String formatMillisWithDecimal(long micros) {
        final long time = micros / 1000;
        int second = (int) (time / 1000);
        int minute = second / 60;
        int hour = minute / 60;

        // Tenths come from the total seconds, taken before the modulo below. 65,432 ms gives
        // (65432 - 65000) / 100 = 4, so the result is 1:05.4.
        int decimal = (int) (time - (second * 1000)) / 100;

        minute = minute % 60;
        second = second % 60;

        if (hour == 0 && minute == 0 && second == 0) {
            second = 0;
        }

        if (time < 60 * 1000L) {
            // Under one minute the tenths digit follows the seconds, so 5,250 ms gives 0:05.2.
            return String.format(Locale.ENGLISH, "0:%02d.%d", second, decimal);
        } else if (time >= 60 * 1000L && time < 600 * 1000L) {
            return String.format(Locale.ENGLISH, "%d:%02d.%d", minute, second, decimal);
        } else if (time >= 600 * 1000L && time < 60 * 60 * 1000L) {
            return String.format(Locale.ENGLISH, "%02d:%02d.%d", minute, second, decimal);
        } else if (time >= 60L * 60L * 1000L && time < 600L * 60L * 1000L) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d.%d", hour, minute, second, decimal);
        } else if (time >= 600L * 60L * 1000L) {
            return String.format(Locale.ENGLISH, "%02d:%02d:%02d.%d", hour, minute, second, decimal);
        }

        return String.format(Locale.ENGLISH, "%02d:%02d:%02d.%d", hour, minute, second, decimal);
    }

    /**
     * Produces the same strings as formatMillisClock, with no fractional part.
     */
    public static String formatMillisCompact(long micros) {
        final long time = micros / 1000;
        int second = (int) (time / 1000);
        int minute = second / 60;
        int hour = minute / 60;

        minute = minute % 60;
        second = second % 60;

        int decimal = (int) (time - (second * 1000)) / 100;

        if (hour == 0 && minute == 0 && second == 0) {
            second = decimal = 0;
        }

        if (time < 60 * 1000L) {
            return String.format(Locale.ENGLISH, "0:%02d", second);
        } else if (time >= 60 * 1000L && time < 600 * 1000L) {
            return String.format(Locale.ENGLISH, "%d:%02d", minute, second);
        } else if (time >= 600 * 1000L && time < 60 * 60 * 1000L) {
            return String.format(Locale.ENGLISH, "%02d:%02d", minute, second);
        } else if (time >= 60L * 60L * 1000L && time < 600L * 60L * 1000L) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hour, minute, second);
        } else if (time >= 600L * 60L * 1000L) {
            return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, minute, second);
        }

        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, minute, second);
    }
}
