/*
 * Reads and writes bookmarks through the bookmarks content provider, where each bookmark is
 * identified by an ident string such as the stop keys built here. Adding places the new bookmark
 * after the highest existing ordre value. Lookups go by ident and return a row id, or -1 when none
 * matches. toggleStopBookmark combines a stop lookup in the transports provider with these calls.
 */
package fr.rendatec.strasbourg.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import fr.rendatec.strasbourg.contentproviders.BookmarksContentProvider;
import fr.rendatec.strasbourg.contentproviders.TransportsContentProvider;

import timber.log.Timber;

/**
 * Utilitaires pour gérer les favoris.
 */
public class BookmarkUtils {

    public static void addBookmark(Context context, String identifier, String name) {
        // Takes the current highest ordre and adds one, so a new bookmark goes last; for example,
        // stored orders 1, 2 and 5 give 6.
        int order = getMaxBookmarkOrder(context) + 1;

        try {
            ContentValues values = new ContentValues();
            values.put("ident", identifier);
            values.put("name", name);
            values.put("ordre", order);
            values.put("parent", 0);

            context.getContentResolver().insert(BookmarksContentProvider.CONTENT_URI, values);
        } catch (SQLException e) {
            Timber.e(e, "Unable to add a bookmark");
        }
    }

    public static String buildStopKey(String stopCode, boolean favorite) {
        // Builds a key of the form stop-<code>-<flag>; code 1234 with false gives
        // "stop-1234-false". parseStopCode and parseStopKeyFlag read the key back.
        return String.format("%s-%s-%b", "stop", stopCode, favorite);
    }

    public static void removeBookmark(Context context, long bookmarkId) {
        context.getContentResolver().delete(ContentUris.withAppendedId(BookmarksContentProvider.CONTENT_URI, bookmarkId), null, null);
    }

    public static boolean parseStopKeyFlag(String stopKey) {
        // Splitting on '-' must give exactly three parts, so a stop code that itself contains '-'
        // sends both parsers to their default. parseBoolean ignores case and gives false for
        // anything other than "true".
        String[] parts = stopKey.split("-");
        if (parts.length == 3 && "stop".equals(parts[0])) {
            return Boolean.parseBoolean(parts[2]);
        } else {
            return false;
        }
    }

    public static String parseStopCode(String stopKey) {
        String[] parts = stopKey.split("-");
        if (parts.length == 3 && "stop".equals(parts[0])) {
            return parts[1];
        } else {
            return null;
        }
    }

    public static int findBookmarkId(Context context, String identifier) {
        int id = -1;

        // The LIMIT 1 is carried in the sort-order argument, so at most one row is read. The id
        // stays -1 when nothing matches, and callers test for a value above 0.
        Cursor bookmark = context.getContentResolver().query(BookmarksContentProvider.CONTENT_URI, new String[]{"_id"}, "ident=?", new String[]{identifier}, "ident ASC LIMIT 1");
        if (bookmark != null && bookmark.moveToFirst()) {
            id = bookmark.getInt(bookmark.getColumnIndex("_id"));
        }
        CursorUtils.close(bookmark);

        return id;
    }

    private static int getMaxBookmarkOrder(Context context) {
        int order = 0;
        // Reads MAX(ordre) as the first column; if the cursor is null or empty, the order stays 0
        // and the next bookmark gets 1.
        Cursor bookmark = context.getContentResolver().query(BookmarksContentProvider.CONTENT_URI, new String[]{"MAX(ordre)"}, null, null, null);
        if (bookmark != null && bookmark.moveToFirst()) {
            order = bookmark.getInt(0);
        }
        CursorUtils.close(bookmark);

        return order;
    }

    public static boolean hasBookmarks(Context context) {
        boolean hasBookmarks = false;

        Cursor bookmarks = context.getContentResolver().query(BookmarksContentProvider.CONTENT_URI, new String[]{"count(_id) as counter"}, null, null, null);
        if (bookmarks != null && bookmarks.moveToFirst()) {
            long counter = bookmarks.getLong(bookmarks.getColumnIndex("counter"));
            hasBookmarks = counter > 0;
        }
        CursorUtils.close(bookmarks);

        return hasBookmarks;
    }

    /**
     * Returns true when it adds the stop's bookmark and false when it removes it. The code and
     * name come from the transports provider row whose _id is stopId.
     */
    public static boolean toggleStopBookmark(Context context, int stopId) {
        boolean alreadyBookmarked = false;
        String stopCode = null;
        String stopName = null;

        Cursor stops = context.getContentResolver().query(TransportsContentProvider.stopsUri, new String[]{"stop_code", "stop_name"}, "stops._id = ?", new String[]{String.valueOf(stopId)}, null);
        if (stops != null && stops.moveToFirst()) {
            stopCode = stops.getString(stops.getColumnIndex("stop_code"));
            stopName = stops.getString(stops.getColumnIndex("stop_name"));

            String identifier = BookmarkUtils.buildStopKey(stopCode, false);
            int bookId = BookmarkUtils.findBookmarkId(context, identifier);

            alreadyBookmarked = bookId > 0;
        }
        CursorUtils.close(stops);

        String identifier = BookmarkUtils.buildStopKey(stopCode, false);
        if (!alreadyBookmarked) {
            BookmarkUtils.addBookmark(context, identifier, stopName);
            return true;
        } else {
            int bookmarkId = BookmarkUtils.findBookmarkId(context, identifier);
            if (bookmarkId > 0) {
                BookmarkUtils.removeBookmark(context, bookmarkId);
            }
            return false;
        }
    }
}
