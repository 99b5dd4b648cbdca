/*
 * Checks BookmarksContentProvider through the app's ContentResolver, with rows added by
 * BookmarkUtils.addBookmark. One test moves a bookmark through the reorder path and reads back the
 * ordre column, then deletes by id and by the list URI. The other checks that a selection joined
 * with OR cannot reach past the bookmark named in the path. order renders the table as ident:ordre
 * pairs, so each state fits one assertion.
 */
package fr.rendatec.strasbourg.contentproviders;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import fr.rendatec.strasbourg.util.BookmarkUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookmarksContentProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    @Test
    public void reorderRenumbersTheRowsAndPutsOneAtThePositionAndDeleteByIdKeepsToThatRow() {
        // Each added bookmark takes the next ordre, giving 1, 2 and 3 for the three codes.
        for (String code : new String[]{"101A", "102A", "103A"}) {
            BookmarkUtils.addBookmark(context, code, "name");
        }
        assertEquals("101A:1 102A:2 103A:3", order());
        // Trace: moving 103A to 0 leaves the others at 1 and 2. Moving it to 2 gives it 2 and
        // pushes 102A, which held 2, up to 3, while 101A keeps 1 and nothing takes 0 again.
        reorder("103A", 0);
        assertEquals("103A:0 101A:1 102A:2", order());
        reorder("103A", 2);
        assertEquals("101A:1 103A:2 102A:3", order());

        // The id in the path is ANDed with the selection; the list URI deletes what matches.
        Uri first = ContentUris.withAppendedId(BookmarksContentProvider.CONTENT_URI, BookmarkUtils.findBookmarkId(context, "101A"));
        // The path holds the id of 101A, so ident=102A matches no row and nothing is deleted; with
        // ident=101A the same URI deletes exactly that row.
        assertEquals(0, resolver.delete(first, "ident=?", new String[]{"102A"}));
        assertEquals(1, resolver.delete(first, "ident=?", new String[]{"101A"}));
        assertEquals("103A:2 102A:3", order());
        // With no id in the path the selection alone decides: both remaining rows still carry the
        // name they were added with.
        assertEquals(2, resolver.delete(BookmarksContentProvider.CONTENT_URI, "name=?", new String[]{"name"}));
        assertEquals("", order());
    }

    @Test
    public void aSelectionWithOrStaysWithinTheBookmarkOfThePath() {
        for (String code : new String[]{"101A", "102A", "103A"}) {
            BookmarkUtils.addBookmark(context, code, "name");
        }
        Uri first = ContentUris.withAppendedId(BookmarksContentProvider.CONTENT_URI, BookmarkUtils.findBookmarkId(context, "101A"));
        String either = "ident=? OR ident=?";
        String[] codes = {"101A", "102A"};
        ContentValues renamed = new ContentValues();
        renamed.put("name", "renamed");

        // On its own the OR clause would match two rows; the counts of 1 show that the path id
        // still limits both the update and the delete to 101A.
        assertEquals(1, resolver.update(first, renamed, either, codes));
        assertEquals(1, resolver.delete(first, either, codes));
        assertEquals("102A:2 103A:3", order());
    }

    /**
     * Sends the target as the position value to the reorder/<id> path; the update count is not
     * checked, only the order read afterwards.
     */
    private void reorder(String ident, int position) {
        ContentValues values = new ContentValues();
        values.put("position", position);
        resolver.update(Uri.withAppendedPath(BookmarksContentProvider.CONTENT_URI,
                "reorder/" + BookmarkUtils.findBookmarkId(context, ident)), values, null, null);
    }

    /**
     * Reads every row sorted by ordre and joins them as ident:ordre, so an empty table gives the
     * empty string.
     */
    private String order() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = resolver.query(BookmarksContentProvider.CONTENT_URI, new String[]{"ident", "ordre"}, null, null, "ordre")) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + ":" + c.getInt(1));
            }
        }
        return String.join(" ", rows);
    }
}
