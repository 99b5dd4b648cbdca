/*
 * Creates HoplaFirebaseMessagingService with Robolectric and calls its two callbacks directly. A
 * data message must become a single notification on the HOPLA_ALERTS channel, and tapping it must
 * open MainActivity on IncidentsFragment. A new token must end up on the Device from
 * DeviceRepository, followed by a BlankItem on EventBus.
 */
package fr.rendatec.strasbourg.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;

import fr.rendatec.strasbourg.MainActivity;
import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.StandIn;
import fr.rendatec.strasbourg.entities.Device;
import fr.rendatec.strasbourg.fragments.IncidentsFragment;
import fr.rendatec.strasbourg.model.BlankItem;
import fr.rendatec.strasbourg.util.DeviceRepository;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HoplaFirebaseMessagingServiceTest {

    @Test
    public void aDataMessageBecomesANotificationThatOpensTheAlerts() {
        HoplaFirebaseMessagingService service = Robolectric.buildService(HoplaFirebaseMessagingService.class).create().get();
        Bundle data = new Bundle();
        data.putString("title", "Tram A");
        data.putString("text", "Trafic perturbé");
        // The message carries only the data keys title and text.
        service.onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("HOPLA_ALERTS", notification.getChannelId());
        assertEquals("Tram A", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Trafic perturbé", notification.extras.getString(Notification.EXTRA_TEXT));

        // The last saved intent is taken, so the check holds whether the PendingIntent carries one
        // intent or a stack.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        Intent open = intents[intents.length - 1];
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("openIncidents", false));
        // Building the activity from that intent shows that the openIncidents extra leads to
        // IncidentsFragment.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        StandIn.await(() -> current(activity) instanceof IncidentsFragment);
    }

    @Test
    public void aNewTokenIsRegisteredSyncedAndAnnounced() {
        Refreshes listener = new Refreshes();
        EventBus.getDefault().register(listener);
        try {
            // The device is loaded before the token arrives, and the wait reads the token from
            // this same object.
            Device device = DeviceRepository.loadOrCreateDevice();
            // nanoTime makes the token differ from any value stored by an earlier run.
            String token = "token-" + System.nanoTime();
            Robolectric.buildService(HoplaFirebaseMessagingService.class).create().get().onNewToken(token);
            StandIn.await(() -> token.equals(device.getToken()) && listener.seen);
        } finally {
            // Unregistering in finally keeps the listener from outliving the test, even when the
            // wait fails.
            EventBus.getDefault().unregister(listener);
        }
    }

    /** Sees the BlankItem that tells the alert settings to reload the device. */
    public static class Refreshes {
        /**
         * volatile because onEvent sets it on the posting thread while the await condition reads
         * it.
         */
        volatile boolean seen;

        @Subscribe
        public void onEvent(BlankItem item) {
            seen = true;
        }
    }

    private static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }
}
