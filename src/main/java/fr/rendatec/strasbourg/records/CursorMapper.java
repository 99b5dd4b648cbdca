/*
 * Copies the current row of a Cursor into plain records for stops, routes and geocoded locations,
 * finding each column by name. The read methods neither move nor close the cursor, so the caller
 * positions it on a row first. Every column named must be present, including those whose value is
 * read and discarded.
 */
package fr.rendatec.strasbourg.records;

import android.database.Cursor;
import android.graphics.Color;

public class CursorMapper {
    public final static class StopRecord {
        public int id;
        public float latitude;
        public float longitude;
        public String name;
    }

    public final static class RouteRecord {
        public String shortName;
        public String longName;
        public int type;
        public String color;
        public String textColor;

        public int getColor() {
            // color is expected as hex without the #, e.g. FF9900 becomes #FF9900; a null or
            // malformed value makes parseColor throw IllegalArgumentException.
            return Color.parseColor("#" + color);
        }

        public int getTextColor() {
            return Color.parseColor("#" + textColor);
        }
    }

    public final static class LocationRecord {
        public String featureName;
        public String address;
        public String country;
        public double latitude;
        public double longitude;
    }

    public static StopRecord readStop(final Cursor data) {
        final StopRecord record = new StopRecord();
        // Of the stop columns, only _id, coordinates and name are kept.
        record.id = data.getInt(data.getColumnIndex("_id"));
        data.getString(data.getColumnIndex("stop_id"));
        data.getString(data.getColumnIndex("stop_code"));
        record.latitude = data.getFloat(data.getColumnIndex("stop_lat"));
        record.longitude = data.getFloat(data.getColumnIndex("stop_lon"));
        record.name = data.getString(data.getColumnIndex("stop_name"));
        data.getString(data.getColumnIndex("stop_url"));
        return record;
    }

    public static RouteRecord readRoute(final Cursor data) {
        final RouteRecord record = new RouteRecord();
        // Only short and long names, type and both colours are kept.
        data.getInt(data.getColumnIndex("_id"));
        data.getString(data.getColumnIndex("route_id"));
        record.shortName = data.getString(data.getColumnIndex("route_short_name"));
        record.longName = data.getString(data.getColumnIndex("route_long_name"));
        data.getString(data.getColumnIndex("route_desc"));
        record.type = data.getInt(data.getColumnIndex("route_type"));
        record.color = data.getString(data.getColumnIndex("route_color"));
        record.textColor = data.getString(data.getColumnIndex("route_text_color"));
        return record;
    }

    public static LocationRecord readLocation(final Cursor data) {
        final LocationRecord location = new LocationRecord();

        // The cursor must also hold _id, search_term, date, postal_code, locality and type, though
        // their values are dropped.
        data.getInt(data.getColumnIndex("_id"));
        data.getString(data.getColumnIndex("search_term"));
        data.getInt(data.getColumnIndex("date"));
        // Rows inserted by LocationsContentProvider leave feature_name and country null, so
        // featureName and country come back null for them.
        location.featureName = data.getString(data.getColumnIndex("feature_name"));
        location.address = data.getString(data.getColumnIndex("address"));
        data.getString(data.getColumnIndex("postal_code"));
        data.getString(data.getColumnIndex("locality"));
        location.country = data.getString(data.getColumnIndex("country"));
        data.getString(data.getColumnIndex("type"));
        location.latitude = data.getFloat(data.getColumnIndex("latitude"));
        location.longitude = data.getFloat(data.getColumnIndex("longitude"));
        return location;
    }
}
