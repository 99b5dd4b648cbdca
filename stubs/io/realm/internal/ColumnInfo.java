// Stand-in for Realm's io.realm.internal.ColumnInfo, with the members DeviceRealmProxy uses: the real Realm cannot run on this JVM (Android-only native core, Gradle-only bytecode transformer).
package io.realm.internal;

public abstract class ColumnInfo {

    /** The stand-in keeps no map, only the indexes the subclass stores. */
    protected ColumnInfo(int mapSize) {
    }

    /** The column index of a property is its position in the class's schema. */
    protected final long addColumnDetails(String columnName, OsObjectSchemaInfo objectSchemaInfo) {
        long index = objectSchemaInfo.properties.indexOf(columnName);
        if (index < 0) {
            throw new IllegalArgumentException("Field '" + columnName + "' not found in '" + objectSchemaInfo.className + "'.");
        }
        return index;
    }

    protected abstract void copy(ColumnInfo src, ColumnInfo dst);
}
