/*
 * Static helpers around support and stops. One builds a prefilled French support message template
 * and another names a numeric transport type. The third checks whether a stop is bookmarked: it
 * reads the stop code from the transports provider and looks up the key that BookmarkUtils builds
 * from it.
 */
package fr.rendatec.strasbourg.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import fr.rendatec.strasbourg.contentproviders.TransportsContentProvider;

public final class AppSupport {

    public static String buildSupportMessage() {
        StringBuilder message = new StringBuilder();
        // Three line separators after the prompt leave blank lines for the user's text. A fixed
        // block follows, with two constant application values and then Build.DEVICE and
        // Build.MODEL.
        message.append("Votre message : ")
                .append(System.getProperty("line.separator"))
                .append(System.getProperty("line.separator"))
                .append(System.getProperty("line.separator"))
                .append("Informations complémentaires (à ne pas modifier) : ")
                .append(System.getProperty("line.separator"))
                .append("Application : ")
                .append("44")
                .append(" - ")
                .append("3.5.10")
                .append(System.getProperty("line.separator"))
                .append("Appareil : ")
                .append(Build.DEVICE)
                .append(" ")
                .append(Build.MODEL);

        return message.toString();
    }

    public static String transportTypeName(int type) {
        switch (type) {
            case 0: return "Tram";
            case 1: return "Subway";
            case 2: return "Rail";
            case 3: return "Bus";
            case 4: return "Ferry";
            case 5: return "Cable car";
            case 6: return "Gondola";
            case 7: return "Funicular";
            // Code 715 also maps to "Bus", and any code not listed here gives "Unknown".
            case 715: return "Bus";
            default: return "Unknown";
        }
    }

    public static boolean isStopBookmarked(Context context, int stopId) {
        boolean bookmarked = false;
        Cursor stops = context.getContentResolver().query(TransportsContentProvider.stopsUri, new String[]{"stop_code", "stop_name"}, "stops._id = ?", new String[]{String.valueOf(stopId)}, null);
        if (stops != null && stops.moveToFirst()) {
            String stopCode = stops.getString(stops.getColumnIndex("stop_code"));
            // Uses the same key with favourite flag false that toggleStopBookmark writes, so only
            // that key is checked. If no stop row matches, the result stays false.
            bookmarked = BookmarkUtils.findBookmarkId(context, BookmarkUtils.buildStopKey(stopCode, false)) > 0;
        }
        CursorUtils.close(stops);
        return bookmarked;
    }

}
