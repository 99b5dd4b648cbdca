/*
 * Checks DeviceRepository against the Realm store. loadOrCreateDevice keeps a single device,
 * syncDevice copies a device DTO onto the stored device with the same uuid and notifies that
 * device's listeners, and a DTO without a uuid is refused without a write. DTOs are parsed from
 * JSON the way the API answers them. The tests share the default Realm instance, so device counts
 * are compared with the count taken before each step rather than with fixed numbers.
 */
package fr.rendatec.strasbourg.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.squareup.moshi.Moshi;

import fr.rendatec.strasbourg.entities.Device;
import fr.rendatec.strasbourg.entities.TimeSlot;
import fr.rendatec.strasbourg.rest.adapter.DateAdapter;
import fr.rendatec.strasbourg.rest.dto.DeviceDTO;

import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceRepositoryTest {

    /** A device as the device API answers it, read with the app's own converter. */
    public static DeviceDTO dto(String json) throws IOException {
        // DateAdapter is registered so that the createdAt string is read as a Date.
        return new Moshi.Builder().add(new DateAdapter()).build().adapter(DeviceDTO.class).fromJson(json);
    }

    private static int storedDevices() {
        // Counts every stored Device, whatever its uuid, through the default Realm instance.
        return Realm.getDefaultInstance().where(Device.class).findAll().size();
    }

    @Test
    public void loadOrCreateDeviceCreatesOneDeviceAndReturnsTheSameOneNextTime() {
        int before = storedDevices();
        Device first = DeviceRepository.loadOrCreateDevice();
        Device second = DeviceRepository.loadOrCreateDevice();

        assertNotNull(first.getUuid());
        assertEquals(first.getUuid(), second.getUuid());
        // With max(before, 1), an existing device means no device is added, and an empty store
        // means exactly one is created.
        assertEquals(Math.max(before, 1), storedDevices());
        // A new device starts with both flags off, never null.
        assertNotNull(second.getEnabled());
        assertNotNull(second.getTimeSlotsEnabled());
    }

    @Test
    public void syncDeviceUpdatesTheStoredDeviceAndFiresItsListener() throws IOException {
        Device device = DeviceRepository.loadOrCreateDevice();
        List<Device> changes = new ArrayList<>();
        // Records each object passed to the listener, so the test can check that the last call
        // carried this very device.
        RealmChangeListener<Device> listener = changes::add;
        device.addChangeListener(listener);
        int before = storedDevices();

        // The uuid is the stored device's, so the sync updates that device in place. The one slot
        // sets two days true and one false, and leaves the other days out.
        DeviceRepository.syncDevice(dto("{\"uuid\":\"" + device.getUuid() + "\",\"token\":\"t1\",\"enabled\":true,"
                + "\"timeSlotsEnabled\":true,\"lines\":[\"A\",\"10\"],\"createdAt\":\"2026-12-16T07:12:00+01:00\","
                + "\"timeSlots\":[{\"tuesday\":true,\"sunday\":true,\"monday\":false,\"startHour\":7,\"endHour\":9}]}"));

        Device stored = DeviceRepository.loadOrCreateDevice();
        // Same count as before: syncing by an existing uuid adds no device.
        assertEquals(before, storedDevices());
        assertEquals(device.getUuid(), stored.getUuid());
        // Reading through the old reference shows that the update landed on the same managed
        // object.
        assertEquals("t1", device.getToken());
        assertTrue(device.getEnabled());
        assertTrue(device.getTimeSlotsEnabled());
        assertTrue(device.hasLine("A") && device.hasLine("10") && !device.hasLine("B"));
        assertNotNull(device.getCreatedAt());
        assertEquals(1, device.getTimeSlots().size());
        TimeSlot slot = device.getTimeSlots().get(0);
        // Each day of the DTO lands on its Calendar constant.
        assertTrue(slot.isDayEnabled(Calendar.TUESDAY));
        assertTrue(slot.isDayEnabled(Calendar.SUNDAY));
        assertFalse(slot.isDayEnabled(Calendar.MONDAY));
        // A day left out of the DTO stays null, which is distinct from false.
        assertNull(slot.isDayEnabled(Calendar.WEDNESDAY));
        // 0 is not a Calendar day constant, since SUNDAY is 1, and the slot answers false for it.
        assertFalse(slot.isDayEnabled(0));
        assertEquals(7, (int) slot.getStartHour());
        assertEquals(9, (int) slot.getEndHour());
        assertSame(device, changes.get(changes.size() - 1));

        // Missing flags become false, and missing lines and slots empty the stored ones.
        int calls = changes.size();
        // A DTO that carries only the uuid.
        DeviceRepository.syncDevice(dto("{\"uuid\":\"" + device.getUuid() + "\"}"));
        assertFalse(device.getEnabled());
        assertFalse(device.getTimeSlotsEnabled());
        assertFalse(device.hasLine("A"));
        assertTrue(device.getTimeSlots().isEmpty());
        // Only checks that at least one more notification came, not how many.
        assertTrue(changes.size() > calls);
        device.removeChangeListener(listener);
    }

    @Test
    public void syncDeviceRejectsADeviceWithoutUuid() throws IOException {
        DeviceDTO noUuid = dto("{\"token\":\"t2\",\"enabled\":true}");
        int before = storedDevices();
        assertThrows(IllegalArgumentException.class, () -> DeviceRepository.syncDevice(noUuid));
        assertThrows(IllegalArgumentException.class, () -> DeviceRepository.syncDevice(null));
        // Neither rejected call left a device behind.
        assertEquals(before, storedDevices());
    }
}
