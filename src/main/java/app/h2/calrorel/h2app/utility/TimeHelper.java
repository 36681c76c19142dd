/*
 * Time utilities on epoch milliseconds: offsets from System.currentTimeMillis, fixed cache and
 * update windows, Joda periods for elapsed-time text, and Calendar with SimpleDateFormat for
 * display strings in the default time zone and locale. getUpdateOffset is also the recency window
 * used by NodeHelper.isRecent.
 */
package app.h2.calrorel.h2app.utility;

import android.content.Context;

import app.h2.calrorel.h2app.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.joda.time.Period;
import org.joda.time.PeriodType;

public class TimeHelper {

    /**
     * Each product is computed in long, since for example 25 days × 86,400,000 ms exceed the int
     * range.
     */
    public static long getTimeWithOffset(int days, int hours, int minutes, int seconds) {

        // Negative arguments move the result into the past.
        long time = System.currentTimeMillis();
        time += seconds * 1000L;
        time += minutes * 1000L * 60;
        time += hours * 1000L * 60 * 60;
        time += days * 1000L * 60 * 60 * 24;

        return time;
    }

    /**
     * Fixed at 0 ms, so every non-negative timestamp is at or after this limit.
     */
    public static long getCurrentCacheTimeLimit() {
        return 0;
    }

    public static long getCacheOffset() {
        // Two days, 172,800,000 ms, still fits in the int range (below 2,147,483,647) before
        // widening to long.
        return 1000 * 60 * 60 * 24 * 2;
    }

    public static long getUpdateOffset() {
        // The Joda constructor takes hours, minutes, seconds and millis, so this is 30 minutes,
        // 1,800,000 ms.
        Period p = new Period(0, 30, 0, 0);
        return p.toStandardDuration().getMillis();
    }

    public static long getCurrentUpdateTimeLimit() {
        // Timestamps at or after this cutoff fall inside the 30-minute update window.
        return System.currentTimeMillis() - getUpdateOffset();
    }

    /**
     * Midnight at the start of today in the default time zone.
     */
    public static long getTodayZeroTimestamp() {
        Calendar c = Calendar.getInstance();

        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c.getTimeInMillis();
    }

    /**
     * Null when start is after stop. Days, hours and minutes above zero are appended with their
     * resource labels and a trailing space, e.g. 90 minutes gives "1 <hours> 30 <minutes> ".
     */
    public static String getStringSince(long start, long stop, Context context) {
        if(start > stop) {
            return null;
        }

        // dayTime keeps days as the largest field, so long spans show as days instead of weeks or
        // months.
        Period p = new Period(start, stop, PeriodType.dayTime());

        StringBuilder builder = new StringBuilder();

        if(p.getDays() > 0) {
            builder.append(p.getDays() + " " + context.getString(R.string.days) + " ");
        }

        p.plusDays(p.getDays() * -1);

        if(p.getHours() > 0) {
            builder.append(p.getHours() + " " + context.getString(R.string.hours) + " ");
        }

        p.plusHours(p.getHours() * -1);

        if(p.getMinutes() > 0) {
            builder.append(p.getMinutes() + " " + context.getString(R.string.minutes) + " ");
        }

        // Equal start and stop give "0 <minutes>"; a nonzero span under one minute returns the
        // empty builder.
        if(start - stop == 0) {
            return 0 + " " + context.getString(R.string.minutes);
        }
        else {
            return builder.toString();
        }
    }

    public static long get24HoursAgo() {
        // 86,400,000 ms back from now, computed in int arithmetic, which fits below 2,147,483,647.
        return System.currentTimeMillis() - 1000 * 60 * 60 * 24;
    }

    public static long getHoursAgo(int hours) {
        Calendar c = Calendar.getInstance();
        // Negative hours move the result forward.
        c.add(Calendar.HOUR, hours * -1);
        return c.getTimeInMillis();
    }

    public static String getTimeStringWithMinutes(long timestamp) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);

        // Day, month, year and 24-hour time in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");

        return sdf.format(c.getTime());
    }

    public static String getMinutesTimeString(long timestamp) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        return sdf.format(c.getTime());
    }

    public static String getDayOfWeekTimeString(long timestamp) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);

        // Full weekday name in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE");

        return sdf.format(c.getTime());
    }

    public static String getDayOfTheMonth(long timestamp) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);

        SimpleDateFormat sdf = new SimpleDateFormat("dd");

        // Two-digit day followed by a dot, e.g. "07.".
        return sdf.format(c.getTime()) + ".";
    }
}
