/*
 * Takes a stop bookmark through add, find and remove under Robolectric, and checks the key format
 * that BookmarkUtils builds and parses. The first test expects no bookmarks at the start, and the
 * key tests are pure string checks.
 */
package fr.rendatec.strasbourg.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookmarkUtilsTest {

    /**
     * Robolectric's application for the running test; every BookmarkUtils call here reads and
     * writes through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void addsFindsAndRemovesAStopBookmarkThroughTheProvider() {
        String key = BookmarkUtils.buildStopKey("102A", false);
        assertFalse(BookmarkUtils.hasBookmarks(context));
        // -1 is findBookmarkId's answer when no bookmark has the key.
        assertEquals(-1, BookmarkUtils.findBookmarkId(context, key));

        BookmarkUtils.addBookmark(context, key, "Homme de Fer");
        int id = BookmarkUtils.findBookmarkId(context, key);
        // A positive id is what removeBookmark takes below to delete the row.
        assertTrue(id > 0);
        assertTrue(BookmarkUtils.hasBookmarks(context));

        BookmarkUtils.removeBookmark(context, id);
        assertEquals(-1, BookmarkUtils.findBookmarkId(context, key));
        assertFalse(BookmarkUtils.hasBookmarks(context));
    }

    @Test
    public void stopKeysCarryTheCodeAndTheStationFlagAndOtherKeysParseAsNothing() {
        assertEquals("stop-102A-false", BookmarkUtils.buildStopKey("102A", false));
        assertEquals("stop-102-true", BookmarkUtils.buildStopKey("102", true));
        assertEquals("102", BookmarkUtils.parseStopCode("stop-102-true"));
        assertTrue(BookmarkUtils.parseStopKeyFlag("stop-102-true"));
        assertFalse(BookmarkUtils.parseStopKeyFlag("stop-102A-false"));

        // Each key breaks a different part of the format: a missing "stop-" prefix, another
        // prefix, and an extra dash inside the code. All must give null and false.
        for (String key : new String[]{"102A-false", "line-102A-true", "stop-10-2A-true"}) {
            assertNull(key, BookmarkUtils.parseStopCode(key));
            assertFalse(key, BookmarkUtils.parseStopKeyFlag(key));
        }
    }
}
