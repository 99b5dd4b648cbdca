// Stand-in for Realm's io.realm.internal.ColumnInfo, under the name and members DeviceRealmProxy uses (c_2):
// the real Realm cannot run on this JVM (Android-only native core, Gradle-only bytecode transformer).
package io.realm.internal;

public abstract class c_2 {

    /** ColumnInfo(int mapSize): the stand-in keeps no map, only the indexes the subclass stores. */
    protected c_2(int mapSize) {
    }

    /** addColumnDetails: the column index of a property is its position in the class's schema. */
    protected final long a(String columnName, OsObjectSchemaInfo objectSchemaInfo) {
        long index = objectSchemaInfo.properties.indexOf(columnName);
        if (index < 0) {
            throw new IllegalArgumentException("Field '" + columnName + "' not found in '" + objectSchemaInfo.className + "'.");
        }
        return index;
    }

    /** copy(src, dst) */
    protected abstract void b(c_2 src, c_2 dst);
}
