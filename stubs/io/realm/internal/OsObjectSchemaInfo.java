// Stand-in for Realm's io.realm.internal.OsObjectSchemaInfo and its Builder (b_2), under the names
// DeviceRealmProxy uses: the real Realm cannot run on this JVM (Android-only native core, Gradle-only
// bytecode transformer). It keeps the class name and its properties in order; a property's position is
// its column index.
package io.realm.internal;

import io.realm.RealmFieldType;

import java.util.ArrayList;
import java.util.List;

public class OsObjectSchemaInfo {

    final String className;
    final List<String> properties;

    private OsObjectSchemaInfo(String className, List<String> properties) {
        this.className = className;
        this.properties = properties;
    }

    public static final class b_2 {

        private final String className;
        private final List<String> properties;

        public b_2(String className, int persistedPropertyCapacity, int computedPropertyCapacity) {
            this.className = className;
            this.properties = new ArrayList<>(persistedPropertyCapacity + computedPropertyCapacity);
        }

        /** addPersistedProperty */
        public b_2 b(String name, RealmFieldType type, boolean isPrimaryKey, boolean isIndexed, boolean isRequired) {
            properties.add(name);
            return this;
        }

        /** addPersistedLinkProperty */
        public b_2 a(String name, RealmFieldType type, String linkedClassName) {
            properties.add(name);
            return this;
        }

        /** build */
        public OsObjectSchemaInfo d() {
            return new OsObjectSchemaInfo(className, properties);
        }
    }
}
