/*
 * Opens ResultsFragment the way MainActivity does, by posting a NamedToggle with a stop code and a
 * global flag on EventBus. Every ScheduleStatusEvent status is recorded in statuses through the
 * test's own subscription. open() waits until the fragment is resumed and at least two statuses
 * have arrived, the last of them not SERVICE_UPDATING. After an OK, it also waits for the list to
 * fill. The tests then read the title, connection views, list rows and error panels. assertPanels
 * fixes which of three error panels is visible and whether the list shows.
 */
package fr.rendatec.strasbourg.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fr.rendatec.strasbourg.MainActivity;
import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.StandIn;
import fr.rendatec.strasbourg.model.NamedToggle;
import fr.rendatec.strasbourg.model.TimeOfDay;
import fr.rendatec.strasbourg.services.ScheduleStatusEvent;
import fr.rendatec.strasbourg.services.ServiceStatus;
import fr.rendatec.strasbourg.util.BookmarkUtils;
import fr.rendatec.strasbourg.views.CircleTextDrawable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The next departures of a stop, opened as MainActivity opens it from the journey screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultsFragmentTest {

    /**
     * WAITING matches "4 min", "< 1 min" or "1 h 05"; CLOCK matches "6h05" or "14h30".
     */
    private static final String WAITING = "\\d+ min|< 1 min|\\d+ h \\d\\d";
    private static final String CLOCK = "\\d+h\\d\\d";

    private MainActivity activity;
    /**
     * Holds the statuses posted on the bus in arrival order; open() clears it, so it holds only
     * those of the stop being opened.
     */
    private final List<ServiceStatus> statuses = new ArrayList<>();

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Registering lets onEvent receive the statuses that open() and the refresh check wait on.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(ScheduleStatusEvent event) {
        statuses.add(event.getStatus());
    }

    @Test
    public void showsTheStopAndItsDeparturesAndServesItsMenuAndButtons() {
        View root = open("102A", false);
        assertEquals("Place du Marché", text(root, R.id.title));
        // The stop shows five connection views.
        assertEquals(5, ((LinearLayout) root.findViewById(R.id.ui_connections)).getChildCount());
        // assertRows returns the row count; this stop has three departures.
        assertEquals(3, assertRows(root, WAITING));

        // Swipe refresh asks the server again.
        statuses.clear();
        ((ResultsFragment) current()).onRefresh();
        SwipeRefreshLayout swipe = root.findViewById(R.id.ui_swipeRefreshLayout);
        // onRefresh turns the spinner on at once; it goes off only when the new OK status arrives.
        assertTrue(swipe.isRefreshing());
        StandIn.await(() -> statuses.contains(ServiceStatus.SERVICE_OK));
        assertFalse(swipe.isRefreshing());

        // The key is built the same way for both calls. The first menu click adds a bookmark, so
        // its id is positive; the second removes it, so the lookup gives -1.
        String key = BookmarkUtils.buildStopKey("102A", false);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_stop_bookmark));
        assertTrue(BookmarkUtils.findBookmarkId(activity, key) > 0);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_stop_bookmark));
        assertEquals(-1, BookmarkUtils.findBookmarkId(activity, key));

        // The stop-code item opens TimetableDialogFragment under the tag "timetableDialog".
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_stop_code));
        StandIn.await(() -> activity.getSupportFragmentManager().findFragmentByTag("timetableDialog") instanceof TimetableDialogFragment);

        // The fullscreen button replaces the results with HoplaMapFragment.
        root.findViewById(R.id.ui_bt_fullscreen).performClick();
        StandIn.await(() -> current() instanceof HoplaMapFragment);
    }

    @Test
    public void showsClockTimesForAChosenTimeOrWhenThePreferenceSaysSo() {
        // With a sticky time posted before opening, the header switches to the departure label and
        // ui_maj_lbl shows the time zero-padded as "06:05". The rows then show clock times.
        EventBus.getDefault().postSticky(new TimeOfDay(6, 5));
        View root = open("102", true);
        assertEquals(activity.getString(R.string.result_table_header_time_departure), text(root, R.id.ui_header_time));
        assertEquals("06:05", text(root, R.id.ui_maj_lbl));
        assertRows(root, CLOCK);

        // The sticky time is removed so the second open reaches clock times only through the
        // "time-of-day" preference. commit() writes it before open() runs.
        EventBus.getDefault().removeStickyEvent(TimeOfDay.class);
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("date-format", "time-of-day").commit();
        root = open("106A", false);
        assertEquals(activity.getString(R.string.result_table_header_time_now), text(root, R.id.ui_header_time));
        assertRows(root, CLOCK);
    }

    @Test
    public void theStopCode999AndTheStatusesDriveTheErrorPanelsAndTheList() {
        // Stop code 999 opens on the unknown-stop-code panel.
        View root = open("999", false);
        SwipeRefreshLayout swipe = root.findViewById(R.id.ui_swipeRefreshLayout);
        assertPanels(root, R.id.ui_resErrorStopCodeUnknown);

        // Retrying keeps the error panel under the spinner until the next status.
        post(ServiceStatus.SERVICE_UPDATING);
        // SERVICE_UPDATING only turns the spinner on and leaves the current panel in place.
        assertTrue(swipe.isRefreshing());
        assertPanels(root, R.id.ui_resErrorStopCodeUnknown);
        post(ServiceStatus.SERVICE_NETWORK_ERROR);
        assertFalse(swipe.isRefreshing());
        // A network error stops the spinner and switches to the network panel, while a parsing
        // error switches to the server panel.
        assertPanels(root, R.id.ui_resErrorNetwork);
        post(ServiceStatus.SERVICE_PARSING_ERROR);
        assertPanels(root, R.id.ui_resErrorServer);
        post(ServiceStatus.SERVICE_UPDATING);
        assertPanels(root, R.id.ui_resErrorServer);
        // No results hides every panel and shows the list together with its header.
        post(ServiceStatus.SERVICE_NO_RESULTS);
        assertPanels(root, 0);
        assertEquals(View.VISIBLE, root.findViewById(R.id.ui_result_header).getVisibility());
    }

    @Test
    public void aStopCodeThatNoStopHasShowsTheStationErrorAndAsksNothing() {
        // open() is not used here, because it waits for two statuses and none come for 200A.
        statuses.clear();
        EventBus.getDefault().post(new NamedToggle("200A", false));
        StandIn.await(() -> current() instanceof ResultsFragment && current().isResumed());
        View root = current().requireView();
        // The server panel is reused with the no-map text; the empty status list shows that no
        // schedule update was posted.
        assertPanels(root, R.id.ui_resErrorServer);
        assertEquals(activity.getString(R.string.fragment_map_error_nomap), text(root, R.id.ui_resErrorServer));
        assertTrue(statuses.isEmpty());
    }

    private View open(String stopCode, boolean global) {
        statuses.clear();
        EventBus.getDefault().post(new NamedToggle(stopCode, global));
        // More than one status means at least SERVICE_UPDATING and then a final status have
        // arrived.
        StandIn.await(() -> current() instanceof ResultsFragment && current().isResumed()
                && statuses.size() > 1 && statuses.get(statuses.size() - 1) != ServiceStatus.SERVICE_UPDATING);
        View root = current().requireView();
        // Rows are awaited only after an OK; after any other final status the list may stay empty
        // and the wait would never end.
        if (statuses.contains(ServiceStatus.SERVICE_OK)) {
            ListView rows = root.findViewById(R.id.ui_lv_results);
            StandIn.await(() -> rows.getCount() > 0);
        }
        return root;
    }

    /** Each shown row has a route icon, a destination and a time in the given form. */
    private static int assertRows(View root, String time) {
        ListView rows = root.findViewById(R.id.ui_lv_results);
        assertEquals(View.VISIBLE, rows.getVisibility());
        for (int i = 0; i < rows.getCount(); i++) {
            // Passing a null convertView builds each row fresh, including rows that are not on
            // screen.
            View row = rows.getAdapter().getView(i, null, rows);
            assertTrue(((ImageView) row.findViewById(R.id.listitem_schedule_shortname)).getDrawable() instanceof CircleTextDrawable);
            assertFalse(text(row, R.id.listitem_schedule_destination).isEmpty());
            assertTrue(text(row, R.id.listitem_schedule_time), text(row, R.id.listitem_schedule_time).matches(time));
        }
        return rows.getCount();
    }

    private void post(ServiceStatus status) {
        // The events carry stop code 999, the stop opened in the test that calls this.
        EventBus.getDefault().post(new ScheduleStatusEvent(status, "999"));
    }

    /** Only the panel shown is visible; the list stays hidden under an error panel. */
    private static void assertPanels(View root, int shown) {
        // A shown value of 0 means no panel: the list is VISIBLE. Otherwise the list is INVISIBLE,
        // and every panel except the shown one is GONE.
        assertEquals(shown == 0 ? View.VISIBLE : View.INVISIBLE, root.findViewById(R.id.ui_lv_results).getVisibility());
        for (int panel : new int[]{R.id.ui_resErrorNetwork, R.id.ui_resErrorServer, R.id.ui_resErrorStopCodeUnknown}) {
            assertEquals(panel == shown ? View.VISIBLE : View.GONE, root.findViewById(panel).getVisibility());
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }
}
