/*
 * Body of the schedules call. It holds the stop name and code, the requested date and time, and
 * the list of departures found.
 */
package fr.rendatec.strasbourg.rest.dto;

import java.util.Date;
import java.util.List;

public class SchedulesDto {

    /**
     * ScheduleUpdater treats a null list and an empty list alike: it deletes the stored departures
     * and reports SERVICE_NO_RESULTS.
     */
    private List<ScheduleItemDto> schedules;

    /**
     * Parsed by DateAdapter, whereas requestedTime is kept as the raw string.
     */
    private Date requestedDate;

    private String requestedTime;

    private String stopName;

    private String stopCode;

    public Date getRequestedDate() {
        return requestedDate;
    }

    public String getRequestedTime() {
        return requestedTime;
    }

    public List<ScheduleItemDto> getSchedules() {
        return schedules;
    }

    public String getStopCode() {
        return stopCode;
    }

    public String getStopName() {
        return stopName;
    }

    public void setRequestedDate(Date requestedDate) {
        this.requestedDate = requestedDate;
    }

    public void setRequestedTime(String requestedTime) {
        this.requestedTime = requestedTime;
    }

    public void setSchedules(List<ScheduleItemDto> schedules) {
        this.schedules = schedules;
    }

    public void setStopCode(String stopCode) {
        this.stopCode = stopCode;
    }

    public void setStopName(String stopName) {
        this.stopName = stopName;
    }
}
