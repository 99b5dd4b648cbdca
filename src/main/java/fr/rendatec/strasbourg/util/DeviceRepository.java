/*
 * Stores Device records in the default Realm. loadOrCreateDevice returns the first stored Device,
 * or a new one with a random UUID. syncDevice turns a DeviceDTO into an unmanaged Device and
 * stores it. Both paths go through saveDevice, which fills null flags and upserts by uuid inside
 * one transaction.
 */
package fr.rendatec.strasbourg.util;

import fr.rendatec.strasbourg.entities.Device;
import fr.rendatec.strasbourg.entities.Line;
import fr.rendatec.strasbourg.entities.TimeSlot;
import fr.rendatec.strasbourg.rest.dto.DeviceDTO;
import fr.rendatec.strasbourg.rest.dto.TimeSlotDTO;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.UUID;

public final class DeviceRepository {

    /**
     * Builds an unmanaged Device from the DTO and throws IllegalArgumentException for a null DTO
     * or uuid. Lines and time slots are assigned only when the DTO's lists are non-empty, so an
     * empty list leaves the entity field null. Each line name becomes a Line, and each slot
     * becomes a TimeSlot built from its seven day flags and its hours.
     */
    private static Device toDevice(DeviceDTO device) {
        if (device == null || device.getUuid() == null) {
            throw new IllegalArgumentException("Device uuid cannot be null");
        }
        Device deviceEntity = new Device();
        deviceEntity.assignUuid(device.getUuid());
        deviceEntity.setToken(device.getToken());
        deviceEntity.setEnabled(device.getEnabled());
        deviceEntity.setTimeSlotsEnabled(device.getTimeSlotsEnabled());
        deviceEntity.setUpdatedAt(device.getUpdatedAt());
        deviceEntity.setCreatedAt(device.getCreatedAt());
        if (device.getLines() != null && !device.getLines().isEmpty()) {
            RealmList<Line> lines = new RealmList<Line>();
            for (String line : device.getLines()) {
                lines.add(new Line(line));
            }
            deviceEntity.assignLines(lines);
        }
        if (device.getTimeSlots() != null && !device.getTimeSlots().isEmpty()) {
            RealmList<TimeSlot> timeSlots = new RealmList<TimeSlot>();
            for (TimeSlotDTO slot : device.getTimeSlots()) {
                timeSlots.add(new TimeSlot(
                        slot.getMonday(), slot.getTuesday(), slot.getWednesday(), slot.getThursday(),
                        slot.getFriday(), slot.getSaturday(), slot.getSunday(), slot.getStartHour(),
                        slot.getEndHour()
                ));
            }
            deviceEntity.assignTimeSlots(timeSlots);
        }
        return deviceEntity;
    }

    /**
     * Charge le premier appareil enregistré ou en crée un nouveau.
     *
     * @return L'appareil enregistré ou nouveau.
     */
    public static Device loadOrCreateDevice() {
        // Takes the first stored Device; when none exists, a new one gets a random UUID and both
        // flags set to false.
        Device localDevice = Realm.getDefaultInstance().where(Device.class).findFirst();

        if (localDevice == null) {
            String token = UUID.randomUUID().toString();

            localDevice = new Device();
            localDevice.assignUuid(token);
            localDevice.setEnabled(false);
            localDevice.setTimeSlotsEnabled(false);
        }

        localDevice = saveDevice(localDevice);

        return localDevice;
    }

    public static Device saveDevice(Device device) {
        final Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        try {
            // These defaults run inside the transaction because a managed Device, such as one from
            // findFirst, can only be changed while a transaction is open.
            if (device.getEnabled() == null) {
                device.setEnabled(false);
            }
            if (device.getTimeSlotsEnabled() == null) {
                device.setTimeSlotsEnabled(false);
            }
            // Inserts, or replaces, the stored Device with the same uuid and returns the managed
            // copy in place of the argument.
            device = realm.copyToRealmOrUpdate(device);
        } catch (RuntimeException e) {
            // A failed write is cancelled, so that the next one can begin.
            realm.cancelTransaction();
            realm.close();
            throw e;
        }
        realm.commitTransaction();
        realm.close();
        return device;
    }

    public static void syncDevice(DeviceDTO deviceDTO) {
        saveDevice(DeviceRepository.toDevice(deviceDTO));
    }
}
