/*
 * Unit tests of DateUtils: finding the start of a week, comparing calendar days, parsing and
 * formatting report and lesson timestamps, and formatting player positions given in milliseconds.
 */
package com.ixletix.android.campus.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The week, date and time rules the schedule, reports and lesson player rest on. */
@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    @Test
    public void weekStartsOnSundayAtMidnight() {
        // 16 December 2026 is a Wednesday, so the week start is three days back, Sunday the 13th,
        // at 00:00.
        Date wednesday = new GregorianCalendar(2026, Calendar.DECEMBER, 16, 15, 30).getTime();
        Calendar start = Calendar.getInstance();
        start.setTime(DateUtils.getFirstDateOfWeek(wednesday));
        assertEquals(13, start.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.SUNDAY, start.get(Calendar.DAY_OF_WEEK));
        assertEquals(0, start.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void sameDateIgnoresTheTimeOfDay() {
        assertTrue(DateUtils.isSameDate(new GregorianCalendar(2026, 0, 5, 0, 1).getTime(),
                new GregorianCalendar(2026, 0, 5, 23, 59).getTime()));
        // Month 0 is January; the same day and month a year apart count as different dates, so the
        // year is compared too.
        assertFalse(DateUtils.isSameDate(new GregorianCalendar(2026, 0, 5).getTime(),
                new GregorianCalendar(2027, 0, 5).getTime()));
    }

    @Test
    public void reportDatesAndLessonTimesAreParsedOrRefused() {
        // 15:30 becomes "03:30 PM": an upper-case weekday, MM/dd/yy and a 12-hour clock.
        assertEquals("WED 12/16/26 03:30 PM", DateUtils.getActivityReportDateString("2026-12-16T15:30:00"));
        // A string in another format yields an empty string rather than an exception.
        assertEquals("", DateUtils.getActivityReportDateString("16/12/2026"));
        // Fractional seconds are optional: with and without ".000" the same instant results.
        assertEquals(DateUtils.getNativeBltDateTime("2026-12-16T15:30:00"),
                DateUtils.getNativeBltDateTime("2026-12-16T15:30:00.000"));
        // An unparseable time gives -1.
        assertEquals(-1, DateUtils.getNativeBltDateTime("yesterday"));
    }

    @Test
    public void playerTimeShowsHoursOnlyWhenAsked() {
        // 3725000 ms is 3725 s, that is 1 h 2 min 5 s; 125000 ms is 2 min 5 s, shown as mm:ss when
        // hours are not asked for.
        assertEquals("01:02:05", DateUtils.getNativeBltTimeForPlayer(RuntimeEnvironment.getApplication(), 3725000, true));
        assertEquals("02:05", DateUtils.getNativeBltTimeForPlayer(RuntimeEnvironment.getApplication(), 125000, false));
    }
}
