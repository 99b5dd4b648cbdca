/*
 * Fills the settings screen from the general preferences XML and handles taps on two keys. Tapping
 * "alerts" posts an EmptyState event on the default EventBus and consumes the click. Tapping
 * "contact" opens a chooser for a send intent carrying the subject string and AppSupport's support
 * message, then falls through to the default handling, as every other key does.
 */
package fr.rendatec.strasbourg.fragments;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import org.greenrobot.eventbus.EventBus;

import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.model.EmptyState;
import fr.rendatec.strasbourg.util.AppSupport;

public class SettingsFragment extends PreferenceFragmentCompat {

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		setPreferencesFromResource(R.xml.pref_general, rootKey);
	}

	@Override
	public boolean onPreferenceTreeClick(Preference preference) {
		String key;

		key = preference.getKey();
		if ("alerts".equals(key)) {
			EventBus.getDefault().post(new EmptyState());
			return true;
		} else if ("contact".equals(key)) {
			// Launch the Contact us
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text");
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_contact_us_subject));
			intent.putExtra(Intent.EXTRA_TEXT, AppSupport.buildSupportMessage());
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
			startActivity(Intent.createChooser(intent, "Me contacter avec :"));
		}
		return super.onPreferenceTreeClick(preference);
	}

}
