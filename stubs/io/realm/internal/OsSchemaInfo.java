// Stand-in for Realm's io.realm.internal.OsSchemaInfo, with the members DeviceRealmProxy uses: the real Realm
// cannot run on this JVM (Android-only native core, Gradle-only bytecode transformer).
package io.realm.internal;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class OsSchemaInfo {

    private final Map<String, OsObjectSchemaInfo> objectSchemas = new HashMap<>();

    public OsSchemaInfo(Collection<OsObjectSchemaInfo> objectSchemaInfoList) {
        for (OsObjectSchemaInfo info : objectSchemaInfoList) {
            objectSchemas.put(info.className, info);
        }
    }

    public OsObjectSchemaInfo getObjectSchemaInfo(String className) {
        OsObjectSchemaInfo info = objectSchemas.get(className);
        if (info == null) {
            throw new IllegalArgumentException("Class '" + className + "' is not part of the schema.");
        }
        return info;
    }
}
