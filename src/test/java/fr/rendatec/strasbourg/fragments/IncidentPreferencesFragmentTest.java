/*
 * Drives the incident notification settings through MainActivity and checks that the switch, the
 * line grid and the time slot list change the Device loaded through DeviceRepository. The awaits
 * poll that same Device object, so they rely on the repository updating it in place when a sync
 * answer arrives.
 */
package fr.rendatec.strasbourg.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import fr.rendatec.strasbourg.MainActivity;
import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.StandIn;
import fr.rendatec.strasbourg.entities.Device;
import fr.rendatec.strasbourg.model.EmptyState;
import fr.rendatec.strasbourg.util.DeviceRepository;
import fr.rendatec.strasbourg.util.DeviceRepositoryTest;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IncidentPreferencesFragmentTest {

    @Test
    public void switchLinesAndTimeSlotsGoThroughTheDeviceApi() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Posting an EmptyState leads the activity to the notification settings screen, which is
        // awaited until resumed.
        EventBus.getDefault().post(new EmptyState());
        StandIn.await(() -> current(activity) instanceof IncidentPreferencesFragment && current(activity).isResumed());
        Device device = DeviceRepository.loadOrCreateDevice();

        // The switch sends the new state; the synced answer drives the switch and the line grid.
        SwitchCompat enable = activity.findViewById(R.id.notification_switch);
        RecyclerView lines = activity.findViewById(R.id.notification_lines);
        // Whatever the starting state, one click must flip it; if that turned notifications off, a
        // second click turns them back on so the line grid is shown.
        boolean enabled = device.getEnabled();
        enable.performClick();
        StandIn.await(() -> device.getEnabled() != enabled);
        assertEquals(!enabled, enable.isChecked());
        if (enabled) {
            enable.performClick();
            StandIn.await(() -> device.getEnabled());
        }
        StandIn.await(() -> lines.getVisibility() == View.VISIBLE && lines.findViewHolderForAdapterPosition(0) != null);

        // Lines are ordered by route order: the first is A. Each tap adds or removes it.
        boolean hadA = device.hasLine("A");
        lines.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.routeIcon).performClick();
        StandIn.await(() -> device.hasLine("A") != hadA);

        // Two slots, then "edit time slot" lists them; deleting the first sends the second alone.
        DeviceRepository.syncDevice(DeviceRepositoryTest.dto("{\"uuid\":\"" + device.getUuid() + "\",\"enabled\":true,"
                + "\"timeSlots\":[{\"monday\":true,\"startHour\":7,\"endHour\":9},"
                + "{\"saturday\":true,\"sunday\":true,\"startHour\":10,\"endHour\":12}]}"));
        activity.findViewById(R.id.edit_time_slot).performClick();
        StandIn.await(() -> current(activity) instanceof TimeSlotsFragment && current(activity).isResumed());
        RecyclerView slots = current(activity).requireView().findViewById(R.id.list);
        StandIn.await(() -> slots.getChildCount() == 2);
        assertEquals("De 7 h à 8 h", text(slots, 0, R.id.notification_time));

        slots.getChildAt(0).findViewById(R.id.selectorDelete).performClick();
        // Waits for both the device and the list to drop to one slot; the remaining one is the
        // weekend slot, so Sunday is enabled.
        StandIn.await(() -> device.getTimeSlots().size() == 1 && slots.getChildCount() == 1);
        assertEquals("De 10 h à 11 h", text(slots, 0, R.id.notification_time));
        assertTrue(device.getTimeSlots().get(0).isDayEnabled(java.util.Calendar.SUNDAY));
    }

    private static String text(RecyclerView list, int row, int id) {
        // Text of the view with that id in the given visible row of the list.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }
}
