/*
 * Opens the settings through the nav_settings menu item and checks three of its preferences in one
 * sequence. These are the date-format list and the value it stores, the contact entry that builds
 * a mail chooser, and the alerts entry that opens IncidentPreferencesFragment. The activity
 * controller is kept so the activity can be torn down at the end.
 */
package fr.rendatec.strasbourg.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;

import fr.rendatec.strasbourg.MainActivity;
import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.StandIn;
import fr.rendatec.strasbourg.util.AppSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void showsTheDateFormatChoiceAndOpensAlertSettingsAndTheMailChooser() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.nav_settings));
        StandIn.await(() -> current(activity) instanceof SettingsFragment && current(activity).isResumed());
        SettingsFragment settings = (SettingsFragment) current(activity);

        // The choice is kept where ResultsFragment reads it.
        ListPreference dateFormat = settings.findPreference("date-format");
        // "waiting-time" is the value before anything is chosen.
        assertEquals("waiting-time", dateFormat.getValue());
        assertArrayEquals(new CharSequence[]{"waiting-time", "time-of-day"}, dateFormat.getEntryValues());
        // The stored string is the entry value, not its label.
        dateFormat.setValue("time-of-day");
        assertEquals("time-of-day", PreferenceManager.getDefaultSharedPreferences(activity).getString("date-format", null));

        settings.findPreference("contact").performClick();
        // getNextStartedActivity takes the chooser off Robolectric's queue; the mail intent
        // travels inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(activity.getString(R.string.email_contact_us_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is compared against what AppSupport.buildSupportMessage returns at test time.
        assertEquals(AppSupport.buildSupportMessage(), mail.getStringExtra(Intent.EXTRA_TEXT));

        settings.findPreference("alerts").performClick();
        StandIn.await(() -> current(activity) instanceof IncidentPreferencesFragment);
        // Tears the activity down through pause, stop and destroy once the checks are done.
        controller.pause().stop().destroy();
    }

    private static androidx.fragment.app.Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }
}
