/*
 * Stores one stop code per widget id in a private preferences file, under a key built from the id,
 * and returns null when none has been saved.
 */
package fr.rendatec.strasbourg.widgets;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class WidgetPreferences {
    public static String getStopCode(Context context, int appWidgetId) {
        SharedPreferences preferences = context.getSharedPreferences("widgets.prefs", Context.MODE_PRIVATE);
        // Locale.ENGLISH keeps the key digits ASCII whatever the device locale, so reads and
        // writes always build the same key, e.g. widget-stopcode-42 for id 42.
        return preferences.getString(String.format(Locale.ENGLISH, "widget-stopcode-%d", appWidgetId), null);
    }

    public static void saveStopCode(Context context, int appWidgetId, String prefix) {
        SharedPreferences.Editor editor = context.getSharedPreferences("widgets.prefs", Context.MODE_PRIVATE).edit();
        editor.putString(String.format(Locale.ENGLISH, "widget-stopcode-%d", appWidgetId), prefix);
        // apply writes to disk in the background, but the new value is visible to getStopCode
        // immediately.
        editor.apply();
    }

}
