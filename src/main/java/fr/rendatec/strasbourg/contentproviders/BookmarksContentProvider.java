/*
 * Exposes the SQLite bookmarks table through content URIs for the whole list, one row by numeric
 * id, and a reorder action naming the moved row. Each operation matches the URI with URI_MATCHER,
 * works on the database from the helper built in onCreate, and notifies the content resolver on
 * that URI so cursors registered in query see the change. Update alone handles the reorder action,
 * which rewrites the ordre column.
 */
package fr.rendatec.strasbourg.contentproviders;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import fr.rendatec.strasbourg.database.BookmarksDatabaseHelper;
import fr.rendatec.strasbourg.util.CursorUtils;

import timber.log.Timber;

/**
 * ContentProvider permettant d’accéder à la liste des favoris
 * <dl>
 * <dt>URL</dt>
 * <dd>content://fr.rendatec.strasbourg.bookmarkscontentprovider/bookmarks</dd>
 * </dl>
 */
public class BookmarksContentProvider extends ContentProvider {
  /**
   * Autorité du content provider
   */
  private static final String AUTHORITY = "fr.rendatec.strasbourg.bookmarkscontentprovider";

  /**
   * URI du content provider, permettant d’accéder à la liste des favoris
   * <pre>
   * content://fr.rendatec.strasbourg.bookmarkscontentprovider/bookmarks
   * </pre>
   */
  public final static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/bookmarks");

  /**
   * URI du content provider, permettant de réorganiser la liste des favoris
   * <pre>
   * content://fr.rendatec.strasbourg.bookmarkscontentprovider/bookmarks/reorder/{id}
   * </pre>
   */
  private final static Uri URI_REORDER = Uri.parse("content://" + AUTHORITY + "/bookmarks/reorder");

  /**
   * Code de traitement de l’URI vers la liste des favoris
   */
  private static final int BOOKMARKS = 10;
  /**
   * Code de traitement de l’URI vers un favori particulier (par son ID en base)
   */
  private static final int BOOKMARK_ID = 20;
  /**
   * Code de traitement de l’URI pour l’action de réordonnancement.
   */
  private static final int BOOKMARK_SORT = 30;

  /**
   * Built in onCreate; every other method opens its database through it.
   */
  private BookmarksDatabaseHelper dbHelper;
  private final static UriMatcher URI_MATCHER;

  static {
    // Unregistered URIs match -1 and reach each switch's default branch, which throws
    // IllegalArgumentException.
    URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    URI_MATCHER.addURI(AUTHORITY, "bookmarks", BOOKMARKS);
    // The # wildcard matches only digits, so bookmarks/abc matches nothing.
    URI_MATCHER.addURI(AUTHORITY, "bookmarks/#", BOOKMARK_ID);
    URI_MATCHER.addURI(AUTHORITY, "bookmarks/reorder/#", BOOKMARK_SORT);
  }

  @Override
  public boolean onCreate() {
    dbHelper = new BookmarksDatabaseHelper(getContext());
    return true;
  }

  @Override
  public int delete(final Uri uri, String selection, String[] selectionArgs) {
    final int uriType = URI_MATCHER.match(uri);
    int rowsDeleted = 0;
    final SQLiteDatabase db = dbHelper.getWritableDatabase();
    switch (uriType) {
      case BOOKMARK_ID:
        final String id = uri.getLastPathSegment();
        // Without a caller selection only the id restricts the delete; otherwise the caller's
        // clause is wrapped in parentheses so an OR inside it stays bound: selection a=1 OR b=2 on
        // bookmarks/5 becomes _id=5 and (a=1 OR b=2).
        if (TextUtils.isEmpty(selection)) {
          rowsDeleted = db.delete("bookmarks",
            "_id=" + id,
            null);
        } else {
          selection = "_id=" + id
            + " and (" + selection + ")";
          rowsDeleted = db.delete("bookmarks",
            selection,
            selectionArgs);
        }
        break;
      case BOOKMARKS:
        // With a null selection SQLiteDatabase.delete removes every row of the table.
        rowsDeleted = db.delete("bookmarks",
          selection,
          selectionArgs);
        break;
      default:
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }
    getContext().getContentResolver().notifyChange(uri, null);
    return rowsDeleted;
  }

  @Override
  public String getType(final Uri uri) {
    return null;
  }

