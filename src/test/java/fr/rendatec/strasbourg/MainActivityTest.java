package fr.rendatec.strasbourg;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.Fragment;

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

/**
 * Starts the app and opens each top-level screen from the toolbar menu. Each screen is also written
 * as a PNG under target/screens, so a person can look at the app (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void startsOnTheJourneyScreenAndReachesEachTopLevelScreen() throws IOException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertShows(activity, JourneyFragment.class, "journey");

        Object[][] screens = {
                {R.id.nav_bookmarks, BookmarksFragment.class, "bookmarks"},
                {R.id.nav_map, HoplaMapFragment.class, "map"},
                {R.id.nav_incidents, IncidentsFragment.class, "alerts"},
                {R.id.nav_deviations, DeviationsFragment.class, "deviations"},
                {R.id.nav_settings, SettingsFragment.class, "settings"},
                {R.id.nav_journey, JourneyFragment.class, "journey-again"},
        };
        for (Object[] screen : screens) {
            assertTrue(shadowOf(activity).clickMenuItem((Integer) screen[0]));
            assertShows(activity, (Class<?>) screen[1], (String) screen[2]);
        }
    }

    private static void assertShows(MainActivity activity, Class<?> type, String name) throws IOException {
        StandIn.await(() -> type.isInstance(current(activity)) && current(activity).isResumed());
        // Lets the screen's first requests to the stand-in server come back before the picture.
        StandIn.await(() -> true);
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }
}
