/*
 * One departure from the schedules response, filled by Moshi from JSON fields with the same names.
 * ScheduleUpdater copies every field except stopCode into a content-provider row, storing line as
 * route_short_name and destinationName as destination. Each field stays null when the JSON leaves
 * it out.
 */
package fr.rendatec.strasbourg.rest.dto;

import java.util.Date;

public class ScheduleItemDto {

    private String mode;

    private String line;

    private String destinationName;

    private String destinationVia;

    /**
     * Parsed by DateAdapter. ScheduleUpdater writes it back as an ISO 8601 string in the default
     * zone.
     */
    private Date time;

    /**
     * Boxed so that a missing value stays null, and it is stored in the row unchanged.
     */
    private Boolean realtime;

    private Integer direction;

    private String stopCode;

    public String getDestinationName() {
        return destinationName;
    }

    public String getDestinationVia() {
        return destinationVia;
    }

    public Integer getDirection() {
        return direction;
    }

    public String getLine() {
        return line;
    }

    public String getMode() {
        return mode;
    }

    public Boolean getRealtime() {
        return realtime;
    }

    public String getStopCode() {
        return stopCode;
    }

    public Date getTime() {
        return time;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    public void setDestinationVia(String destinationVia) {
        this.destinationVia = destinationVia;
    }

    public void setDirection(Integer direction) {
        this.direction = direction;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setRealtime(Boolean realtime) {
        this.realtime = realtime;
    }

    public void setStopCode(String stopCode) {
        this.stopCode = stopCode;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
