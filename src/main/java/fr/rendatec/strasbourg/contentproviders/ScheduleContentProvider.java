package fr.rendatec.strasbourg.contentproviders;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import fr.rendatec.strasbourg.database.ScheduleDatabaseHelper;

import java.util.ArrayList;

public class ScheduleContentProvider extends ContentProvider {
  private static final String AUTHORITY = "fr.rendatec.strasbourg.schedulecontentprovider";
  public final static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/schedule/stop");
  private static final int STOP = 1;
  private static final UriMatcher URI_MATCHER;

  static {
    URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    URI_MATCHER.addURI(AUTHORITY, "schedule/stop/*", STOP);
  }

  private ScheduleDatabaseHelper dbHelper = null;
  // Per thread, so a batch holds back only its own notifications, not those of other callers.
  private final ThreadLocal<Boolean> applyingBatch = new ThreadLocal<>();

  @Override
  public boolean onCreate() {
    dbHelper = new ScheduleDatabaseHelper(getContext());
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection,
                      String[] selectionArgs, String sortOrder) {
    final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
    queryBuilder.setStrict(true);
    final SQLiteDatabase db = dbHelper.getWritableDatabase();
    switch (URI_MATCHER.match(uri)) {
      case STOP:
        queryBuilder.setTables("results");
        // appendWhereEscapeString quotes the segment as an SQL string literal, so stop 42 gives
        // stop_code='42', ANDed with the caller's selection.
        queryBuilder.appendWhere("stop_code=");
        queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
        break;
      default:
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    Cursor c = queryBuilder.query(db, projection, selection,
        selectionArgs, null, null, sortOrder);

    // Register to watch a content URI for changes.
    if (getContext() != null) {
      c.setNotificationUri(getContext().getContentResolver(), uri);
    }

    return c;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Uri insert(final Uri uri, final ContentValues values) {
    // Any other URI inserts nothing but is still notified and returned; on a match the caller's
    // ContentValues gains stop_code.
    if (URI_MATCHER.match(uri) == STOP) {
      values.put("stop_code", uri.getLastPathSegment());
      dbHelper.getWritableDatabase().insert("results", null, values);
    }
    if (!Boolean.TRUE.equals(applyingBatch.get()) && null != getContext()) {
      getContext().getContentResolver().notifyChange(uri, null);
    }
    // The request URI is returned, not one naming the new row.
    return uri;
  }

  @Override
  public ContentProviderResult[] applyBatch(final ArrayList<ContentProviderOperation> operations)
      throws OperationApplicationException {
    // Example: three inserts on stop/42 give one notification; inserts on stop/42 and stop/7 make
    // sameUri false and each operation notifies itself. An empty list leaves uri null, so nothing
    // is sent.
    boolean sameUri = true;
    Uri uri = null;
    for (final ContentProviderOperation operation : operations) {
      if (uri == null) {
        uri = operation.getUri();
      } else if (!operation.getUri().equals(uri)) {
        sameUri = false;
      }
    }
    final ContentProviderResult[] results;
    if (sameUri) {
      // Une seule notification pour tout le lot
      applyingBatch.set(true);
      try {
        results = super.applyBatch(operations);
      } finally {
        // The flag is cleared even when an operation throws; the exception then skips the single
        // notification.
        applyingBatch.set(false);
      }
      if (uri != null && getContext() != null) {
        getContext().getContentResolver().notifyChange(uri, null);
      }
    } else {
      results = super.applyBatch(operations);
    }
    return results;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    int count = 0;
    // The selection and its arguments are ignored: every row of the stop is deleted.
    if (URI_MATCHER.match(uri) == STOP) {
      final SQLiteDatabase db = dbHelper.getWritableDatabase();
      count = db.delete("results", "stop_code=?",
          new String[]{uri.getLastPathSegment()});
    }
    if (!Boolean.TRUE.equals(applyingBatch.get()) && getContext() != null) {
      getContext().getContentResolver().notifyChange(uri, null);
    }
    return count;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection,
                    String[] selectionArgs) {
    return 0;
  }
}
