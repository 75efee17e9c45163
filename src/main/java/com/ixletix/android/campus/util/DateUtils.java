/*
 * Static helpers for calendar arithmetic and for formatting and parsing dates, built on Calendar
 * and SimpleDateFormat with US locale rules, so weeks start on Sunday, and on the device's default
 * time zone. Several helpers shift instants by the device or a server zone offset, so that server
 * wall-clock strings become epoch milliseconds and back. getNativeBltDateTime and
 * getNativeBltDiscussionTime work as a pair: the first reads text such as getNativeBltTimestamp
 * writes as if it were device time, and the second adds the device offset back before formatting.
 * Each call makes its own formatter, as SimpleDateFormat is not thread-safe.
 */
package com.ixletix.android.campus.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtils {

    private DateUtils() {}

    public static Date getFirstDateOfWeek() {
        return getFirstDateOfWeek(null);
    }

    /**
     * Moves the given date, or now when null, to the Sunday of its week, since the US locale makes
     * Sunday the first day, then clears hour, minute and second in the default zone.
     */
    public static Date getFirstDateOfWeek(Date dateFromWeek) {
        Calendar cal = Calendar.getInstance(Locale.US);
        if (dateFromWeek != null) {
            cal.setTime(dateFromWeek);
        }
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        return cal.getTime();
    }

    public static int getCurrentYearWeeksNumber() {
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.set(Calendar.MONTH, Calendar.DECEMBER);
        cal.set(Calendar.DAY_OF_MONTH, 31);
        int ordinalDay = cal.get(Calendar.DAY_OF_YEAR);
        int weekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
        // days is the day-of-year of the Sunday that opens the week holding December 31. Example:
        // a 365-day year whose December 31 is a Saturday gives 365 - 6 = 359, and (359 + 12) / 7 =
        // 53.
        int days = ordinalDay - weekDay;
        // Sunday-started weeks from the one of January 1st to the one of December 31st
        return (days + 12) / 7;
    }

    /**
     * Same count as getCurrentYearWeeksNumber, but for the year of the given date. Example: Dec 31
     * on day 366, a Sunday, gives (366 + 12) / 7 = 54.
     */
    public static int getYearWeeksNumber(Date date) {
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTime(date);
        cal.set(Calendar.MONTH, Calendar.DECEMBER);
        cal.set(Calendar.DAY_OF_MONTH, 31);
        int ordinalDay = cal.get(Calendar.DAY_OF_YEAR);
        int weekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
        int days = ordinalDay - weekDay;
        return (days + 12) / 7;
    }

    /**
     * Keeps the current time of day; only month and day move.
     */
    public static Date getFirstDateOfCurrentYear() {
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, Calendar.JANUARY);
        return cal.getTime();
    }

    public static Date getFirstDateOfYear(Date date) {
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTime(date);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, Calendar.JANUARY);
        return cal.getTime();
    }

    /**
     * US rules count the week holding January 1 as week 1, so the last days of December can report
     * week 1 of the next year.
     */
    public static int getCurrentWeekNumber() {
        Calendar cal = Calendar.getInstance(Locale.US);
        return cal.get(Calendar.WEEK_OF_YEAR);
    }

    public static int getWeekNumber(Date date) {
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTime(date);
        return cal.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * Returns Calendar's constants, 1 for Sunday through 7 for Saturday.
     */
    public static int getCurrentDayOfWeekNumber() {
        return Calendar.getInstance(Locale.US).get(Calendar.DAY_OF_WEEK);
    }

    public static int getDayOfWeekNumber(Date date) {
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTime(date);
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    private static Calendar getCalendarFrom(@NonNull Date date) {
        Calendar result = Calendar.getInstance(Locale.US);
        result.setTime(date);
        return result;
    }

    /**
     * Compares the calendar day in the default time zone, so two instants only minutes apart
     * differ when they fall on either side of local midnight.
     */
    public static boolean isSameDate(@NonNull Date source, @NonNull Date target) {
        Calendar sourceCal = getCalendarFrom(source);
        Calendar targetCal = getCalendarFrom(target);
        return (sourceCal.get(Calendar.YEAR) == targetCal.get(Calendar.YEAR)
                && sourceCal.get(Calendar.MONTH) == targetCal.get(Calendar.MONTH)
                && sourceCal.get(Calendar.DAY_OF_MONTH) == targetCal.get(Calendar.DAY_OF_MONTH));
    }

    public static String getFormattedDateTime(Date date, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
        return dateFormat.format(date);
    }

    public static Date addAndReturn(Date date, int field, int number) {
        Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.setTime(date);
        calendar.add(field, number);
        return calendar.getTime();
    }

    /**
     * Returns the empty string when the text does not match. Parsing and output both use the
     * default zone, so the clock time is kept; only the layout changes, with the day name
     * upper-cased.
     */
    public static String getActivityReportDateString(String dateString) {
        String result = "";
        Date date;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            date = format.parse(dateString);
        } catch (ParseException e) {
            return result;
        }

        SimpleDateFormat format = new SimpleDateFormat("EEE M/d/yy hh:mm a", Locale.US);
        result = format.format(date).toUpperCase();
        return result;
    }

    public static long getDateTimeWithTimezonesInMs(Context context, String dateTime) {
        // -1 is returned when the string cannot be parsed.
        long lResult = -1;
        try {
            // TimeZone.getTimeZone falls back to GMT for an unknown id, so a bad configured name
            // raises no error.
            TimeZone serverTimeZone = TimeZone.getTimeZone(CampusConfig.getInstance(context).getTimeZoneName());
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            Date date = fmt.parse(dateTime);

            // Offsets are in milliseconds. The device offset uses daylight saving as of now, and
            // the server offset uses it as of the parsed date.
            int userTimeZone = TimeZone.getDefault().getRawOffset() + (TimeZone.getDefault().inDaylightTime(GregorianCalendar.getInstance().getTime()) ? TimeZone.getDefault().getDSTSavings() : 0);
            int serverZone = serverTimeZone.getRawOffset() + (serverTimeZone.inDaylightTime(date) ? serverTimeZone.getDSTSavings() : 0);

            // Example without daylight saving: device UTC+2, server UTC-5. 10:00 parsed as device
            // time is 08:00 UTC, the difference is 7 h, and the result is 15:00 UTC, which is
            // 10:00 at the server.
            int difference = userTimeZone - serverZone;
            lResult = date.getTime() + difference;
        } catch (ParseException e) {

        }
        return lResult;
    }

    public static String getNativeBltTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        Date dt1 = Calendar.getInstance().getTime();

        int userTimeZone = TimeZone.getDefault().getRawOffset() + (TimeZone.getDefault().inDaylightTime(GregorianCalendar.getInstance().getTime()) ? TimeZone.getDefault().getDSTSavings() : 0);
        // Subtracting the device offset and then formatting in the device zone prints the UTC
        // wall-clock time with no zone suffix; for example 12:00 on a UTC+3 device becomes 09:00.
        dt1.setTime(dt1.getTime() - userTimeZone);
        return sdf.format(dt1);
    }

    public static String getNativeBltDiscussionTime(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d, yyyy 'at' hh:mm aaa", Locale.US);
        Date dt1 = Calendar.getInstance().getTime();

        int userTimeZone = TimeZone.getDefault().getRawOffset() + (TimeZone.getDefault().inDaylightTime(GregorianCalendar.getInstance().getTime()) ? TimeZone.getDefault().getDSTSavings() : 0);
        // Expects a value from getNativeBltDateTime, which read the text as device time. Adding
        // the device offset gives the real instant, which then prints in device time: on a UTC+3
        // device, text 09:00 shows as 12:00.
        dt1.setTime(timestamp + userTimeZone);
        return sdf.format(dt1);
    }

    public static long getNativeBltDateTime(String dateTime) {
        long timestamp;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);

        // Tries the form with milliseconds first, then the one without; -1 when neither matches.
        // Both parse in the device zone.
        try {
            Date dt1 = sdf.parse(dateTime);
            timestamp = dt1.getTime();
        } catch (ParseException e) {
            e.printStackTrace();

            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

            try {
                Date dt1 = sdf.parse(dateTime);
                timestamp = dt1.getTime();
            } catch (ParseException e1) {
                e1.printStackTrace();
                timestamp = -1;
            }
        }

        return timestamp;

    }

    /**
     * Fractional seconds are dropped, and each part is padded to at least two digits. Example:
     * 3725000 ms gives 1 h, leaving 125000 ms, then 2 min, leaving 5000 ms, then 5 s, so 01, 02,
     * 05. With isTimeWithHours false the hours are not folded into minutes, so the same value
     * shows only 02 and 05.
     */
    public static String getNativeBltTimeForPlayer(Context context, int milliseconds, boolean isTimeWithHours) {
        long hours = TimeUnit.MILLISECONDS.toHours(milliseconds);
        // The int casts cannot overflow, because the part removed never exceeds the int input.
        milliseconds = milliseconds - (int)TimeUnit.HOURS.toMillis(hours);

        long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds);
        milliseconds = milliseconds - (int)TimeUnit.MINUTES.toMillis(minutes);

        long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds);

        String ssec = seconds < 10 ? "0" + seconds : seconds + "";
        String smin = minutes < 10 ? "0" + minutes : minutes + "";
        String shours = hours < 10 ? "0" + hours : hours + "";

        return isTimeWithHours ?
                context.getString(R.string.native_blt_video_time_format_with_hours, shours, smin, ssec) :
                context.getString(R.string.native_blt_video_time_format_without_hours, smin, ssec);
    }

    /**
     * SimpleDateFormat patterns: LONG_TIME gives a standalone short day name, month/day, a middle
     * dot and 12-hour time; SHORT_TIME gives zero-padded 12-hour time with AM/PM.
     */
    public static final class FORMAT {
        public static final String LONG_TIME = "ccc M/d · h:mm a";
        public static final String SHORT_TIME = "hh:mm a";
    }
}
