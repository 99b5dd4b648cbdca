package fr.rendatec.strasbourg.contentproviders;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import fr.rendatec.strasbourg.StandIn;
import fr.rendatec.strasbourg.records.CursorMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The place search cache over the geocoder (the stand-in server plays it). */
@RunWith(RobolectricTestRunner.class)
public class LocationsContentProviderTest {

    @Test
    public void geocodesANewTermOnceThenAnswersFromTheCache() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.withAppendedPath(LocationsContentProvider.CONTENT_URI, "place des arts");

        // A new term: no rows yet; the geocoder's reply fills the same cursor.
        Cursor first = resolver.query(uri, null, null, null, null);
        assertEquals(0, first.getCount());
        StandIn.await(() -> first.getCount() == 2);
        first.moveToFirst();
        CursorMapper.LocationRecord place = CursorMapper.readLocation(first);
        assertEquals("Musée des Arts Décoratifs, 2 place des Arts, 67000 Strasbourg", place.address);
        assertEquals(48.5875, place.latitude, 1e-4);
        assertEquals(7.7570, place.longitude, 1e-4);

        // The next time the rows are there at once, before any reply could arrive.
        Cursor again = resolver.query(uri, null, null, null, null);
        assertEquals(2, again.getCount());
        first.close();
        again.close();
    }
}
