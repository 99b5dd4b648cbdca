// Stand-in for Realm's io.realm.Sort: the real Realm cannot run on this JVM (Android-only native core,
// Gradle-only bytecode transformer).
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
