/*
 * Records each ScheduleStatusEvent as a "stop status" string and drives ScheduleUpdater in two
 * ways. One is the updater the app registers, reached by posting TitledRange on EventBus. The
 * other is updaters built here and called directly with updateSchedules. Each updater built here
 * is constructed while the base URL points elsewhere, and the URL is restored right after, before
 * register. Rows left behind are counted through a ScheduleContentProvider query.
 */
package fr.rendatec.strasbourg.services;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import fr.rendatec.strasbourg.StandIn;
import fr.rendatec.strasbourg.contentproviders.ScheduleContentProvider;
import fr.rendatec.strasbourg.model.TitledRange;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * ScheduleUpdater against the stand-in server: the statuses it posts for a stop, and the rows it
 * leaves in ScheduleContentProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleUpdaterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Entries look like "102A SERVICE_OK": the stop code, a space, then the status's enum name.
     */
    private final List<String> statuses = new ArrayList<>();

    @Before
    public void listen() {
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(ScheduleStatusEvent event) {
        statuses.add(event.getStopCode() + " " + event.getStatus());
    }

    @Test
    public void theAppsUpdaterFillsTheProviderForAStopWithDeparturesAndEmptiesItForOneWithout() {
        // Posting TitledRange reaches the updater the app already registered; each stop gives two
        // statuses, so the waits count 2 and then 4.
        EventBus.getDefault().post(new TitledRange("102A"));
        StandIn.await(() -> statuses.size() == 2);
        EventBus.getDefault().post(new TitledRange("107B"));
        StandIn.await(() -> statuses.size() == 4);

        assertEquals(Arrays.asList("102A SERVICE_UPDATING", "102A SERVICE_OK",
                "107B SERVICE_UPDATING", "107B SERVICE_NO_RESULTS"), statuses);
        // 102A leaves three rows, while 107B leaves none because it has no departures.
        assertEquals(3, rows("102A"));
        assertEquals(0, rows("107B"));
    }

    @Test
    public void stopCode999IsUnknownWithoutARequestAndADownServerIsANetworkError() throws IOException {
        int closedPort;
        // A port that was free and is closed again, so requests to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        StandIn.pointAt("http://127.0.0.1:" + closedPort + "/");
        // This updater is built while the base URL points at the closed port.
        ScheduleUpdater down = new ScheduleUpdater();
        StandIn.pointAt(StandIn.start().baseUrl());
        down.register(app);
        try {
            // A request to the closed port would end in a network error for 999 as well.
            down.updateSchedules(new TitledRange("999"));
            // 999 ends as SERVICE_STOP_CODE_UNKNOWN, while 102A makes a request and ends as
            // SERVICE_NETWORK_ERROR.
            down.updateSchedules(new TitledRange("102A"));
            StandIn.await(() -> statuses.size() == 4);
        } finally {
            // Unregistering in finally detaches the updater even when the wait fails.
            down.unregister();
        }
        assertEquals(Arrays.asList("999 SERVICE_UPDATING", "999 SERVICE_STOP_CODE_UNKNOWN",
                "102A SERVICE_UPDATING", "102A SERVICE_NETWORK_ERROR"), statuses);
    }

    @Test
    public void aResponseArrivingAfterUnregisterIsDropped() throws IOException {
        AtomicLong answeredAt = new AtomicLong();
        // A local server on a free loopback port answers "{}" to every path and records when it
        // answered.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // The time is taken after the exchange closes, so the half-second wait starts once the
            // body is sent.
            answeredAt.set(System.currentTimeMillis());
        });
        server.start();
        StandIn.pointAt("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        ScheduleUpdater updater = new ScheduleUpdater();
        StandIn.pointAt(StandIn.start().baseUrl());
        updater.register(app);
        try {
            updater.updateSchedules(new TitledRange("102A"));
            // Unregistering right after the request, before the answer, is the case under test.
            updater.unregister();
            // Half a second of the main looper after the answer, for its callback to run.
            StandIn.await(() -> answeredAt.get() > 0 && System.currentTimeMillis() - answeredAt.get() > 500);
        } finally {
            server.stop(0);
        }
        // Only the first status remains; the late answer posts nothing.
        assertEquals(List.of("102A SERVICE_UPDATING"), statuses);
    }

    private int rows(String stopCode) {
        // Each stop's rows live under CONTENT_URI with the stop code appended; the cursor is
        // closed by the try block.
        try (Cursor c = app.getContentResolver().query(
                Uri.withAppendedPath(ScheduleContentProvider.CONTENT_URI, stopCode), null, null, null, null)) {
            return c.getCount();
        }
    }
}
