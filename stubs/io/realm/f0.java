// Stand-in for the static isManaged/isValid of Realm's io.realm.RealmObject, under the class name
// DeviceRealmProxy uses (f0): the real Realm cannot run on this JVM (Android-only native core, Gradle-only
// bytecode transformer).
package io.realm;

import io.realm.internal.RealmObjectProxy;

final class f0 {

    private f0() {
    }

    /** isManaged */
    static boolean X(RealmModel object) {
        return object instanceof RealmObjectProxy;
    }

    /** isValid: an unmanaged object is always valid, a proxy when it has a row. */
    static boolean Y(RealmModel object) {
        return !(object instanceof RealmObjectProxy) || ((RealmObjectProxy) object).O().g() != null;
    }
}
