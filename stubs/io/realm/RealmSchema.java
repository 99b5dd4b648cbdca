// Stand-in for Realm's io.realm.RealmSchema, with only the column-info lookup DeviceRealmProxy calls:
// the real Realm cannot run on this JVM (Android-only native core, Gradle-only bytecode transformer). Like
// Realm's generated mediator, it asks the generated proxy of a class (io.realm.<Class>RealmProxy) for the
// schema and column info.
package io.realm;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RealmSchema {

    private final Map<Class<?>, ColumnInfo> columnInfos = new HashMap<>();

    ColumnInfo getColumnInfo(Class<? extends RealmModel> clazz) {
        ColumnInfo columnInfo = columnInfos.get(clazz);
        if (columnInfo == null) {
            OsObjectSchemaInfo objectSchemaInfo = objectSchemaInfo(clazz);
            if (objectSchemaInfo == null) {
                throw new RealmException(clazz.getSimpleName() + " is not part of the schema for this Realm");
            }
            try {
                columnInfo = (ColumnInfo) proxyClass(clazz).getMethod("createColumnInfo", OsSchemaInfo.class)
                        .invoke(null, new OsSchemaInfo(Collections.singletonList(objectSchemaInfo)));
            } catch (ReflectiveOperationException e) {
                throw new RealmException("Could not create the column info of " + clazz.getSimpleName(), e);
            }
            columnInfos.put(clazz, columnInfo);
        }
        return columnInfo;
    }

    /** The schema the generated proxy gives for the class, or null for a class without one. */
    OsObjectSchemaInfo objectSchemaInfo(Class<?> clazz) {
        try {
            return (OsObjectSchemaInfo) proxyClass(clazz).getMethod("getSchemaInfo").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    static Class<?> proxyClass(Class<?> clazz) throws ClassNotFoundException {
        return Class.forName("io.realm." + clazz.getSimpleName() + "RealmProxy");
    }
}
