/*
 * Creates the journey screen and a tagged, view-less timetable fragment once, then swaps screens
 * into one container. Screens are opened from the menu, through ResultsFragment callbacks, and
 * from events on the default EventBus; the activity receives those events only while it is
 * started. Each opened screen goes on the back stack, and back handling goes out as an event first
 * and comes back here.
 */
package fr.rendatec.strasbourg;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import fr.rendatec.strasbourg.fragments.BookmarksFragment;
import fr.rendatec.strasbourg.fragments.DeviationDetailsFragment;
import fr.rendatec.strasbourg.fragments.DeviationsFragment;
import fr.rendatec.strasbourg.fragments.HoplaMapFragment;
import fr.rendatec.strasbourg.fragments.IncidentPreferencesFragment;
import fr.rendatec.strasbourg.fragments.IncidentsFragment;
import fr.rendatec.strasbourg.fragments.JourneyFragment;
import fr.rendatec.strasbourg.fragments.ResultsFragment;
import fr.rendatec.strasbourg.fragments.SettingsFragment;
import fr.rendatec.strasbourg.fragments.TimetableDialogFragment;
import fr.rendatec.strasbourg.fragments.TimetableFragment;
import fr.rendatec.strasbourg.fragments.TimeSlotsFragment;
import fr.rendatec.strasbourg.model.DividerItem;
import fr.rendatec.strasbourg.model.EmptyState;
import fr.rendatec.strasbourg.model.NameHolder;
import fr.rendatec.strasbourg.model.NamedToggle;
import fr.rendatec.strasbourg.model.Placeholder;
import fr.rendatec.strasbourg.model.TextValue;
import fr.rendatec.strasbourg.util.BookmarkUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Hosts every screen in one container under the toolbar, starting with the journey screen. The
 * toolbar menu reaches the top-level screens; the events that ask for a screen open it on the back
 * stack.
 */
public class MainActivity extends AppCompatActivity implements ResultsFragment.ResultsFragmentListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // After recreation the fragment manager restores these fragments; adding them again would
        // duplicate them.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, JourneyFragment.newInstance())
                    .add(TimetableFragment.newInstance(), "timetable")
                    .commit();
            // Opened over the journey screen, so back returns to it.
            if (getIntent().getBooleanExtra("openIncidents", false)) {
                show(new IncidentsFragment());
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only from start to stop, so screen-opening events posted while the activity
        // is stopped do not reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_navigation, menu);
        return true;
    }

    /**
     * A top-level screen is shown over the first journey screen, which "journey" just goes back to:
     * no earlier screen stays attached (and registered on the bus) behind it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Fragment screen = null;
        if (id == R.id.nav_bookmarks) {
            screen = BookmarksFragment.newInstance();
        } else if (id == R.id.nav_map) {
            screen = new HoplaMapFragment();
        } else if (id == R.id.nav_incidents) {
            screen = new IncidentsFragment();
        } else if (id == R.id.nav_deviations) {
            screen = new DeviationsFragment();
        } else if (id == R.id.nav_settings) {
            screen = new SettingsFragment();
        } else if (id != R.id.nav_journey) {
            // Unknown ids go to the default handling; the journey id falls through with no screen
            // to show.
            return super.onOptionsItemSelected(item);
        }
        // Popping inclusively empties the whole back stack, leaving the journey screen, which was
        // added without a back-stack entry.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (screen != null) {
            show(screen);
        }
        return true;
    }

    /**
     * Back is offered to the journey screen first: it cancels the event while its panels are
     * expanded. An event that comes back here goes back.
     */
    @Override
    public void onBackPressed() {
        EventBus.getDefault().post(new Placeholder());
    }

    @Subscribe
    public void onEvent(Placeholder placeholder) {
        // Calls the parent directly, since this class's own onBackPressed would post the event
        // again.
        super.onBackPressed();
    }

    @Subscribe
    public void onEvent(NamedToggle stop) {
        show(ResultsFragment.newInstance(stop.getName(), stop.getEnabled()));
    }

    @Subscribe
    public void onEvent(TextValue bookmark) {
        // The stored bookmark value carries both the stop code and its flag, parsed out
        // separately.
        show(ResultsFragment.newInstance(BookmarkUtils.parseStopCode(bookmark.getValue()),
                BookmarkUtils.parseStopKeyFlag(bookmark.getValue())));
    }

    @Subscribe
    public void onEvent(NameHolder deviation) {
        show(DeviationDetailsFragment.newInstance(deviation.getName()));
    }

    @Subscribe
    public void onEvent(EmptyState alertSettings) {
        show(new IncidentPreferencesFragment());
    }

    @Subscribe
    public void onEvent(DividerItem timeSlots) {
        show(new TimeSlotsFragment());
    }

    @Override
    public void onRouteRequested(int station) {
        show(HoplaMapFragment.newInstance(station));
    }

    @Override
    public void onStopCodeSelected(String stopCode) {
        // Shown as a dialog, so it does not replace the current screen.
        TimetableDialogFragment.newInstance(stopCode).show(getSupportFragmentManager(), "timetableDialog");
    }

    /**
     * Each screen replaces the container and adds a back-stack entry, so back returns to the
     * previous screen.
     */
    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, fragment)
                .addToBackStack(null)
                .commit();
    }
}
