/*
 * Runs MainActivity under Robolectric with JourneyFragment as the first screen, and drives each of
 * its rows by clicks. filter() clicks a row and checks which list fragment opens in the left
 * panel. It then types into that row's filter input and waits for the expected row count. pick()
 * chooses the first entry, then checks that the panel closed and that the search button still fits
 * on screen. The activity, the fragment and its root view are captured once per test and shared by
 * every helper. Each UI step is followed by settle(), so posted work and panel animations finish
 * before anything is asserted.
 */
package fr.rendatec.strasbourg.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fr.rendatec.strasbourg.MainActivity;
import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.StandIn;
import fr.rendatec.strasbourg.model.TimeOfDay;
import fr.rendatec.strasbourg.views.CircleTextDrawable;
import fr.rendatec.strasbourg.views.TitledListView;

import java.time.Duration;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The journey screen: each row opens its list in the left panel, the inputs filter it, a
 * choice fills the row and closes the panel, and the search button opens the chosen stop.
 */
@RunWith(RobolectricTestRunner.class)
public class JourneyFragmentTest {

    private MainActivity activity;
    private JourneyFragment journey;
    private View root;

    @Before
    public void openJourney() {
        // setup() takes the activity through create, start and resume. The cast on the next line
        // therefore relies on JourneyFragment already sitting in fragmentContainer as the opening
        // screen.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        journey = (JourneyFragment) current();
        root = journey.requireView();
        // Lets the work queued while the screen was built run before the first click.
        settle();
    }

