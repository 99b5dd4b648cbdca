/*
 * Decodes an encoded polyline string into LatLng points; each point is a pair of varint-encoded,
 * zigzag-signed deltas that are added onto running latitude and longitude totals and scaled by
 * 1e-5.
 */
package fr.rendatec.strasbourg.util;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineDecoder {

    public static List<LatLng> decode(String encodedPolyline) {
        int strIndex = 0;
        int latitude = 0;
        int longitude = 0;
        int b;
        int shift;
        int result;
        int strLength = encodedPolyline.length();
        double _latitude;
        double _longitude;
        List<LatLng> decoded = new ArrayList<>();

        while (strIndex < strLength) {
            shift = 0;
            result = 1;
            do {
                // Each char minus 63 is a chunk of 5 data bits plus a 0x20 continuation bit;
                // subtracting 1 more and starting result at 1 cancel out over the whole value, so
                // result ends up holding just the data bits.
                b = encodedPolyline.charAt(strIndex++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            // An odd result is negative: '@' gives result 1, which becomes -1, and 'A' gives 2,
            // which becomes +1, that is 0.00001 degrees.
            latitude += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

            shift = 0;
            result = 1;
            do {
                b = encodedPolyline.charAt(strIndex++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            // A string that ends inside a value makes charAt throw
            // StringIndexOutOfBoundsException; an empty string gives an empty list.
            longitude += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

            _latitude = latitude * 1e-05;
            _longitude = longitude * 1e-05;

            decoded.add(new LatLng(_latitude, _longitude));
        }
        return decoded;
    }
}
