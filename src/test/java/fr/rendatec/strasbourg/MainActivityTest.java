/*
 * Drives MainActivity through its navigation menu under Robolectric and checks which fragment
 * fills R.id.fragmentContainer after each step. The first test walks a table of menu items. For
 * each one, assertShows waits until the expected fragment is resumed, waits for list rows where
 * asked, then draws the whole window into a PNG. The second test switches screens several times,
 * then presses back once and expects the resumed journey screen, so no earlier screen may be left
 * attached behind the current one.
 */
package fr.rendatec.strasbourg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import fr.rendatec.strasbourg.fragments.BookmarksFragment;
import fr.rendatec.strasbourg.fragments.DeviationsFragment;
import fr.rendatec.strasbourg.fragments.HoplaMapFragment;
import fr.rendatec.strasbourg.fragments.IncidentsFragment;
import fr.rendatec.strasbourg.fragments.JourneyFragment;
import fr.rendatec.strasbourg.fragments.SettingsFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app and opens each top-level screen from the toolbar menu. Each screen is also written
 * as a PNG under target/screens, so a person can look at the app (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void startsOnTheJourneyScreenAndReachesEachTopLevelScreen() throws IOException {
        // setup() takes the activity through create, start and resume, so the start screen can be
        // checked at once; it is saved as journey.png.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertShows(activity, JourneyFragment.class, "journey", false);

        // Each row holds the menu item id, the expected fragment class, the PNG file name, and
        // whether the screen is a list that must show rows before drawing; only incidents and
        // deviations wait for rows. The last row returns to the journey screen under a second name
        // so the first picture is not overwritten.
        Object[][] screens = {
                {R.id.nav_bookmarks, BookmarksFragment.class, "bookmarks", false},
                {R.id.nav_map, HoplaMapFragment.class, "map", false},
                {R.id.nav_incidents, IncidentsFragment.class, "alerts", true},
                {R.id.nav_deviations, DeviationsFragment.class, "deviations", true},
                {R.id.nav_settings, SettingsFragment.class, "settings", false},
                {R.id.nav_journey, JourneyFragment.class, "journey-again", false},
        };
        for (Object[] screen : screens) {
            // clickMenuItem returns true only when the activity handled the item, so an unhandled
            // id fails here rather than as a timeout in the wait.
            assertTrue(shadowOf(activity).clickMenuItem((Integer) screen[0]));
            assertShows(activity, (Class<?>) screen[1], (String) screen[2], (Boolean) screen[3]);
        }
    }

    @Test
    public void aScreenFromTheMenuLeavesNoEarlierOneAttachedBehindIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Incidents is opened twice with deviations between; the wait below then expects the
        // incidents screen with its first row bound.
        for (int item : new int[] {R.id.nav_incidents, R.id.nav_deviations, R.id.nav_incidents}) {
            assertTrue(shadowOf(activity).clickMenuItem(item));
        }
        // The first row must exist as a view holder in the RecyclerView, not only as an adapter
        // item, before it can be clicked.
        StandIn.await(() -> current(activity) instanceof IncidentsFragment && current(activity).isResumed()
                && ((RecyclerView) current(activity).requireView().findViewById(R.id.list)).findViewHolderForAdapterPosition(0) != null);
        ((RecyclerView) current(activity).requireView().findViewById(R.id.list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        StandIn.await(() -> !ShadowDialog.getShownDialogs().isEmpty());
        // The single tap must show exactly one dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        ShadowDialog.getLatestDialog().dismiss();
        // With the dialog gone, one back press must land on the resumed journey screen; an
        // incidents or deviations screen still stacked behind would show instead.
        activity.onBackPressed();
        StandIn.await(() -> current(activity) instanceof JourneyFragment && current(activity).isResumed());
    }

    /**
     * Fails through the AssertionError of StandIn.await after ten seconds if the fragment never
     * resumes or a list screen never gets a row.
     */
    private static void assertShows(MainActivity activity, Class<?> type, String name, boolean listed) throws IOException {
        StandIn.await(() -> type.isInstance(current(activity)) && current(activity).isResumed());
        // Lets the screen's first requests to the stand-in server come back before the picture:
        // a list screen waits for its rows.
        StandIn.await(() -> !listed || ((RecyclerView) current(activity).requireView().findViewById(R.id.list)).getAdapter().getItemCount() > 0);
        // The decor view is measured and laid out at a fixed 480 by 800, so every picture has the
        // same size and matches the bitmap below exactly.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs returns false when the folder already exists; that case is fine, since the file
        // is opened right after.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Returns the fragment now in the main container, or null before one is added; the waits treat
     * null as not yet shown, since isInstance and instanceof are false for null.
     */
    private static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }
}