    /**
     * The qualifier gives a phone-sized screen, so assertWithinScreenWidth checks against that
     * width.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void choosesALineATripAStopAndATimeThenOpensTheResultsOfThatStop() {
        // All 8 lines load first; "Campus" leaves 2, and the first of them is Tram A toward Campus
        // Sud, with its icon drawn as a CircleTextDrawable.
        pick(filter(R.id.transports_button, TransportsFragment.class, 8, R.id.journey_line_filter, "Campus", 2));
        assertEquals("Tram A", text(R.id.journey_line_title));
        assertEquals("Les Tilleuls - Campus Sud", text(R.id.journey_line_subtitle));
        assertTrue(((ImageView) root.findViewById(R.id.journey_line_icon)).getDrawable() instanceof CircleTextDrawable);

        // The trip list opens from back_route_button; its 2 trips narrow to 1 with "Tilleuls".
        pick(filter(R.id.back_route_button, TripListFragment.class, 2, R.id.journey_trip_filter, "Tilleuls", 1));
        assertEquals("Les Tilleuls", text(R.id.journey_trip_headsign));

        ListView stops = filter(R.id.summary_button, StopsFragment.class, 6, R.id.journey_stop_filter, "Marché", 1);
        // Search stays disabled while no stop is chosen, so this is checked with the stop list
        // still open, before pick().
        assertFalse(root.findViewById(R.id.journey_search).isEnabled());
        pick(stops);
        assertEquals("Place du Marché", text(R.id.journey_stop_name));

        // A time other than the current one, so the picker does not send it as "now".
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24;
        // The hour is shown unpadded, so a chosen 9 appears as "9:45".
        TimePickerDialog picker = openPicker();
        picker.updateTime(hour, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(hour + ":45", text(R.id.journey_time));

        // Search replaces the journey screen in fragmentContainer with ResultsFragment, titled
        // with the chosen stop's name.
        root.findViewById(R.id.journey_search).performClick();
        settle();
        assertTrue(current() instanceof ResultsFragment);
        assertEquals("Place du Marché", ((TextView) current().requireView().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void theDepotOnlyShowsAToastAndBackWhileAListIsOpenOnlyClosesIt() {
        // Passing all = 0 skips the wait for a full list, since these tests do not pin its size.
        pick(filter(R.id.transports_button, TransportsFragment.class, 0, R.id.journey_line_filter, "10", 1));
        pick(filter(R.id.back_route_button, TripListFragment.class, 0, R.id.journey_trip_filter, "Dépôt", 1));
        ListView stops = filter(R.id.summary_button, StopsFragment.class, 0, R.id.journey_stop_filter, "999", 1);
        // The stop is tapped here rather than through pick(), because the panel stays open and
        // pick's assertNull would fail. The tap shows stop_not_served and leaves StopsFragment in
        // place.
        stops.performItemClick(null, 0, stops.getItemIdAtPosition(0));
        settle();
        assertEquals(activity.getString(R.string.stop_not_served), ShadowToast.getTextOfLatestToast());
        assertTrue(panel() instanceof StopsFragment);

        // The first back press only removes the panel; the journey stays current and the activity
        // keeps running.
        activity.onBackPressed();
        settle();
        assertNull(panel());
        assertSame(journey, current());
        assertFalse(activity.isFinishing());

        // With no panel left, back finishes the activity.
        activity.onBackPressed();
        settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePickerOpensOnTheChosenTimeAndItsNowButtonSendsAnUnsetTime() {
        // A sticky TimeOfDay(6, 5) shows as "6:05": the hour is unpadded and the minute has two
        // digits.
        EventBus.getDefault().postSticky(new TimeOfDay(6, 5));
        settle();
        assertEquals("6:05", text(R.id.journey_time));

        TimePickerDialog picker = openPicker();
        // The picker starts on the sticky time rather than on the clock.
        assertEquals(6, shadowOf(picker).getHourOfDay());
        assertEquals(5, shadowOf(picker).getMinute());
        // The neutral button posts a sticky TimeOfDay whose isTimeSet() is false, and the row
        // falls back to the "now" string.
        picker.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        assertFalse(EventBus.getDefault().getStickyEvent(TimeOfDay.class).isTimeSet());
        assertEquals(activity.getString(R.string.now), text(R.id.journey_time));
    }

    /** Opens a row's list (all rows, when not 0) and types a filter that leaves count rows. */
    private ListView filter(int row, Class<?> type, int all, int input, String text, int count) {
        root.findViewById(row).performClick();
        settle();
        // The failure message is the panel's toString, so a failing run names the fragment that
        // opened instead.
        assertTrue(String.valueOf(panel()), type.isInstance(panel()));
        // The status view must stay within the screen while the panel is open.
        assertWithinScreenWidth(R.id.statusView);
        View view = panel().requireView();
        // A panel's root view is either the TitledListView itself or holds one under
        // titledListView.
        ListView list = ((TitledListView) (view instanceof TitledListView ? view : view.findViewById(R.id.titledListView))).getListView();
        // Waiting for the unfiltered list first means the later count reflects the typed filter,
        // not a list still loading.
        StandIn.await(() -> all == 0 || list.getCount() == all);
        ((EditText) root.findViewById(input)).setText(text);
        StandIn.await(() -> list.getCount() == count);
        return list;
    }

    /** Chooses the first row, which closes the panel. */
    private void pick(ListView list) {
        // Clicks position 0 with no row view, passing that row's id as the adapter would.
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        settle();
        assertNull(panel());
        assertWithinScreenWidth(R.id.journey_search);
    }

    /**
     * Fails when the view's left edge on screen is negative or when left plus width passes the
     * root view's width. The message shows the span, such as "-20..400".
     */
    private void assertWithinScreenWidth(int id) {
        View view = root.findViewById(id);
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        int right = at[0] + view.getWidth();
        assertTrue(at[0] + ".." + right, at[0] >= 0 && right <= root.getRootView().getWidth());
    }

    private TimePickerDialog openPicker() {
        root.findViewById(R.id.sixthRow).performClick();
        settle();
        // The cast assumes the sixthRow click opened a TimePickerDialog as the latest dialog.
        return (TimePickerDialog) ShadowDialog.getLatestDialog();
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private Fragment panel() {
        // Null when no list is open, which is what pick() and the back-press test check for.
        return journey.getChildFragmentManager().findFragmentById(R.id.left_fragment);
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** Runs the main looper past the panels' 350 ms animations. */
    private static void settle() {
        // idleFor advances Robolectric's clock by a full second and runs every task that falls
        // due, so delayed posts run as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
