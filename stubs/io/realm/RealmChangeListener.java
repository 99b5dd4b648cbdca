// Stand-in for Realm's io.realm.RealmChangeListener: the real Realm cannot run on this JVM (Android-only
// native core, Gradle-only bytecode transformer).
package io.realm;

public interface RealmChangeListener<T> {

    void onChange(T t);
}
