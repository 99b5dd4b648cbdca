/*
 * Realm-persisted notification settings of a device, keyed by uuid: a token, the enabled and
 * time-slot flags, timestamps, the followed lines and the time slots. DeviceRepository builds and
 * saves it, and fills null flags with false before each write.
 */
package fr.rendatec.strasbourg.entities;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class Device extends RealmObject {

    /**
     * Realm primary key; DeviceRepository fills it with a random UUID string when no device is
     * stored yet.
     */
    @PrimaryKey
    private String uuid;

    private String token;
    private Boolean enabled;
    private Date createdAt;
    private Date updatedAt;
    private Boolean timeSlotsEnabled;

    private RealmList<Line> lines;
    private RealmList<TimeSlot> timeSlots;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public RealmList<TimeSlot> getTimeSlots() {
        return timeSlots;
    }

    public void setTimeSlots(RealmList<TimeSlot> timeSlots) {
        this.timeSlots = timeSlots;
    }

    public Boolean getTimeSlotsEnabled() {
        return timeSlotsEnabled;
    }

    public void setTimeSlotsEnabled(Boolean timeSlotsEnabled) {
        this.timeSlotsEnabled = timeSlotsEnabled;
    }

    public RealmList<Line> getLines() {
        return lines;
    }

    public void setLines(RealmList<Line> lines) {
        this.lines = lines;
    }

    /**
     * Scans the lines in order and returns true on the first whose name equals lineName exactly,
     * so the match is case-sensitive. A null list or a null lineName gives false, and a Line with
     * a null name never matches. For lines [A, B], hasLine("B") is true and hasLine("b") is false.
     */
    public boolean hasLine(String lineName) {
        if (lines != null && lineName != null) {
            for (Line line : lines) {
                if (lineName.equals(line.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void assignLines(RealmList<Line> value) {
        setLines(value);
    }

    public void assignUuid(String value) {
        setUuid(value);
    }

    public void assignTimeSlots(RealmList<TimeSlot> value) {
        setTimeSlots(value);
    }
}
