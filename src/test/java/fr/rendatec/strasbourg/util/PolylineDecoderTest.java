/*
 * Checks PolylineDecoder on the encoded polyline format. Each point is a delta from the previous
 * one in units of 1e-5 degree. A sample string must give three known points, an empty string no
 * points, and a cut-off string must fail.
 */
package fr.rendatec.strasbourg.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import org.junit.Test;

public class PolylineDecoderTest {

    @Test
    public void decodesRunningDeltasInHundredThousandthsOfADegree() {
        // The encoding format's own example: three points with positive and negative deltas.
        List<LatLng> points = PolylineDecoder.decode("_p~iF~ps|U_ulLnnqC_mqNvxq`@");
        assertEquals(3, points.size());
        assertPoint(38.5, -120.2, points.get(0));
        // Deltas are summed: the second point is the first plus (2.2, -0.75), and the third is the
        // second plus (2.552, -5.503).
        assertPoint(40.7, -120.95, points.get(1));
        assertPoint(43.252, -126.453, points.get(2));

        assertTrue(PolylineDecoder.decode("").isEmpty());
        // A point cut off after its latitude.
        assertThrows(StringIndexOutOfBoundsException.class, () -> PolylineDecoder.decode("_p~iF"));
    }

    private static void assertPoint(double lat, double lng, LatLng point) {
        // The 1e-9 tolerance absorbs rounding when 1e-5 degree units become doubles.
        assertEquals(lat, point.latitude, 1e-9);
        assertEquals(lng, point.longitude, 1e-9);
    }
}
