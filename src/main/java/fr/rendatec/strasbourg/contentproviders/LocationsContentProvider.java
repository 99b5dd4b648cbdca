package fr.rendatec.strasbourg.contentproviders;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import fr.rendatec.strasbourg.Defaults;
import fr.rendatec.strasbourg.database.LocationsDatabaseHelper;
import fr.rendatec.strasbourg.rest.GeocoderService;
import fr.rendatec.strasbourg.rest.adapter.DateAdapter;
import fr.rendatec.strasbourg.rest.dto.GeocoderMapper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;
import timber.log.Timber;

import java.util.Locale;

public class LocationsContentProvider extends ContentProvider {
    private static final String AUTHORITY = "fr.rendatec.strasbourg.locationcontentprovider";
    public final static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/location");
    private static final int LOCATION_SEARCH = 10;
    private static final UriMatcher URI_MATCHER;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        // The * wildcard matches any single segment, so location alone or location/a/b matches
        // nothing.
        URI_MATCHER.addURI(AUTHORITY, "location/*", LOCATION_SEARCH);
    }

    private SQLiteOpenHelper dbHelper;
    private GeocoderService geocoderService;

    @Override
    public boolean onCreate() {
        this.dbHelper = new LocationsDatabaseHelper(getContext());
        // Prépare le service pour l'interrogation du service Maps
        final Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(Defaults.baseUrl("geocoder", "https://maps.googleapis.com/maps/api/"));
        // Enregistre l'adaptateur de dates
        final com.squareup.moshi.Moshi.Builder moshiBuilder = new com.squareup.moshi.Moshi.Builder();
        moshiBuilder.add(new DateAdapter());
        // Crée le convertisseur Moshi
        retrofitBuilder.addConverterFactory(MoshiConverterFactory.create(moshiBuilder.build()));

        // Retrofit builds an implementation of the GeocoderService interface whose responses are
        // parsed by the Moshi converter above.
        geocoderService = retrofitBuilder.build().create(GeocoderService.class);
        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
                        final String[] selectionArgs, final String sortOrder) {
        final int uriType = URI_MATCHER.match(uri);
        switch (uriType) {
            case LOCATION_SEARCH:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Projection, selection and sort order from the caller are ignored: every column is
        // returned, as CursorMapper.readLocation expects, for rows whose search_term equals the
        // segment exactly, ordered by _id.
        final Cursor cursor = db.query("locations", null, "search_term = ?",
                new String[]{uri.getLastPathSegment()}, null, null, "_id");
        // The service is called only when nothing is cached, so a term already stored is never
        // looked up again.
        if (cursor.getCount() == 0) {
            // Interroge le service pour le géocodage
            final Call<GeocoderMapper> call = geocoderService.geocode(
                    "YOUR_GOOGLE_MAPS_API_KEY",
                    uri.getLastPathSegment(),
                    true,
                    Locale.getDefault().toString(),
                    "48.515895,7.654984|48.636058,7.875054").clone();
            // enqueue runs the call in the background, so this method returns the empty cursor
            // before any result arrives.
            call.enqueue(new Callback<GeocoderMapper>() {
                        @Override
                        public void onFailure(Call<GeocoderMapper> call, Throwable t) {
                            Timber.e(t, "Unable to call geocoding webservice");
                        }

                        @Override
                        public void onResponse(Call<GeocoderMapper> call, Response<GeocoderMapper> response) {
                            if (response.isSuccessful()) {
                                final GeocoderMapper geocoderMapper = response.body();
                                // The HTTP call can succeed while the service reports an error
                                // status; only OK leads to stored rows.
                                if (!"OK".equals(geocoderMapper.getStatus())) {
                                    Timber.e("Error during geocoding: %s - %s", geocoderMapper.getStatus(),
                                            geocoderMapper.getErrorMessage());
                                } else {
                                    final ContentValues values = new ContentValues();
                                    final GeocoderMapper.Result[] results = geocoderMapper.getResults();
                                    for (final GeocoderMapper.Result result : results) {
                                        values.clear();
                                        values.put("search_term", uri.getLastPathSegment());
                                        // Seconds since the epoch, rounded: 1234567 ms gives
                                        // 1234.567 and is stored as 1235.
                                        values.put("date", Math.round(System.currentTimeMillis() / 1000.0));
                                        values.put("address", result.getFormatted_address());
                                        // feature_name, postal_code, locality and country stay
                                        // null, so readLocation yields null featureName and
                                        // country for these rows.
                                        values.put("type", "N/A");
                                        values.put("latitude", result.getGeometry().getLocation().getLat());
                                        values.put("longitude", result.getGeometry().getLocation().getLng());
                                        db.insert("locations", null, values);
                                    }
                                    // Reruns the query on the cursor already returned, so its
                                    // holder sees the inserted rows; no notifyChange is sent.
                                    cursor.requery();
                                }
                            } else {
                                // Nothing is stored here, or on failure or a non-OK status, so the
                                // next query for the term calls the service again.
                                Timber.e("Unable to call geocoding webservice: %s", response.message());
                            }
                        }
                    }
            );
        }
        return cursor;
    }

    @Override
    public String getType(final Uri uri) {
        return null;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        // Insert, update and delete here do nothing and report no row.
        return null;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection,
                      final String[] selectionArgs) {
        return 0;
    }
}
