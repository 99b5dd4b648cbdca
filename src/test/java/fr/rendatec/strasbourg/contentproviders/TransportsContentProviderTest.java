/*
 * Queries TransportsContentProvider through the ContentResolver, over the database shipped as an
 * asset, and checks counts and values for routes, trips, stops, markers, nearby stops and search
 * suggestions. Most checks go through column, which projects one column and collects it as
 * strings. Filters travel as query parameters or as path segments. The proximity and suggestion
 * cases parse URIs on BASE directly.
 */
package fr.rendatec.strasbourg.contentproviders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The provider as the manifest registers it, over the shipped assets/strasbourg_cts.db. */
@RunWith(RobolectricTestRunner.class)
public class TransportsContentProviderTest {

    /**
     * Hand-written authority for the paths built as strings; it must match the authority the
     * provider is registered under, or the resolver finds no provider.
     */
    private static final String BASE = "content://strasbourg.transportcontentprovider.example/";

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void answersRoutesAllByIdAndByStopCodeGlobalOrExact() {
        // Eight routes in the whole table; id 3, appended to the path, selects route C alone.
        assertEquals(8, column(TransportsContentProvider.routesUri, "route_short_name", null, null).size());
        assertEquals(List.of("C"), column(ContentUris.withAppendedId(TransportsContentProvider.routesUri, 3), "route_short_name", null, null));
        // Both platforms of station 102 are served by trips of A, B, C, D and F: one row per route.
        assertEquals(List.of("A", "B", "C", "D", "F"), column(routesAt("102", true), "route_short_name", null, "route_order"));
        assertEquals(List.of("A", "B", "C", "D", "F"), column(routesAt("102A", false), "route_short_name", null, "route_order"));
        // Without global the stop code must match exactly, and no stop carries the bare station
        // code 102, so nothing comes back.
        assertTrue(column(routesAt("102", false), "route_short_name", null, null).isEmpty());
    }

    @Test
    public void answersTripsByRouteAndById() {
        // The route filter travels as the routeId query parameter; both headsigns of route 1 come
        // back, sorted by the given order.
        Uri byRoute = TransportsContentProvider.tripsUri.buildUpon().appendQueryParameter("routeId", "1").build();
        assertEquals(List.of("Campus Sud", "Les Tilleuls"), column(byRoute, "trip_headsign", null, "trip_headsign"));
        assertEquals(List.of("Dépôt Nord"), column(ContentUris.withAppendedId(TransportsContentProvider.tripsUri, 13), "trip_headsign", null, null));
    }

    @Test
    public void answersStopsGlobalWithout999ByRouteByTripAndById() {
        Uri stops = TransportsContentProvider.stopsUri;
        // One row per station, the depot 999 left out.
        String station = "CAST(stop_code as decimal) AS station";
        // The projection casts the code to a number under the alias station, so 102A and 102B both
        // read back as 102; column strips the text up to " AS " to find that alias.
        List<String> global = column(stops.buildUpon().appendQueryParameter("global", "true").build(), station, null, "stop_code");
        // Fourteen stations remain once the depot is left out; the route 7 list below leaves the
        // depot out too, though the route calls there.
        assertEquals(14, global.size());
        assertFalse(global.contains("999"));
        // Bus 10 (route 7) calls at stations 101, 106, 109, 110 and at the depot.
        assertEquals(List.of("101", "106", "109", "110"),
                column(stops.buildUpon().appendQueryParameter("routeId", "7").build(), station, null, "stop_code"));
        // A trip lists each of its stops once, the depot included.
        assertEquals(List.of("101A", "106A", "110A", "109A", "999"),
                column(stops.buildUpon().appendQueryParameter("tripId", "13").build(), "stop_code", null, "stop_sequence"));
        // The stop with id 3 is the platform 102A.
        assertEquals(List.of("102A"), column(ContentUris.withAppendedId(stops, 3), "stop_code", null, null));
        // With no filter parameter, the stops path still applies a raw selection on stop_code.
        assertEquals(List.of("Place du Marché"), column(stops, "stop_name", "stop_code = '102B'", null));
    }

