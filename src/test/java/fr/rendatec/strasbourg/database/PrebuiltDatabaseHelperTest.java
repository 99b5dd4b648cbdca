package fr.rendatec.strasbourg.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrebuiltDatabaseHelperTest {

    private static final String[] ASSETS = {"strasbourg_cts.db"};

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void copiesTheAssetOnFirstUseAndAgainOnlyWhenTheVersionChangesOrACopyIsForced() {
        assertEquals(8, routesAfterEmptying(new PrebuiltDatabaseHelper(context, "copy.db", ASSETS, 1, Boolean.FALSE)));
        // Same version: the file on disk is kept as it is.
        assertEquals(0, routesAfterEmptying(new PrebuiltDatabaseHelper(context, "copy.db", ASSETS, 1, null)));
        // A new version copies the asset again and is stamped on the copy.
        PrebuiltDatabaseHelper upgraded = new PrebuiltDatabaseHelper(context, "copy.db", ASSETS, 2, Boolean.FALSE);
        assertEquals(2, upgraded.getReadableDatabase().getVersion());
        assertEquals(8, routesAfterEmptying(upgraded));
        assertEquals(8, routesAfterEmptying(new PrebuiltDatabaseHelper(context, "copy.db", ASSETS, 2, Boolean.TRUE)));
    }

    /** The routes found, then the routes table emptied, so that a later copy shows. */
    private static long routesAfterEmptying(PrebuiltDatabaseHelper helper) {
        SQLiteDatabase db = helper.getWritableDatabase();
        long routes = DatabaseUtils.queryNumEntries(db, "routes");
        db.delete("routes", null, null);
        helper.close();
        return routes;
    }
}
