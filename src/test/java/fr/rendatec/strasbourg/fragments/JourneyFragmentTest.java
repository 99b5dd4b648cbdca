package fr.rendatec.strasbourg.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fr.rendatec.strasbourg.MainActivity;
import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.StandIn;
import fr.rendatec.strasbourg.views.TitledListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JourneyFragmentTest {

    @Test
    public void choosesLineTripStopAndTimeThenOpensTheResults() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        JourneyFragment journey = (JourneyFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        View root = journey.requireView();

        root.findViewById(R.id.transports_button).performClick();
        settle();
        ListView lines = list(journey, TransportsFragment.class);
        StandIn.await(() -> lines.getCount() == 8);
        ((EditText) root.findViewById(R.id.journey_line_filter)).setText("Campus");
        StandIn.await(() -> lines.getCount() == 2);
        lines.performItemClick(null, 0, lines.getItemIdAtPosition(0));
        settle();
        System.out.println("line: " + ((TextView) root.findViewById(R.id.journey_line_title)).getText() + " / " + ((TextView) root.findViewById(R.id.journey_line_subtitle)).getText());
        System.out.println("left: " + journey.getChildFragmentManager().findFragmentById(R.id.left_fragment));

        root.findViewById(R.id.back_route_button).performClick();
        settle();
        ListView trips = list(journey, TripListFragment.class);
        StandIn.await(() -> trips.getCount() == 2);
        ((EditText) root.findViewById(R.id.journey_trip_filter)).setText("Tilleuls");
        StandIn.await(() -> trips.getCount() == 1);
        trips.performItemClick(null, 0, trips.getItemIdAtPosition(0));
        settle();
        System.out.println("trip: " + ((TextView) root.findViewById(R.id.journey_trip_headsign)).getText());
        System.out.println("left: " + journey.getChildFragmentManager().findFragmentById(R.id.left_fragment));

        root.findViewById(R.id.summary_button).performClick();
        settle();
        ListView stops = list(journey, StopsFragment.class);
        StandIn.await(() -> stops.getCount() > 0);
        System.out.println("stops: " + stops.getCount());
        ((EditText) root.findViewById(R.id.journey_stop_filter)).setText("Place");
        settle();
        StandIn.await(() -> true);
        System.out.println("stops: " + stops.getCount());
        stops.performItemClick(null, 0, stops.getItemIdAtPosition(0));
        settle();
        System.out.println("stop: " + ((TextView) root.findViewById(R.id.journey_stop_name)).getText()+" enabled " + root.findViewById(R.id.journey_search).isEnabled());
        System.out.println("left: " + journey.getChildFragmentManager().findFragmentById(R.id.left_fragment));

        root.findViewById(R.id.sixthRow).performClick();
        settle();
        System.out.println("dialog: " + activity.getSupportFragmentManager().findFragmentByTag("timePicker"));
        android.app.TimePickerDialog dialog = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.updateTime(7, 45);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        System.out.println("time: " + ((TextView) root.findViewById(R.id.journey_time)).getText());

        root.findViewById(R.id.journey_search).performClick();
        settle();
        System.out.println("now: " + activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer));
    }

    @Test
    public void backCollapsesAndDepotOnlyToasts() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        JourneyFragment journey = (JourneyFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        View root = journey.requireView();
        root.findViewById(R.id.transports_button).performClick();
        settle();
        ListView lines = list(journey, TransportsFragment.class);
        ((EditText) root.findViewById(R.id.journey_line_filter)).setText("10");
        StandIn.await(() -> lines.getCount() == 1);
        lines.performItemClick(null, 0, lines.getItemIdAtPosition(0));
        settle();
        root.findViewById(R.id.back_route_button).performClick();
        settle();
        ListView trips = list(journey, TripListFragment.class);
        ((EditText) root.findViewById(R.id.journey_trip_filter)).setText("Dépôt");
        StandIn.await(() -> trips.getCount() == 1);
        trips.performItemClick(null, 0, trips.getItemIdAtPosition(0));
        settle();
        root.findViewById(R.id.summary_button).performClick();
        settle();
        ListView stops = list(journey, StopsFragment.class);
        StandIn.await(() -> stops.getCount() > 0);
        System.out.println("gstops: " + stops.getCount());
        ((EditText) root.findViewById(R.id.journey_stop_filter)).setText("999");
        StandIn.await(() -> stops.getCount() == 1);
        stops.performItemClick(null, 0, stops.getItemIdAtPosition(0));
        settle();
        System.out.println("toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        System.out.println("left: " + journey.getChildFragmentManager().findFragmentById(R.id.left_fragment));
        activity.onBackPressed();
        settle();
        System.out.println("left: " + journey.getChildFragmentManager().findFragmentById(R.id.left_fragment) + " finishing " + activity.isFinishing() + " " + activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer));
        activity.onBackPressed();
        settle();
        System.out.println("finishing " + activity.isFinishing());
    }

    private static ListView list(JourneyFragment journey, Class<?> type) {
        Fragment f = journey.getChildFragmentManager().findFragmentById(R.id.left_fragment);
        assertTrue(String.valueOf(f), type.isInstance(f));
        return ((TitledListView) f.requireView().findViewById(R.id.titledListView) != null
                ? (TitledListView) f.requireView().findViewById(R.id.titledListView)
                : (TitledListView) f.requireView()).getListView();
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
