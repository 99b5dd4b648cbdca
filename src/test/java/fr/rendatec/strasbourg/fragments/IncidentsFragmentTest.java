/*
 * Drives the traffic alerts screen through MainActivity, against the server StandIn points to by
 * default and, in the second test, against a local HttpServer whose answer changes between
 * refreshes. Alerts are stored with Realm, so a test seeds an incident before or between loads and
 * then checks that a load removed it. open clicks the menu item and waits until the first load has
 * finished before a test reads the list.
 */
package fr.rendatec.strasbourg.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sun.net.httpserver.HttpServer;

import fr.rendatec.strasbourg.MainActivity;
import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.StandIn;
import fr.rendatec.strasbourg.entities.Incident;

import io.realm.Realm;
import io.realm.RealmList;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IncidentsFragmentTest {

    @Test
    public void listsTheAlertsOpensTheTweetDropsAlertsNoLongerSentAndReachesTheAlertSettings() {
        // Seeded before the activity starts, so the first load must remove it.
        storeIncident("stale-1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        IncidentsFragment fragment = open(activity);
        RecyclerView list = fragment.requireView().findViewById(R.id.list);

        assertNull(stored("stale-1"));
        // Four alerts from the default server, so the empty-state text is hidden.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(View.GONE, fragment.requireView().findViewById(R.id.no_alerts).getVisibility());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Trams A et D : retour à la normale.", ((TextView) first.findViewById(R.id.incidentText)).getText().toString());
        // The expected time is converted to the system zone, so the assertion holds in any time
        // zone the tests run in.
        assertEquals(localTime("2026-12-16T08:40:00+01:00"), ((TextView) first.findViewById(R.id.incidentDate)).getText().toString());
        // The first alert names two lines, each shown as its own child view.
        assertEquals(2, ((LinearLayout) first.findViewById(R.id.incidentLines)).getChildCount());

        // A tap asks first, then opens the posted message.
        first.performClick();
        StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent tweet = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        assertEquals("https://twitter.com/CTS_Infostrafic/status/1738000000000000002", tweet.getDataString());

        // A swipe refresh drops what the server no longer sends.
        storeIncident("stale-2");
        fragment.onRefresh();
        StandIn.await(() -> stored("stale-2") == null);
        assertNotNull(stored("a1"));

        // The alert settings item opens them.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_refresh));
        StandIn.await(() -> current(activity) instanceof IncidentPreferencesFragment);
    }

    @Test
    public void sortsNewestFirstShowsNoAlertsWhenEmptyAndOffersARetryWhenDown() throws Exception {
        // Held in an AtomicReference because the server's handler thread reads it while the test
        // thread changes it between refreshes; "new" is listed second but must be shown first.
        AtomicReference<String> alerts = new AtomicReference<>("["
                + "{\"id\":\"old\",\"ref\":\"1\",\"text\":\"old\",\"postedAt\":\"2026-12-16T07:00:00+01:00\",\"lines\":[]},"
                + "{\"id\":\"new\",\"ref\":\"2\",\"text\":\"new\",\"postedAt\":\"2026-12-16T09:00:00+01:00\",\"lines\":[\"C\"]}]");
        // Port 0 asks for any free port, read back for the base URL below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/alerts", exchange -> {
            byte[] body = alerts.get().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        StandIn.pointAt("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            IncidentsFragment fragment = open(activity);
            RecyclerView list = fragment.requireView().findViewById(R.id.list);
            SwipeRefreshLayout swipe = fragment.requireView().findViewById(R.id.swiperefresh);
            // Two items, the later posted one first.
            assertEquals(2, list.getAdapter().getItemCount());
            assertEquals("new", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.incidentText)).getText().toString());

            // An empty answer empties the list and shows the empty-state text.
            alerts.set("[]");
            fragment.onRefresh();
            StandIn.await(() -> list.getAdapter().getItemCount() == 0);
            assertEquals(View.VISIBLE, fragment.requireView().findViewById(R.id.no_alerts).getVisibility());

            // With the server stopped the refresh fails: the spinner stops and a snackbar shows
            // the error with a retry action.
            server.stop(0);
            fragment.onRefresh();
            StandIn.await(() -> !swipe.isRefreshing() && activity.findViewById(com.google.android.material.R.id.snackbar_action) != null);
            TextView message = activity.findViewById(com.google.android.material.R.id.snackbar_text);
            assertEquals("Impossible de récupérer les alertes trafic", message.getText().toString());
            activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
            // The retry starts a new refresh at once, and it ends once the failed attempt returns.
            assertTrue(swipe.isRefreshing());
            StandIn.await(() -> !swipe.isRefreshing());
        } finally {
            // Points the app back at the default server so later tests do not reach the stopped
            // one.
            server.stop(0);
            StandIn.pointAt(StandIn.start().baseUrl());
        }
    }

    private static IncidentsFragment open(MainActivity activity) {
        assertTrue(shadowOf(activity).clickMenuItem(R.id.nav_incidents));
        // Waits for the spinner to stop too, so the list holds the first load's result when the
        // test reads it.
        StandIn.await(() -> current(activity) instanceof IncidentsFragment && current(activity).isResumed()
                && !((SwipeRefreshLayout) current(activity).requireView().findViewById(R.id.swiperefresh)).isRefreshing());
        return (IncidentsFragment) current(activity);
    }

    private static void storeIncident(String id) {
        // copyToRealmOrUpdate inserts the incident or replaces one stored with the same
        // identifier.
        Realm.getDefaultInstance().executeTransaction(realm -> {
            Incident incident = new Incident();
            incident.assignIdentifier(id);
            incident.setResolvedAt(new Date());
            // Expiry at the epoch start, so the incident is already expired.
            incident.setExpiresAt(new Date(0));
            incident.assignLines(new RealmList<>());
            realm.copyToRealmOrUpdate(incident);
        });
    }

    private static Incident stored(String id) {
        // Null once the incident has been removed from the store.
        return Realm.getDefaultInstance().where(Incident.class).equalTo("identifier", id).findFirst();
    }

    private static String localTime(String iso) {
        // The time as the list formats it, in 24-hour HH:mm in the system zone.
        return OffsetDateTime.parse(iso).atZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("HH:mm"));
    }

    private static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }
}
