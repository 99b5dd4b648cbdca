// Stand-in for Realm's io.realm.internal.RealmObjectProxy, with the members DeviceRealmProxy uses: the real
// Realm cannot run on this JVM (Android-only native core, Gradle-only bytecode transformer).
package io.realm.internal;

import io.realm.ProxyState;
import io.realm.RealmModel;

public interface RealmObjectProxy extends RealmModel {

    /**
     * Takes the realm, row and column info that BaseRealm.objectContext holds.
     */
    void realm$injectObjectContext();

    ProxyState<?> realmGet$proxyState();
}
