package com.ixletix.android.campus;

import org.junit.rules.ExternalResource;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The device's local clock, for tests whose expectations come from today's date and the hour. For
 * each test the device's zone is set so that its clock reads noon on today's date (UTC), or, from
 * December 11 to January 7, on the nearer of December 10 and January 8. The schedule's pages are
 * the weeks of the current year (none before the first week, none for the days of December in the
 * next year's first week) and its tests look a week back, a day or two and a week ahead; the
 * seed's meetings lie minutes to days from the backend replacement's start, which near midnight
 * would put "now" and "in 20 minutes" on two days. Instants stay real (the meetings, the Join
 * window, sessions): only the calendar moves, for the app and the test's own Calendar alike.
 * java.time, which the app does not use, sees UTC.
 */
public final class DeviceClock extends ExternalResource {

    private static boolean sShown;
    private TimeZone mMachineZone;

    @Override
    protected void before() {
        mMachineZone = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        LocalDate today = Instant.ofEpochMilli(now).atOffset(ZoneOffset.UTC).toLocalDate();
        int year = today.getYear();
        LocalDate day = today;
        if (today.isBefore(LocalDate.of(year, 1, 8))) {
            day = LocalDate.of(year, 1, 8);
        } else if (today.isAfter(LocalDate.of(year, 12, 24))) {
            day = LocalDate.of(year + 1, 1, 8);
        } else if (today.isAfter(LocalDate.of(year, 12, 10))) {
            day = LocalDate.of(year, 12, 10);
        }
        long noon = day.atTime(12, 0).toInstant(ZoneOffset.UTC).toEpochMilli();
        TimeZone.setDefault(new SimpleTimeZone((int) (noon - now), "UTC"));
        if (!sShown) {
            sShown = true;
            System.out.println("DeviceClock: at " + Instant.ofEpochMilli(now) + " the device's clock reads "
                    + new SimpleDateFormat("EEE yyyy-MM-dd HH:mm", Locale.US).format(now));
        }
    }

    @Override
    protected void after() {
        TimeZone.setDefault(mMachineZone);
    }
}
