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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The journey screen (J1): each row opens its list in the left panel, the inputs filter it, a
 * choice fills the row and closes the panel, and the search button opens the chosen stop.
 */
@RunWith(RobolectricTestRunner.class)
public class JourneyFragmentTest {

    private MainActivity activity;
    private JourneyFragment journey;
    private View root;

    @Before
    public void openJourney() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        journey = (JourneyFragment) current();
        root = journey.requireView();
        settle();
    }

    @Test
    public void choosesALineATripAStopAndATimeThenOpensTheResultsOfThatStop() {
        ListView lines = open(R.id.transports_button, TransportsFragment.class);
        StandIn.await(() -> lines.getCount() == 8);
        type(R.id.journey_line_filter, "Campus");
        StandIn.await(() -> lines.getCount() == 2);
        pick(lines, 0);
        assertEquals("Tram A", text(R.id.journey_line_title));
        assertEquals("Les Tilleuls - Campus Sud", text(R.id.journey_line_subtitle));
        assertTrue(((ImageView) root.findViewById(R.id.journey_line_icon)).getDrawable() instanceof CircleTextDrawable);

        ListView trips = open(R.id.back_route_button, TripListFragment.class);
        StandIn.await(() -> trips.getCount() == 2);
        type(R.id.journey_trip_filter, "Tilleuls");
        StandIn.await(() -> trips.getCount() == 1);
        pick(trips, 0);
        assertEquals("Les Tilleuls", text(R.id.journey_trip_headsign));

        ListView stops = open(R.id.summary_button, StopsFragment.class);
        StandIn.await(() -> stops.getCount() == 6);
        type(R.id.journey_stop_filter, "Marché");
        StandIn.await(() -> stops.getCount() == 1);
        assertFalse(root.findViewById(R.id.journey_search).isEnabled());
        pick(stops, 0);
        assertEquals("Place du Marché", text(R.id.journey_stop_name));

        // A time other than the current one, so the picker does not send it as "now".
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24;
        root.findViewById(R.id.sixthRow).performClick();
        settle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(hour + ":45", text(R.id.journey_time));

        root.findViewById(R.id.journey_search).performClick();
        settle();
        assertTrue(current() instanceof ResultsFragment);
        assertEquals("Place du Marché", ((TextView) current().requireView().findViewById(R.id.title)).getText().toString());
        assertEquals(hour, EventBus.getDefault().getStickyEvent(TimeOfDay.class).getHour());
    }

    @Test
    public void theDepotOnlyShowsAToastAndBackWhileAListIsOpenOnlyClosesIt() {
        ListView lines = open(R.id.transports_button, TransportsFragment.class);
        type(R.id.journey_line_filter, "10");
        StandIn.await(() -> lines.getCount() == 1);
        pick(lines, 0);
        ListView trips = open(R.id.back_route_button, TripListFragment.class);
        type(R.id.journey_trip_filter, "Dépôt");
        StandIn.await(() -> trips.getCount() == 1);
        pick(trips, 0);
        ListView stops = open(R.id.summary_button, StopsFragment.class);
        type(R.id.journey_stop_filter, "999");
        StandIn.await(() -> stops.getCount() == 1);

        stops.performItemClick(null, 0, stops.getItemIdAtPosition(0));
        settle();
        assertEquals(activity.getString(R.string.stop_not_served), ShadowToast.getTextOfLatestToast());
        assertTrue(panel() instanceof StopsFragment);
        assertFalse(root.findViewById(R.id.journey_search).isEnabled());

        activity.onBackPressed();
        settle();
        assertNull(panel());
        assertSame(journey, current());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePickerOpensOnTheChosenTimeAndItsNowButtonSendsAnUnsetTime() {
        EventBus.getDefault().postSticky(new TimeOfDay(6, 5));
        settle();
        assertEquals("6:05", text(R.id.journey_time));

        root.findViewById(R.id.sixthRow).performClick();
        settle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(6, shadowOf(picker).getHourOfDay());
        assertEquals(5, shadowOf(picker).getMinute());
        picker.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        assertFalse(EventBus.getDefault().getStickyEvent(TimeOfDay.class).isTimeSet());
        assertEquals(activity.getString(R.string.now), text(R.id.journey_time));
    }

    private ListView open(int row, Class<?> type) {
        root.findViewById(row).performClick();
        settle();
        Fragment list = panel();
        assertTrue(String.valueOf(list), type.isInstance(list));
        View view = list.requireView();
        return ((TitledListView) (view instanceof TitledListView ? view : view.findViewById(R.id.titledListView))).getListView();
    }

    private void pick(ListView list, int position) {
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        settle();
        assertNull(panel());
    }

    private void type(int input, String text) {
        ((EditText) root.findViewById(input)).setText(text);
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private Fragment panel() {
        return journey.getChildFragmentManager().findFragmentById(R.id.left_fragment);
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** Runs the main looper past the panels' 350 ms animations. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