  @Override
  public Uri insert(final Uri uri, final ContentValues values) {
    final int uriType = URI_MATCHER.match(uri);
    final SQLiteDatabase db = dbHelper.getWritableDatabase();
    final long newID;
    switch (uriType) {
      case BOOKMARKS:
        newID = db.insert("bookmarks", null, values);
        break;
      default:
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }
    getContext().getContentResolver().notifyChange(uri, null);
    // The new row's URI, as in content://<authority>/bookmarks/42, or null when the insert fails.
    return newID == -1 ? null : ContentUris.withAppendedId(uri, newID);
  }

  @Override
  public Cursor query(final Uri uri, final String[] projection, final String selection,
                      final String[] selectionArgs, final String sortOrder) {
    Cursor cursor = null;
    final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
    // Strict mode makes the builder reject a caller selection that would close the parentheses
    // around the appendWhere clause.
    queryBuilder.setStrict(true);
    queryBuilder.setTables("bookmarks");
    final int uriType = URI_MATCHER.match(uri);
    try {
      switch (uriType) {
        case BOOKMARK_ID:
          // ANDed with the caller's selection, limiting rows to the numeric id in the last
          // segment.
          queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
          break;
        case BOOKMARKS:
          break;
        default:
          throw new IllegalArgumentException("Unknown URI: " + uri);
      }
      final SQLiteDatabase db = dbHelper.getWritableDatabase();
      cursor = queryBuilder.query(db, projection, selection, selectionArgs,
        null, null, sortOrder);
      // Lets notifyChange from insert, update or delete on this URI mark the cursor as changed.
      cursor.setNotificationUri(getContext().getContentResolver(), uri);
    } catch (SQLiteException e) {
      // Only SQLiteException is caught, and then null is returned; the IllegalArgumentException
      // for an unknown URI still reaches the caller.
      Timber.e(e, "Erreur lors de l'affichage des favoris");
    }
    return cursor;
  }

  @Override
  public int update(final Uri uri, final ContentValues values, String selection,
                    String[] selectionArgs) {
    final int uriType = URI_MATCHER.match(uri);
    // Stays 0 for the reorder action and when a SQLiteException interrupts the update.
    int rowsUpdated = 0;

    try {
      final SQLiteDatabase db = dbHelper.getWritableDatabase();

      switch (uriType) {
        case BOOKMARK_ID:
          final String id = uri.getLastPathSegment();
          if (TextUtils.isEmpty(selection)) {
            rowsUpdated = db.update("bookmarks",
              values,
              "_id=" + id,
              null);
          } else {
            selection = "_id=" + id
              + " and (" + selection + ")";
            rowsUpdated = db.update("bookmarks",
              values,
              selection,
              selectionArgs);
          }
          break;
        case BOOKMARKS:
          rowsUpdated = db.update("bookmarks",
            values,
            selection,
            selectionArgs);
          break;
        case BOOKMARK_SORT:
          final String bookmarkId = uri.getLastPathSegment();
          // values must hold an integer under position; without it the unboxing throws a
          // NullPointerException, which the SQLiteException handler below does not catch.
          final int newPosition = values.getAsInteger("position");

          // Renumérote les positions de façon continue.
          final Cursor c = db.query("bookmarks",
            new String[]{"_id"},
            null,
            null,
            null,
            null,
            "ordre");
          // Example: rows with ordre 3, 7 and 9 become 0, 1 and 2, so positions are contiguous
          // before the shift below.
          int index = 0;
          while (c.moveToNext()) {
            final int columnIndex = c.getColumnIndex("_id");
            final int entryId = c.getInt(columnIndex);
            final ContentValues contentValues = new ContentValues();
            contentValues.put("ordre", index);
            db.update("bookmarks", contentValues, "_id=?",
              new String[]{String.valueOf(entryId)});
            index++;
          }
          CursorUtils.close(c);

          // Met à jour les positions dans la base de données.
          db.execSQL(
            "UPDATE bookmarks SET ordre = (ordre+1)"
              + " WHERE ordre >= " + newPosition);
          // The shift frees slot newPosition, then the moved row takes it. Example: A, B, C, D at
          // 0 to 3, moving D to 1: the shift gives B 2, C 3, D 4, then D gets 1, leaving A 0, D 1,
          // B 2, C 3. Moving A to 2 instead leaves B 1, A 2, C 3, D 4, with a gap at 0 that the
          // next reorder's renumbering closes.
          db.execSQL("UPDATE bookmarks SET ordre = " + newPosition
            + " WHERE _id = "
            + bookmarkId);
          break;
        default:
          throw new IllegalArgumentException("Unknown URI: " + uri);
      }
    } catch (SQLiteException e) {
      // Logged only; the notification below is still sent.
      Timber.e(e, "Erreur lors de l'accès au données");
    }
    getContext().getContentResolver().notifyChange(uri, null);
    return rowsUpdated;
  }
}
