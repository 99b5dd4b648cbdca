/*
 * Creates schedule_cache.db at version 5 with the results table in which ScheduleContentProvider
 * keeps schedule rows per stop_code.
 */
package fr.rendatec.strasbourg.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ScheduleDatabaseHelper extends SQLiteOpenHelper {
  public ScheduleDatabaseHelper(final Context context) {
    super(context, "schedule_cache.db", null, 5);
  }

  @Override
  public void onCreate(final SQLiteDatabase db) {
    db.execSQL("CREATE TABLE results (" +
      "_id INTEGER PRIMARY KEY, stop_code INTEGER, sequence INTEGER, route_short_name TEXT, destination TEXT, destination_via TEXT, " +
      "mode TEXT, realtime BOOL, direction INTEGER, time TEXT)");
  }

  @Override
  public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    // On any upgrade all cached rows are discarded and the table is rebuilt empty with the current
    // columns.
    db.execSQL("DROP TABLE results");
    onCreate(db);
  }
}
