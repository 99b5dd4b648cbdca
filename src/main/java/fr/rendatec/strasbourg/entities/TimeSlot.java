/*
 * Realm-persisted weekly slot that records which days are on, plus a start hour and an end hour;
 * isDayEnabled reads the days back one at a time.
 */
package fr.rendatec.strasbourg.entities;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.Calendar;

public class TimeSlot extends RealmObject {

    /**
     * Eight flags indexed by java.util.Calendar day constants. These run from SUNDAY = 1 to
     * SATURDAY = 7, so the constructors never set index 0.
     */
    private RealmList<Boolean> days;
    private Integer startHour;
    private Integer endHour;

    public TimeSlot() {
        days = new RealmList<>(false, false, false, false, false, false, false, false);
    }

    public TimeSlot(Boolean monday, Boolean tuesday, Boolean wednesday,
                    Boolean thursday, Boolean friday, Boolean saturday, Boolean sunday,
                    Integer startHour, Integer endHour) {
        days = new RealmList<>(false, false, false, false, false, false, false, false);

        days.set(Calendar.MONDAY, monday);
        days.set(Calendar.TUESDAY, tuesday);
        days.set(Calendar.WEDNESDAY, wednesday);
        days.set(Calendar.THURSDAY, thursday);
        days.set(Calendar.FRIDAY, friday);
        days.set(Calendar.SATURDAY, saturday);
        days.set(Calendar.SUNDAY, sunday);

        this.startHour = startHour;
        this.endHour = endHour;
    }

    /**
     * Takes a Calendar day constant; for example, isDayEnabled(Calendar.MONDAY) reads index 2.
     */
    public Boolean isDayEnabled(int day) {
        return days.get(day);
    }

    public Integer getEndHour() {
        return endHour;
    }

    public Integer getStartHour() {
        return startHour;
    }
}
