/*
 * Read-only content provider over a prebuilt SQLite transit database of routes, trip summaries and
 * stops. A static UriMatcher maps each incoming URI to a match code. query switches on that code
 * to give a strict SQLiteQueryBuilder its tables, WHERE fragments, grouping and sort order, then
 * runs a single query. Search-suggestion URIs skip the builder and go through querySuggestions,
 * which returns rows shaped for the Android search UI. onCreate must run first because it creates
 * the database helper used by both paths; insert, update, delete and getType do nothing.
 */
package fr.rendatec.strasbourg.contentproviders;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import fr.rendatec.strasbourg.Defaults;
import fr.rendatec.strasbourg.database.PrebuiltDatabaseHelper;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TransportsContentProvider
extends ContentProvider
{
	/**
	 * Public URIs that clients pass to the resolver; each path matches a pattern registered in the
	 * static block.
	 */
	public final static Uri routesUri = Uri.parse("content://strasbourg.transportcontentprovider.example/transports/routes");
	public final static Uri tripsUri = Uri.parse("content://strasbourg.transportcontentprovider.example/transports/trips");
	public final static Uri stopsUri = Uri.parse("content://strasbourg.transportcontentprovider.example/transports/stops");
	public final static Uri stopsRoutesUri = Uri.parse("content://strasbourg.transportcontentprovider.example/transports/stops_routes");
	public final static Uri markersUri = Uri.parse("content://strasbourg.transportcontentprovider.example/transports/markers");

	/**
	 * Match codes returned by uriMatcher.match. Only their distinctness matters, since query
	 * switches on them.
	 */
	private static final int ROUTES = 20;
	private static final int ROUTE_BY_ID = 21;

	private static final int TRIPS = 30;
	private static final int TRIP_BY_ID = 31;

	private static final int STOPS = 40;
	private static final int STOP_BY_ID = 41;

	private static final int STOPS_ROUTES = 50;
	private static final int MARKERS = 200;
	private static final int PROXIMITY = 300;

	private static final int SUGGESTION = 100;
	private static final int SUGGEST_ALL_DIRECTIONS = 101;

	/**
	 * Static, so the patterns are registered once, when the class loads, and shared by every
	 * provider instance.
	 */
	private static final UriMatcher uriMatcher;

	private PrebuiltDatabaseHelper databaseHelper;

	static
	{
		Uri.parse("content://strasbourg.transportcontentprovider.example/transports/proximity");
		Uri.parse("content://strasbourg.transportcontentprovider.example/search_suggest_query");
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("strasbourg.transportcontentprovider.example", "transports/" + "routes", ROUTES);
		uriMatcher.addURI("strasbourg.transportcontentprovider.example", "transports/" + "routes/#", ROUTE_BY_ID);
		uriMatcher.addURI("strasbourg.transportcontentprovider.example", "transports/" + "trips", TRIPS);
		uriMatcher.addURI("strasbourg.transportcontentprovider.example", "transports/" + "trips/#", TRIP_BY_ID);
		uriMatcher.addURI("strasbourg.transportcontentprovider.example", "transports/" + "stops", STOPS);
		uriMatcher.addURI("strasbourg.transportcontentprovider.example", "transports/" + "stops/#", STOP_BY_ID);
		uriMatcher.addURI("strasbourg.transportcontentprovider.example", "transports/" + "stops_routes", STOPS_ROUTES);
		uriMatcher.addURI("strasbourg.transportcontentprovider.example", "transports/" + "markers", MARKERS);
		// A PROXIMITY URI looks like transports/proximity/lat/48.58/lon/7.75. Path segment 3 holds
		// the latitude and segment 5 the longitude, which are the indexes read in query.
		uriMatcher.addURI("strasbourg.transportcontentprovider.example", "transports/" + "proximity/" + "lat/*/lon/*", PROXIMITY);
		// The generic/ prefix selects the all-directions suggestion variant; the bare
		// search_suggest_query path selects plain per-stop suggestions.
		uriMatcher.addURI("strasbourg.transportcontentprovider.example", "generic/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SUGGEST_ALL_DIRECTIONS);
		uriMatcher.addURI("strasbourg.transportcontentprovider.example", SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SUGGESTION);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		// Writes are not supported: delete and update report zero rows, and insert and getType
		// return null.
		return 0;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	@Override
	public boolean onCreate()
	{
		databaseHelper = new PrebuiltDatabaseHelper(getContext(), "strasbourg_cts.db", new String[] {"strasbourg_cts.db"}, Defaults.defaultCount, Defaults.defaultFlag);
		// Returning true reports a successful load. The database itself is only requested later,
		// inside query and querySuggestions.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		int match;
		SQLiteQueryBuilder sqLiteQueryBuilder;
		Cursor cursor = null;
		String limit;
		// Default grouping, kept for the global and per-route stop listings
		String groupBy = "CAST(stop_code as decimal)";

		sqLiteQueryBuilder = new SQLiteQueryBuilder();
		// Strict mode makes the builder check the caller's selection so it cannot reach outside
		// its own clause.
		sqLiteQueryBuilder.setStrict(true);

		// The limit parameter is only passed to the suggestion branches; every other branch
		// ignores it.
		limit = uri.getQueryParameter("limit");
		match = uriMatcher.match(uri);
		switch(match)
		{
		case SUGGEST_ALL_DIRECTIONS:
			// The typed text is the last path segment, lowercased before the LIKE match.
			cursor = querySuggestions(uri.getLastPathSegment().toLowerCase(), limit, true);
			break;

		case SUGGESTION:
			cursor = querySuggestions(uri.getLastPathSegment().toLowerCase(), limit, false);
			break;

		case ROUTES:
		case ROUTE_BY_ID:
			{
				// Route listings are not grouped by stop code unless a stop filter below sets a
				// grouping.
				groupBy = null;
				String stopCode = uri.getQueryParameter("stopCode");

				sqLiteQueryBuilder.setTables("routes");
				switch(match)
				{
				case ROUTES:
					if(stopCode != null)
					{
						// With a stopCode, joins through trip summaries to find the routes serving
						// that stop. Grouping by routes._id lists each route once, even when many
						// trips pass the stop.
						sqLiteQueryBuilder.setTables("tripsums"
						                             + " INNER JOIN lk_tripsums_stops ON (lk_tripsums_stops.tripsum_id = tripsums._id)"
						                             + " INNER JOIN routes ON (tripsums.route_id=routes._id)"
						                             + " INNER JOIN stops ON (stops._id=lk_tripsums_stops.stop_id)"
						                            );
						// With global=true, the stored code is cast to a number, so leading zeros
						// in the column don't affect the match. Otherwise the text must match
						// exactly. appendWhereEscapeString quotes the value in both cases.
						if(uri.getBooleanQueryParameter("global", false))
						{
							sqLiteQueryBuilder.appendWhere("CAST(stops.stop_code as decimal) = ");
							sqLiteQueryBuilder.appendWhereEscapeString(stopCode);
						}
						else
						{
							sqLiteQueryBuilder.appendWhere("stops.stop_code= ");
							sqLiteQueryBuilder.appendWhereEscapeString(stopCode);
						}
						groupBy = "routes._id";
					}
					break;

				case ROUTE_BY_ID:
					// The # pattern only matches digits, so the appended segment is numeric here.
					sqLiteQueryBuilder.appendWhere("routes._id = " + uri.getLastPathSegment());
					break;
				}

				break;
			}

		case TRIPS:
		case TRIP_BY_ID:
			{
				groupBy = null;
				// routeId is optional; without it, every trip summary row is returned.
				String routeId = uri.getQueryParameter("routeId");

				sqLiteQueryBuilder.setTables("tripsums");
				switch(match)
				{
				case TRIPS:
					if(routeId != null)
					{
						sqLiteQueryBuilder.appendWhere("route_id = ");
						sqLiteQueryBuilder.appendWhereEscapeString(routeId);
					}
					break;

				case TRIP_BY_ID:
					sqLiteQueryBuilder.appendWhere("tripsums._id = " + uri.getLastPathSegment());
					break;
				}

				break;
			}

		case STOPS:
		case STOP_BY_ID:
			{
				// Filters are checked in order: global first, then routeId, then tripId. The
				// global and route branches keep the default stop_code grouping.
				String routeId = uri.getQueryParameter("routeId");
				String tripId = uri.getQueryParameter("tripId");
				sqLiteQueryBuilder.setTables("stops");
				switch(match)
				{
				case STOP_BY_ID:
					sqLiteQueryBuilder.appendWhere("stops._id = " + uri.getLastPathSegment());
					groupBy = null;
					break;

				case STOPS:
					if(uri.getBooleanQueryParameter("global", false))
						sqLiteQueryBuilder.appendWhere("stops._id != \"999\"");
					else if(routeId != null)
					{
						sqLiteQueryBuilder.setTables("tripsums"
						                             + " INNER JOIN lk_tripsums_stops ON (lk_tripsums_stops.tripsum_id = tripsums._id)"
						                             + " INNER JOIN routes ON (tripsums.route_id=routes._id)"
						                             + " INNER JOIN stops ON (stops._id=lk_tripsums_stops.stop_id)"
						                            );
						sqLiteQueryBuilder.appendWhere("stops._id != \"999\" AND routes._id=");
						sqLiteQueryBuilder.appendWhereEscapeString(routeId);
					}
					else if(tripId != null)
					{
						sqLiteQueryBuilder.setTables("stops INNER JOIN lk_tripsums_stops ON (lk_tripsums_stops.stop_id=stops._id)");
						sqLiteQueryBuilder.appendWhere("lk_tripsums_stops.tripsum_id=");
						sqLiteQueryBuilder.appendWhereEscapeString(tripId);
						// Grouping on stop_id lists each stop once, even if it appears more than
						// once in the trip's link rows.
						groupBy = "lk_tripsums_stops.stop_id";
					}
					else
						groupBy = null;
					break;
				}
				break;
			}

		case STOPS_ROUTES:
		case MARKERS:
		case PROXIMITY:
			{
				// All three cases share a four-table join, where each row is one stop on one trip
				// summary.
				sqLiteQueryBuilder.setTables("tripsums"
				                             + " INNER JOIN lk_tripsums_stops ON (lk_tripsums_stops.tripsum_id = tripsums._id)"
				                             + " INNER JOIN routes ON (tripsums.route_id=routes._id)"
				                             + " INNER JOIN stops ON (stops._id=lk_tripsums_stops.stop_id)"
				                            );
				if(match == STOPS_ROUTES) groupBy = "lk_tripsums_stops.tripsum_id";
				else if(match == MARKERS)
				{
					// One marker row per coordinate pair. The caller's sortOrder is replaced by
					// stops._id.
					groupBy = "stop_lat, stop_lon";
					sortOrder = "stops._id";
				}
				else
				{
					// sqlEscapeString wraps each value in single quotes, so 48.58 becomes '48.58'
					// inside the expression.
					final String lat = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(3));
					final String lon = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(5));
					// Squared distance, enough to sort stops by proximity. No projection keeps every column.
					List<String> listProjection = new ArrayList<>(Arrays.asList(projection == null ? new String[] {"*"} : projection));
					// Example: for lat 48.58, lon 7.75 and a stop at 48.57, 7.73, pseudo_distance
					// = 0.01² + 0.02² = 0.0005. The unit is squared degrees with no longitude
					// scaling, so it only serves for ordering.
					listProjection.add("((" + lat + " - stop_lat) * (" + lat + " - stop_lat)  + ("
					                   + lon + " - stop_lon) * (" + lon + " - stop_lon)) AS pseudo_distance");
					projection = listProjection.toArray(new String[] {});
					// The LIMIT clause rides inside sortOrder after ORDER BY, so at most 40 rows
					// come back. Any caller sort order is discarded.
					sortOrder = "pseudo_distance ASC LIMIT 40";
					groupBy = null;
				}
			}
			break;

		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		// Only the suggestion branches set cursor, so a non-null value here skips the builder
		// query.
		if(cursor == null)
			try
			{
				cursor = sqLiteQueryBuilder.query(
				             databaseHelper.getWritableDatabase(),
				             projection,
				             selection,
				             selectionArgs,
				             groupBy,
				             null,
				             sortOrder
				         );
				// Registering the request URI lets content observers watching it refresh this
				// cursor. The getContext check avoids a NullPointerException when no context is
				// attached.
				if(getContext() != null)
					cursor.setNotificationUri(getContext().getContentResolver(), uri);
			}
			catch(SQLiteException ex)
			{
				// On SQL failure the error is logged and query returns null, so callers must
				// handle a null cursor.
				Timber.e(ex, "Erreur lors de l'interrogation SQL");
			}

		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}

	/**
	 * Aliases stop columns to the SearchManager suggestion names, such as suggest_text_1 and
	 * suggest_intent_action, so the search UI can display rows and build intents from them. For
	 * example, the query "gare" matches any stop name containing that substring.
	 */
	private Cursor querySuggestions(String query, String limit, boolean allDirections)
	{
		SQLiteDatabase database = databaseHelper.getWritableDatabase();
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		Cursor[] cursors = new Cursor[2];
		Cursor cursorAllDirections = null;

		if(allDirections)
		{
			// The all-directions rows are grouped by stop_name, giving one row per name. Each row
			// has a fixed second line and fires a SEARCH action with the name as its query.
			final String sqlStops =
			    "_id AS _id"
			    + ", " + "stop_name AS suggest_text_1"
			    +
			    ", " + "('Toutes directions') AS suggest_text_2"
			    + ", " + "stop_name AS suggest_intent_query"
			    + ", " + "stop_id AS suggest_intent_extra_data"
			    + ", " + "('android.intent.action.SEARCH') AS suggest_intent_action";
			queryBuilder.setTables("stops");
			// The limit applies only to this query; the per-stop query below has no limit.
			cursorAllDirections = queryBuilder.query(
			                          database,
			                          new String[] {sqlStops},
			                          "stop_name LIKE ?",
			                          new String[] {"%" + query + "%"},
			                          "stop_name",
			                          null,
			                          "stop_name ASC",
			                          limit
			                      );
		}

		// The per-stop rows show the stop code as the second line, carry _id as intent data and
		// fire a VIEW action.
		final String sqlStops =
		    "_id AS _id"
		    + ", " + "stop_name AS suggest_text_1"
		    + ", " + "stop_code AS suggest_text_2"
		    + ", " + "_id AS suggest_intent_data"
		    + ", " + "stop_id AS suggest_intent_extra_data"
		    + ", " + "('android.intent.action.VIEW') AS suggest_intent_action";
		queryBuilder.setTables("stops");
		cursors[1] = queryBuilder.query(
		                 database,
		                 new String[] {sqlStops},
		                 "stop_name LIKE ?",
		                 new String[] {"%" + query + "%"},
		                 null,
		                 null,
		                 "stop_name ASC"
		             );
		// When allDirections is set, the merged cursor lists the all-directions rows first and the
		// per-stop rows after them. Otherwise only cursors[1] is returned and slot 0 stays null.
		cursors[0] = cursorAllDirections;
		return
		    !allDirections
		    ? cursors[1]
		    :
		    new MergeCursor(cursors);
	}
}
