// Stand-in for Realm's io.realm.ProxyState, with the members DeviceRealmProxy uses: the real Realm cannot run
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

    public BaseRealm getRealm$realm() {
        return realm;
    }

    public void setRealm$realm(BaseRealm realm) {
        this.realm = realm;
    }

    public Row getRow$realm() {
        return row;
    }

    public void setRow$realm(Row row) {
        this.row = row;
    }

    public boolean getAcceptDefaultValue$realm() {
        return acceptDefaultValue;
    }

    public void setAcceptDefaultValue$realm(boolean acceptDefaultValue) {
        this.acceptDefaultValue = acceptDefaultValue;
    }

    public List<String> getExcludeFields$realm() {
        return excludeFields;
    }

    public void setExcludeFields$realm(List<String> excludeFields) {
        this.excludeFields = excludeFields;
    }

    public boolean isUnderConstruction() {
        return underConstruction;
    }

    public void setConstructionFinished() {
        underConstruction = false;
        excludeFields = null;
    }

    /** Only a proxy of this same realm can be linked. */
    public void checkValidObject(RealmModel value) {
        if (!(value instanceof RealmObjectProxy) || ((RealmObjectProxy) value).realmGet$proxyState().getRealm$realm() != realm) {
            throw new IllegalArgumentException("'value' is not a valid managed object.");
        }
    }
}
