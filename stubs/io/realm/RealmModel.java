// Stand-in for Realm's io.realm.RealmModel: the real Realm cannot run on this JVM (Android-only native
// core, Gradle-only bytecode transformer). Marks the classes the in-memory store keeps.
package io.realm;

public interface RealmModel {
}
