// Stand-in for Realm's io.realm.internal.RealmObjectProxy, under the names DeviceRealmProxy uses: the real
// Realm cannot run on this JVM (Android-only native core, Gradle-only bytecode transformer).
package io.realm.internal;

import io.realm.ProxyState;
import io.realm.RealmModel;

public interface RealmObjectProxy extends RealmModel {

    /**
     * realm$injectObjectContext: takes the realm, row and column info that BaseRealm.j holds.
     */
    void B();

    /**
     * realmGet$proxyState.
     */
    ProxyState<?> O();
}
