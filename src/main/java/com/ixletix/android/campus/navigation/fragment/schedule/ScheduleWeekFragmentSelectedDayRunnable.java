/*
 * Defers a selected-day announcement: it holds a week fragment and a day index and, when run,
 * calls announceSelectedDay with that index, so the call can be posted to a handler or queue.
 */
package com.ixletix.android.campus.navigation.fragment.schedule;

final class ScheduleWeekFragmentSelectedDayRunnable implements Runnable {
  private final ScheduleWeekFragment fragment;
  /**
   * Passed to announceSelectedDay unchanged.
   */
  private final int index;

  private ScheduleWeekFragmentSelectedDayRunnable(ScheduleWeekFragment fragment, int index) {
    this.fragment = fragment;
    this.index = index;
  }

  private static Runnable create(ScheduleWeekFragment fragment, int index) {
    return new ScheduleWeekFragmentSelectedDayRunnable(fragment, index);
  }

  @Override
  public void run() {
    this.fragment.announceSelectedDay(this.index);
  }

  /**
   * Builds the same object as create but is the one reachable from outside this class.
   */
  public static Runnable newRunnable(ScheduleWeekFragment fragment, int index) {
    return new ScheduleWeekFragmentSelectedDayRunnable(fragment, index);
  }
}
