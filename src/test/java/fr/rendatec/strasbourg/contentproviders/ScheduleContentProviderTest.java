/*
 * Checks how ScheduleContentProvider reports changes, through applyBatch and through single
 * inserts. Rows are keyed by a stop code in the path, and an observer on the base URI, with
 * descendants, collects each change URI. The first test expects a delete-and-insert batch to give
 * one notification for the stop and to leave the rows sortable by sequence, with the stop code
 * filled in. The second expects that a batch failing partway does not keep a later insert from
 * notifying.
 */
package fr.rendatec.strasbourg.contentproviders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScheduleContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void aBatchForOneStopReplacesItsRowsAndNotifiesOnce() throws Exception {
        Uri stop = Uri.withAppendedPath(ScheduleContentProvider.CONTENT_URI, "102A");
        // Inserted before the observer is registered, so this row's own notification is not
        // counted.
        resolver.insert(stop, row(0, "old"));
        final List<Uri> changes = new ArrayList<>();
        // With a null handler, onChange runs on the thread that delivers the change, so the list
        // can be checked as soon as the call returns.
        resolver.registerContentObserver(ScheduleContentProvider.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changes.add(uri);
            }
        });

        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        // Three operations are expected to give a single change: the old row is removed, and the
        // two new ones are inserted out of sequence order.
        batch.add(ContentProviderOperation.newDelete(stop).build());
        batch.add(ContentProviderOperation.newInsert(stop).withValues(row(1, "second")).build());
        batch.add(ContentProviderOperation.newInsert(stop).withValues(row(0, "first")).build());
        resolver.applyBatch("fr.rendatec.strasbourg.schedulecontentprovider", batch);

        // One entry equal to the stop URI, not one entry per operation.
        assertEquals(List.of(stop), changes);
        // Sorting by sequence puts first (0) before second (1) despite the insert order; stop_code
        // was never in the values, so the provider takes it from the path.
        try (Cursor c = resolver.query(stop, new String[]{"destination", "stop_code"}, null, null, "sequence")) {
            assertEquals(2, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals("first", c.getString(0));
            assertEquals("102A", c.getString(1));
        }
    }

    @Test
    public void anInsertAfterAFailedBatchStillNotifies() {
        Uri stop = Uri.withAppendedPath(ScheduleContentProvider.CONTENT_URI, "104A");
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(ContentProviderOperation.newInsert(stop).withValues(row(0, "first")).build());
        // Only one row exists for 104A, so expecting two makes the batch throw
        // OperationApplicationException after its insert.
        batch.add(ContentProviderOperation.newAssertQuery(stop).withExpectedCount(2).build());
        assertThrows(OperationApplicationException.class,
                () -> resolver.applyBatch("fr.rendatec.strasbourg.schedulecontentprovider", batch));

        final List<Uri> changes = new ArrayList<>();
        // Registered only after the failure, so anything recorded comes from the insert below.
        resolver.registerContentObserver(ScheduleContentProvider.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changes.add(uri);
            }
        });
        resolver.insert(stop, row(1, "second"));
        // Exactly one change for the stop, as for an insert that follows no batch.
        assertEquals(List.of(stop), changes);
    }

    /**
     * Builds insert values with only sequence and destination; the stop code comes from the URI.
     */
    private static ContentValues row(int sequence, String destination) {
        ContentValues values = new ContentValues();
        values.put("sequence", sequence);
        values.put("destination", destination);
        return values;
    }
}