    @Test
    public void answersStopsRoutesMarkersAndTheFortyNearestStops() {
        // One row per trip of the route.
        assertEquals(2, column(TransportsContentProvider.stopsRoutesUri, "trip_headsign", "routes._id = 1", null).size());
        // One marker per coordinate pair: the two platforms of 14 stations, and the depot.
        assertEquals(29, column(TransportsContentProvider.markersUri, "stop_name", null, null).size());

        // The coordinates ride in the path, after lat and after lon.
        Uri proximity = Uri.parse(BASE + "transports/proximity/lat/48.5832/lon/7.7463");
        List<String> nearest = new ArrayList<>();
        // Starts below any distance, so the first row always passes the order check.
        double last = -1;
        // Names are asked for in descending order, yet the loop requires pseudo_distance never to
        // decrease, so the rows come back by distance and the asked-for order does not win; Place
        // du Marché is nearest.
        try (Cursor c = resolver.query(proximity, new String[]{"stop_name"}, null, null, "stop_name DESC")) {
            while (c.moveToNext()) {
                nearest.add(c.getString(0));
                double distance = c.getDouble(c.getColumnIndexOrThrow("pseudo_distance"));
                assertTrue(distance >= last);
                last = distance;
            }
        }
        // The answer is capped at forty rows.
        assertEquals(40, nearest.size());
        assertEquals("Place du Marché", nearest.get(0));
        // No projection asks for every column, the distance included.
        try (Cursor c = resolver.query(proximity, null, null, null, null)) {
            assertEquals(40, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals("Place du Marché", c.getString(c.getColumnIndexOrThrow("stop_name")));
            assertTrue(c.getColumnIndex("pseudo_distance") >= 0);
        }
    }

    @Test
    public void suggestsStopsWithTheLimitOnlyOnTheAllDirectionsRows() {
        // The term matches whatever its case. This path gives only platform rows, one per platform
        // code, and limit=1 does not cut them.
        List<String> perStop = column(Uri.parse(BASE + "search_suggest_query/PLACE?limit=1"), "suggest_text_2", null, null);
        assertEquals(List.of("106A", "106B", "102A", "102B"), perStop);

        // The generic path gives one all-directions row per station first, then the platform rows.
        List<String> all = column(Uri.parse(BASE + "generic/search_suggest_query/place"), "suggest_text_1", null, null);
        assertEquals(List.of("Place des Arts", "Place du Marché", "Place des Arts", "Place des Arts", "Place du Marché", "Place du Marché"), all);
        // With limit=1 only the all-directions rows are cut, to one, while all four platform rows
        // stay.
        List<String> limited = column(Uri.parse(BASE + "generic/search_suggest_query/place?limit=1"), "suggest_text_2", null, null);
        assertEquals(List.of("Toutes directions", "106A", "106B", "102A", "102B"), limited);

        // An unknown path is rejected with IllegalArgumentException, not answered with an empty
        // cursor.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(Uri.parse(BASE + "transports/unknown"), null, null, null, null));
    }

    /**
     * Builds the routes URI filtered by stopCode; global is true for a station-wide match and
     * false for an exact stop code.
     */
    private static Uri routesAt(String stopCode, boolean global) {
        return TransportsContentProvider.routesUri.buildUpon().appendQueryParameter("stopCode", stopCode)
                .appendQueryParameter("global", String.valueOf(global)).build();
    }

    /**
     * Reads one column from every row as a string, with no selection arguments. Example:
     * "CAST(stop_code as decimal) AS station" is looked up as station. A plain name has no " AS "
     * and is used as is. The lowercase as inside CAST is not matched, since the pattern is
     * case-sensitive.
     */
    private List<String> column(Uri uri, String column, String selection, String sortOrder) {
        List<String> values = new ArrayList<>();
        try (Cursor c = resolver.query(uri, new String[]{column}, selection, null, sortOrder)) {
            while (c.moveToNext()) {
                values.add(c.getString(c.getColumnIndexOrThrow(column.replaceAll(".* AS ", ""))));
            }
        }
        return values;
    }
}
