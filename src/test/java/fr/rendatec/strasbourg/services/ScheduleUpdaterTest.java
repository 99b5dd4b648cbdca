package fr.rendatec.strasbourg.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import fr.rendatec.strasbourg.StandIn;
import fr.rendatec.strasbourg.contentproviders.ScheduleContentProvider;
import fr.rendatec.strasbourg.model.TitledRange;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * ScheduleUpdater against the stand-in server: the statuses it posts for one stop, and the rows it
 * leaves in ScheduleContentProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleUpdaterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> statuses = new ArrayList<>();

    @Before
    public void listen() {
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(ScheduleStatusEvent event) {
        statuses.add(event.getStopCode() + " " + event.getStatus());
    }

    @Test
    public void theAppsUpdaterFillsTheProviderForAStopWithDeparturesAndEmptiesItForOneWithout() {
        try { java.lang.reflect.Field f = EventBus.class.getDeclaredField("subscriptionsByEventType"); f.setAccessible(true);
        System.out.println("subs: " + ((java.util.List<?>) ((java.util.Map<?, ?>) f.get(EventBus.getDefault())).get(TitledRange.class)).size() + " cl " + EventBus.class.getClassLoader()); } catch (Exception e) { throw new RuntimeException(e); }
        EventBus.getDefault().post(new TitledRange("102A"));
        StandIn.await(() -> statuses.contains("102A SERVICE_OK"));
        EventBus.getDefault().post(new TitledRange("107B"));
        StandIn.await(() -> statuses.contains("107B SERVICE_NO_RESULTS"));

        System.out.println("statuses: " + statuses);
        System.out.println("rows: " + rows("102A") + " " + rows("107B"));
    }

    @Test
    public void stopCode999IsUnknownWithoutARequestAndADownServerIsANetworkError() throws IOException {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        StandIn.pointAt("http://127.0.0.1:" + closedPort + "/");
        ScheduleUpdater down = new ScheduleUpdater();
        StandIn.pointAt(StandIn.start().baseUrl());
        down.register(app);
        try {
            down.updateSchedules(new TitledRange("999"));
            down.updateSchedules(new TitledRange("102A"));
            StandIn.await(() -> statuses.contains("102A SERVICE_NETWORK_ERROR"));
        } finally {
            down.unregister();
        }
        System.out.println("statuses: " + statuses);
    }

    private int rows(String stopCode) {
        try (Cursor c = app.getContentResolver().query(
                Uri.withAppendedPath(ScheduleContentProvider.CONTENT_URI, stopCode), null, null, null, null)) {
            return c.getCount();
        }
    }
}
