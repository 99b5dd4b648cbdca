// Stand-in for Realm's io.realm.ProxyState, under the names DeviceRealmProxy uses: the real Realm cannot run
// on this JVM (Android-only native core, Gradle-only bytecode transformer). It holds what a proxy reads its
// fields through.
package io.realm;

import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;

import java.util.List;

public final class ProxyState<E extends RealmModel> {

    private boolean underConstruction = true;
    private BaseRealm realm;
    private Row row;
    private boolean acceptDefaultValue;
    private List<String> excludeFields;

    public ProxyState(E model) {
    }

    /** getRealm$realm */
    public BaseRealm f() {
        return realm;
    }

    /** setRealm$realm */
    public void o(BaseRealm realm) {
        this.realm = realm;
    }

    /** getRow$realm */
    public Row g() {
        return row;
    }

    /** setRow$realm */
    public void p(Row row) {
        this.row = row;
    }

    /** getAcceptDefaultValue$realm */
    public boolean d() {
        return acceptDefaultValue;
    }

    /** setAcceptDefaultValue$realm */
    public void l(boolean acceptDefaultValue) {
        this.acceptDefaultValue = acceptDefaultValue;
    }

    /** getExcludeFields$realm */
    public List<String> e() {
        return excludeFields;
    }

    /** setExcludeFields$realm */
    public void n(List<String> excludeFields) {
        this.excludeFields = excludeFields;
    }

    /** isUnderConstruction */
    public boolean h() {
        return underConstruction;
    }

    /** setConstructionFinished */
    public void m() {
        underConstruction = false;
        excludeFields = null;
    }

    /** checkValidObject: only a proxy of this same realm can be linked. */
    public void c(RealmModel value) {
        if (!(value instanceof RealmObjectProxy) || ((RealmObjectProxy) value).O().f() != realm) {
            throw new IllegalArgumentException("'value' is not a valid managed object.");
        }
    }
}
