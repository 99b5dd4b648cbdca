// Stand-in for the proxy Realm's annotation processor generates for Line, with only the copyOrUpdate that
// DeviceRealmProxy calls: the real Realm cannot run on this JVM (Android-only native core, Gradle-only
// bytecode transformer). Line has no primary key, so it is always copied in: the store keeps the object.
package io.realm;

import fr.rendatec.strasbourg.entities.Line;

import io.realm.internal.RealmObjectProxy;

import java.util.Map;

public class LineRealmProxy {

    private LineRealmProxy() {
    }

    public static Line copyOrUpdate(Realm realm, Line object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        return realm.copyToRealm(object);
    }
}
