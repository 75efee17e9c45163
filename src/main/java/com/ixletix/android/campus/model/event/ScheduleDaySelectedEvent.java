package com.ixletix.android.campus.model.event;

/**
 * A day of the schedule week became the selected one.
 */
public class ScheduleDaySelectedEvent {
    public final int selectedDay;

    public ScheduleDaySelectedEvent(int selectedDay) {
        this.selectedDay = selectedDay;
    }
}
