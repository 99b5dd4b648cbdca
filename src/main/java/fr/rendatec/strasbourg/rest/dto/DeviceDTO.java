package fr.rendatec.strasbourg.rest.dto;

import java.util.Date;
import java.util.List;

/**
 * Body sent to and returned by the device calls of HoplaWebService. Null fields are left out of
 * the JSON that Moshi writes, so a request carries only the fields that were set.
 */
public class DeviceDTO {

    private String uuid;

    private String token;

    private Boolean enabled;

    private Boolean timeSlotsEnabled;

    private List<String> lines;

    private List<TimeSlotDTO> timeSlots;

    /**
     * Read and written through DateAdapter.
     */
    private Date createdAt;

    private Date updatedAt;

    public DeviceDTO() {
    }

    public DeviceDTO(String token) {
        this.token = token;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public List<String> getLines() {
        return lines;
    }

    public List<TimeSlotDTO> getTimeSlots() {
        return timeSlots;
    }

    public Boolean getTimeSlotsEnabled() {
        return timeSlotsEnabled;
    }

    public String getToken() {
        return token;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public String getUuid() {
        return uuid;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
