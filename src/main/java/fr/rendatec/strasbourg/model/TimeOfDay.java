/*
 * Stores an hour and minute and turns them into a Date on the current day. When no time is set,
 * toDate returns the current moment unchanged.
 */
package fr.rendatec.strasbourg.model;

import java.util.Calendar;
import java.util.Date;

public class TimeOfDay {
    private final int hour;
    private final int minute;

    public TimeOfDay() {
        this.hour = 0;
        this.minute = 0;
    }

    public TimeOfDay(final int hour, final int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    /**
     * Starts from the current moment, so the date, seconds and milliseconds stay those of now. For
     * example, 14:30 gives today at 14:30 with the present seconds.
     */
    public Date toDate() {
        Calendar calendar = Calendar.getInstance();
        if (isTimeSet()) {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
        }
        return calendar.getTime();
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    /**
     * 00:00 (the default) counts as not set.
     */
    public boolean isTimeSet() {
        return hour > 0 || minute > 0;
    }
}
