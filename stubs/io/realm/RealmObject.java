// Stand-in for Realm's io.realm.RealmObject: the real Realm cannot run on this JVM (Android-only native
// core, Gradle-only bytecode transformer). An object's listeners are called after a commit that wrote or
// deleted it.
package io.realm;

import io.realm.internal.RealmObjectProxy;

public abstract class RealmObject implements RealmModel {

    private final ChangeListeners<RealmModel> listeners = new ChangeListeners<>();

    public RealmObject() {
        // A generated proxy takes its realm, row and column info while it is built, which Realm's bytecode
        // transformer arranges in the model constructors.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @SuppressWarnings("unchecked")
    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        listeners.add((RealmChangeListener<RealmModel>) listener);
    }

    @SuppressWarnings("unchecked")
    public final <E extends RealmModel> void removeChangeListener(RealmChangeListener<E> listener) {
        listeners.remove((RealmChangeListener<RealmModel>) listener);
    }

    public static <E extends RealmModel> boolean isManaged(E object) {
        return object instanceof RealmObjectProxy;
    }

    /** An unmanaged object is always valid, a proxy when it has a row. */
    public static <E extends RealmModel> boolean isValid(E object) {
        return !(object instanceof RealmObjectProxy) || ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm() != null;
    }

    void notifyListeners() {
        listeners.fire(this);
    }
}
