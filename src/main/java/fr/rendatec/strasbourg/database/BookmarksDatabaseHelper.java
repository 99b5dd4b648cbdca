/*
 * Creates bookmarks.db at schema version 5 with the bookmarks table that BookmarksContentProvider
 * uses, ordre holding each row's list position.
 */
package fr.rendatec.strasbourg.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BookmarksDatabaseHelper extends SQLiteOpenHelper {
  public BookmarksDatabaseHelper(final Context context) {
    super(context, "bookmarks.db", null, 5);
  }

  @Override
  public void onCreate(final SQLiteDatabase db) {
    db.execSQL(
      "CREATE TABLE bookmarks (" +
        "_id INTEGER PRIMARY KEY, parent INTEGER DEFAULT '0', ident TEXT, name TEXT, " +
        "ordre INTEGER)");
  }

  @Override
  public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
                        final int newVersion) {
    // From version 3 or earlier the table is dropped and recreated, losing its rows; from 4, each
    // ident gains a suffix, e.g. abc becomes abc-false.
    if (oldVersion <= 3) {
      db.execSQL("DROP TABLE bookmarks");
      onCreate(db);
    }
    if (oldVersion == 4){
      db.execSQL("UPDATE bookmarks SET ident = ident || '-false'");
    }
    db.setVersion(newVersion);
  }
}
