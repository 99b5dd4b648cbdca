/*
 * Holds a geocoding reply as parsed from JSON. Each result nests its coordinates in geometry, then
 * location, so a caller reaches latitude through the result, its geometry and its location; status
 * and errorMessage describe the whole reply.
 */
package fr.rendatec.strasbourg.rest.dto;

import com.squareup.moshi.Json;

/**
 * Body of GeocoderService.geocode: a status ("OK", "ZERO_RESULTS", ...), an optional error message
 * and the results, each with its formatted address and location.
 */
public class GeocoderMapper {

    private String status;

    /**
     * The JSON key differs from the field name, so it is mapped explicitly.
     */
    @Json(name = "error_message")
    private String errorMessage;

    /**
     * Null when the JSON has no results key.
     */
    private Result[] results;

    public String getErrorMessage() {
        return errorMessage;
    }

    public Result[] getResults() {
        return results;
    }

    public String getStatus() {
        return status;
    }

    public static class Result {

        /**
         * Named exactly as the JSON key, so it needs no mapping.
         */
        private String formatted_address;

        private Geometry geometry;

        public String getFormatted_address() {
            return formatted_address;
        }

        public Geometry getGeometry() {
            return geometry;
        }
    }

    public static class Geometry {

        private Location location;

        public Location getLocation() {
            return location;
        }
    }

    public static class Location {

        /**
         * Primitives, so a missing coordinate reads as 0.0.
         */
        private double lat;

        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
