// Stand-in for Realm's io.realm.internal.OsObjectSchemaInfo and its Builder, with the members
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

    public static final class Builder {

        private final String className;
        private final List<String> properties;

        public Builder(String className, int persistedPropertyCapacity, int computedPropertyCapacity) {
            this.className = className;
            this.properties = new ArrayList<>(persistedPropertyCapacity + computedPropertyCapacity);
        }

        public Builder addPersistedProperty(String name, RealmFieldType type, boolean isPrimaryKey, boolean isIndexed, boolean isRequired) {
            properties.add(name);
            return this;
        }

        public Builder addPersistedLinkProperty(String name, RealmFieldType type, String linkedClassName) {
            properties.add(name);
            return this;
        }

        public OsObjectSchemaInfo build() {
            return new OsObjectSchemaInfo(className, properties);
        }
    }
}
