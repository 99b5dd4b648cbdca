/*
 * Holds one time slot sent to or returned by the device calls: a flag for each weekday and the
 * start and end hours. It is built through the constructor only and read through getters, with
 * object types so any value can be null.
 */
package fr.rendatec.strasbourg.rest.dto;

/**
 * One alert time slot of a device: the enabled days and the hours from startHour up to endHour.
 */
public class TimeSlotDTO {

    private Boolean monday;

    private Boolean tuesday;

    private Boolean wednesday;

    private Boolean thursday;

    private Boolean friday;

    private Boolean saturday;

    private Boolean sunday;

    /**
     * Whole hours, kept as given; the class does not check their range or that start comes before
     * end.
     */
    private Integer startHour;

    private Integer endHour;

    /**
     * Days are taken Monday first and Sunday last, unlike the Calendar order that starts at
     * Sunday, so callers must map each day by name.
     */
    public TimeSlotDTO(Boolean monday, Boolean tuesday, Boolean wednesday, Boolean thursday,
                       Boolean friday, Boolean saturday, Boolean sunday, Integer startHour,
                       Integer endHour) {
        this.monday = monday;
        this.tuesday = tuesday;
        this.wednesday = wednesday;
        this.thursday = thursday;
        this.friday = friday;
        this.saturday = saturday;
        this.sunday = sunday;
        this.startHour = startHour;
        this.endHour = endHour;
    }

    public Integer getEndHour() {
        return endHour;
    }

    public Boolean getFriday() {
        return friday;
    }

    public Boolean getMonday() {
        return monday;
    }

    public Boolean getSaturday() {
        return saturday;
    }

    public Integer getStartHour() {
        return startHour;
    }

    public Boolean getSunday() {
        return sunday;
    }

    public Boolean getThursday() {
        return thursday;
    }

    public Boolean getTuesday() {
        return tuesday;
    }

    public Boolean getWednesday() {
        return wednesday;
    }
}
