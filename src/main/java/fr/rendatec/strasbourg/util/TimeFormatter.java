/*
 * Formats times for display: a clock time as hours and zero-padded minutes, and the time remaining
 * until a moment as a localized string.
 */
package fr.rendatec.strasbourg.util;

import android.content.Context;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Period;

import fr.rendatec.strasbourg.R;

public class TimeFormatter {

	public static String formatTime(DateTime arrivalTime) {
		// For example, 9:05 becomes "9h05".
		return String.format(Locale.FRANCE,
				"%dh%02d", arrivalTime.getHourOfDay(), arrivalTime.getMinuteOfHour());
	}

	public static String formatTimeUntil(Context context, DateTime to) {
		String diff;
		if (to.isBeforeNow()) {
			// A moment already past shows just "-".
			diff = "-";
		} else {
			// Seconds are dropped, so a gap of 59 s has 0 minutes and falls to the short string.
			Period p = new Period(DateTime.now(), to);
			if (p.getHours() > 0) {
				diff = context.getString(R.string.time_until_long_hours, p.getHours(), p.getMinutes());
			} else if (p.getMinutes() > 0){
				diff = context.getString(R.string.time_until_long_minutes, p.getMinutes());
			} else {
				diff = context.getString(R.string.time_until_short_minutes);
			}
		}
		return diff;
	}
}
