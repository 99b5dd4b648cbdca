// Stand-in for Realm's io.realm.RealmFieldType, with the types DeviceRealmProxy's schema names: the real
// Realm cannot run on this JVM (Android-only native core, Gradle-only bytecode transformer).
package io.realm;

public enum RealmFieldType {
    STRING,
    BOOLEAN,
    LIST,
    DATE
}
