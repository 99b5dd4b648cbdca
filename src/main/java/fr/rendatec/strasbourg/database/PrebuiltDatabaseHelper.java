package fr.rendatec.strasbourg.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import timber.log.Timber;

/**
 * Helper qui installe une base de données préconstruite à partir des assets.
 */
public class PrebuiltDatabaseHelper extends SQLiteOpenHelper {
  private Context context = null;

  /**
   * The asset copy runs inside the constructor, before the first open. A failed copy is only
   * logged, so the helper still opens whatever file is present.
   */
  public PrebuiltDatabaseHelper(final Context context, final String dbName,
                                final String[] databaseFileNames, final int version,
                                final Boolean forceCopy) {
    super(context, dbName, null, version);
    this.context = context;
    prepareDatabase(dbName, databaseFileNames, version, forceCopy);
  }

  private void prepareDatabase(final String dbName, final String[] databaseFileNames,
                               final int version, final Boolean forceCopy) {
    // A copy happens when the file is missing, when its version differs, or when forceCopy is
    // TRUE; a null forceCopy counts as false.
    if (!isDatabaseCurrent(dbName, version) || Boolean.TRUE.equals(forceCopy)) {
      // Crée une base de données bidon, qui sera écrasée par la copie.
      Timber.d("Creation de la base de données bidon");
      // Opening once creates the file and its directory, which gives the FileOutputStream below a
      // place to write.
      getWritableDatabase().close();
      try {
        copyDatabaseFromAssets(dbName, databaseFileNames);
        Timber.d("Mise à jour de la version : %d", version);
        // The copied file carries the asset's own version. Stamping the requested version makes
        // the next isDatabaseCurrent check pass, so the copy is not repeated.
        final SQLiteDatabase db = getWritableDatabase();
        db.setVersion(version);
        db.close();
      } catch (IOException e) {
        Timber.e(e, "Error copying database");
      }
    }
  }

  /**
   * Vérifie que la version de la base de données est celle requise.
   *
   * @return <code>true</code> si la version est correcte,
   * <code>false</code> si la base de données n'existe pas, ou si elle n'est pas actuelle.
   */
  private boolean isDatabaseCurrent(final String databaseFileName, final int version) {
    SQLiteDatabase checkDb = null;
    // Ouvre la base pour vérifier la version
    try {
      // The file is opened directly rather than through the helper, so a missing file raises
      // SQLiteException instead of being created empty.
      final String fileName = context.getDatabasePath(databaseFileName).toString();
      checkDb = SQLiteDatabase.openDatabase(fileName, null, SQLiteDatabase.OPEN_READWRITE);
      final int dbVersion = checkDb.getVersion();
      return dbVersion == version;
    } catch (SQLiteException se) {
      Timber.d(se, "La base de données n'existe pas : %s",
          databaseFileName);
    } finally {
      if (checkDb != null) {
        checkDb.close();
      }
    }
    return false;
  }

  /**
   * Copie la base de données préconstruite vers l'emplacement par défaut.
   *
   * @param dbName La base de données à copier
   * @throws IOException
   */
  private void copyDatabaseFromAssets(final String dbName, final String[] databaseFileNames)
      throws IOException {
    Timber.d("Copie de la base de données : %s", dbName);
    final String outFileName = context.getDatabasePath(dbName).toString();
    final OutputStream outputStream = new FileOutputStream(outFileName);
    // The assets are appended in array order into one file, so a database split across several
    // assets is rebuilt by concatenation. An empty array leaves an empty file.
    for (final String dbFile : databaseFileNames) {
      // Ouvre le fichier à copier comme un input stream
      final InputStream inputStream = context.getAssets().open(dbFile);
      // Transfère de l'input vers l'ouput par bloc de 1k
      final byte[] buffer = new byte[1024];
      int length;
      do {
        length = inputStream.read(buffer);
        if (length > 0) {
          outputStream.write(buffer, 0, length);
        }
      } while (length > 0);
      inputStream.close();
    }
    // Ferme les streams
    outputStream.flush();
    outputStream.close();
  }

  @Override
  public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    // onCreate is empty, so a version change seen by the helper leaves the data alone; new content
    // arrives only through the copy in prepareDatabase.
    onCreate(db);
  }

  @Override
  public void onCreate(final SQLiteDatabase db) {
  }
}
