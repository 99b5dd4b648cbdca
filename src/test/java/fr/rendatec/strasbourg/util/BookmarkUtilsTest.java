package fr.rendatec.strasbourg.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookmarkUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void addsFindsAndRemovesAStopBookmarkThroughTheProvider() {
        String key = BookmarkUtils.buildStopKey("102A", false);
        assertFalse(BookmarkUtils.hasBookmarks(context));
        assertEquals(-1, BookmarkUtils.findBookmarkId(context, key));

        BookmarkUtils.addBookmark(context, key, "Homme de Fer");
        int id = BookmarkUtils.findBookmarkId(context, key);
        assertTrue(id > 0);
        assertTrue(BookmarkUtils.hasBookmarks(context));

        BookmarkUtils.removeBookmark(context, id);
        assertEquals(-1, BookmarkUtils.findBookmarkId(context, key));
        assertFalse(BookmarkUtils.hasBookmarks(context));
    }
}
