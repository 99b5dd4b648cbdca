/*
 * Drives the bookmarks screen of MainActivity end to end. Bookmarks are stored with BookmarkUtils,
 * the screen is opened from the menu, and its ListView rows are checked after a fixed layout. The
 * same list is then used in selection mode: a long press starts the selection, the next tap adds a
 * row, and the selection bar's delete removes the checked bookmarks from storage. A tap on the one
 * row left then opens ResultsFragment. layout runs before rows are read or the bar is pressed, so
 * that the views have children.
 */
package fr.rendatec.strasbourg.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fr.rendatec.strasbourg.MainActivity;
import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.StandIn;
import fr.rendatec.strasbourg.util.BookmarkUtils;
import fr.rendatec.strasbourg.views.CircleTextDrawable;
import fr.rendatec.strasbourg.views.RouteGridView;
import fr.rendatec.strasbourg.views.TitledListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The bookmarks screen: the list in order with route icons, a tap opens the stop, a long press
 * selects rows and the selection's delete removes them.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarksFragmentTest {

    @Test
    public void listsTheBookmarksOpensOneAndDeletesTheSelectedOnes() {
        // The activity is set up before the bookmarks are added, so the screen must show rows
        // stored after it started.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BookmarkUtils.addBookmark(activity, BookmarkUtils.buildStopKey("106A", false), "Place des Arts");
        // This key is built for a whole station (true), so its row shows the bare code 102 rather
        // than a platform code.
        BookmarkUtils.addBookmark(activity, BookmarkUtils.buildStopKey("102", true), "Place du Marché");
        BookmarkUtils.addBookmark(activity, BookmarkUtils.buildStopKey("107B", false), "Les Tilleuls");
        assertTrue(shadowOf(activity).clickMenuItem(R.id.nav_bookmarks));
        StandIn.await(() -> current(activity) instanceof BookmarksFragment);
        ListView list = ((TitledListView) current(activity).requireView()).getListView();
        // Waits until the adapter holds all three rows; they are expected in the order they were
        // added.
        StandIn.await(() -> list.getCount() == 3);

        // Stop name, stop code and one icon per route serving the stop (station 102: five lines).
        String[][] expected = {{"Place des Arts", "106A", "4"}, {"Place du Marché", "102", "5"}, {"Les Tilleuls", "107B", "1"}};
        // Rows exist as child views only after a layout pass, and getChildAt(i) is position i only
        // because the list is not scrolled.
        layout(activity);
        for (int i = 0; i < expected.length; i++) {
            View row = list.getChildAt(i);
            RouteGridView icons = row.findViewById(R.id.route_icons);
            // Icons may appear after the row is bound, so each row waits for its first icon before
            // the count is read.
            StandIn.await(() -> icons.getChildAt(0) instanceof ImageView);
            assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.stop_item_name)).getText().toString());
            assertEquals(expected[i][1], ((TextView) row.findViewById(R.id.bookmark_short_stop_code)).getText().toString());
            assertEquals(Integer.parseInt(expected[i][2]), icons.getChildCount());
            assertTrue(((ImageView) icons.getChildAt(0)).getDrawable() instanceof CircleTextDrawable);
        }

        // The time menu item opens a TimePickerFragment tagged timePicker; it is dismissed again
        // so the list steps can go on.
        shadowOf(activity).clickMenuItem(R.id.picker_time);
        StandIn.await(() -> activity.getSupportFragmentManager().findFragmentByTag("timePicker") instanceof TimePickerFragment);
        ((TimePickerFragment) activity.getSupportFragmentManager().findFragmentByTag("timePicker")).dismiss();

        // The long press starts selection on row 0; while selecting, the click on row 2 adds it to
        // the checked ids instead of opening the stop.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        assertArrayEquals(new long[]{list.getItemIdAtPosition(0), list.getItemIdAtPosition(2)}, list.getCheckedItemIds());
        // A second layout gives the selection bar, with its delete button, its views.
        layout(activity);
        activity.findViewById(R.id.delete).performClick();
        StandIn.await(() -> list.getCount() == 1);
        // findBookmarkId returns -1 when no bookmark has the key, so both deleted keys are gone
        // from storage and only station 102 is left.
        assertEquals(-1, BookmarkUtils.findBookmarkId(activity, BookmarkUtils.buildStopKey("106A", false)));
        assertEquals(-1, BookmarkUtils.findBookmarkId(activity, BookmarkUtils.buildStopKey("107B", false)));

        // Out of the selection mode, a tap opens the results of the station.
        layout(activity);
        // The one remaining row now takes a normal tap, which opens ResultsFragment titled with
        // the station's name.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        StandIn.await(() -> current(activity) instanceof ResultsFragment && current(activity).isResumed());
        assertEquals("Place du Marché", ((TextView) current(activity).requireView().findViewById(R.id.title)).getText().toString());
    }

    /** Lays the window out so that the list and the selection bar have their child views. */
    private static void layout(MainActivity activity) {
        // Same fixed 480 by 800 size as the screenshot test, but nothing is drawn here.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /**
     * The fragment in the main container, or null before one is added; the instanceof waits treat
     * null as not shown.
     */
    private static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }
}
