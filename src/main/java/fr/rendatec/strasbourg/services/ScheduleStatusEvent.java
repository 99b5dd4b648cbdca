/*
 * Event posted by ScheduleUpdater that pairs a ServiceStatus with the stop code it concerns.
 * updating builds the in-progress event sent when an update starts.
 */
package fr.rendatec.strasbourg.services;

public class ScheduleStatusEvent {
    private ServiceStatus status;
    private String stopCode;

    public ScheduleStatusEvent(ServiceStatus status, String stopCode) {
        this.status = status;
        this.stopCode = stopCode;
    }

    public static ScheduleStatusEvent updating(String stopCode) {
        return new ScheduleStatusEvent(ServiceStatus.SERVICE_UPDATING, stopCode);
    }

    public String getStopCode() {
        return stopCode;
    }

    public ServiceStatus getStatus() {
        return status;
    }
}
