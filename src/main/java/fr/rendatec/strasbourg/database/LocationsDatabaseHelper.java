/*
 * Creates locations.db at version 1 with the locations table that LocationsContentProvider fills
 * as a geocoding cache and CursorMapper.readLocation reads column by column.
 */
package fr.rendatec.strasbourg.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocationsDatabaseHelper extends SQLiteOpenHelper {
  public LocationsDatabaseHelper(final Context context) {
    super(context, "locations.db", null, 1);
  }

  @Override
  public void onCreate(final SQLiteDatabase db) {
    db.execSQL("CREATE TABLE locations (_id INTEGER PRIMARY KEY, " +
      "date NUMERIC, search_term TEXT, feature_name TEXT, address TEXT, postal_code TEXT, " +
      "locality TEXT, country TEXT, type TEXT, latitude NUMERIC, longitude NUMERIC" +
      ")");
  }

  /**
   * With version 1 passed to super, no stored database can be older than this schema, so nothing
   * runs here.
   */
  @Override
  public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
  }
}
