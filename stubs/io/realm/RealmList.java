// Stand-in for Realm's io.realm.RealmList: the real Realm cannot run on this JVM (Android-only native core,
// Gradle-only bytecode transformer). Unmanaged it is a plain list; the managed one that DeviceRealmProxy
// builds over an OsList reads and writes the list the stored object holds.
package io.realm;

import io.realm.internal.OsList;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmList<E> extends AbstractList<E> implements OrderedRealmCollection<E> {

    private final List<E> items;
    private final BaseRealm realm;

    public RealmList() {
        this.items = new ArrayList<>();
        this.realm = null;
    }

    @SafeVarargs
    public RealmList(E... objects) {
        this.items = new ArrayList<>(objects.length);
        for (E object : objects) {
            items.add(object);
        }
        this.realm = null;
    }

    @SuppressWarnings("unchecked")
    RealmList(Class<E> clazz, OsList osList, BaseRealm realm) {
        this.items = (List<E>) osList.items();
        this.realm = realm;
    }

    public boolean isManaged() {
        return realm != null;
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public E set(int location, E object) {
        return items.set(location, object);
    }

    @Override
    public void add(int location, E object) {
        items.add(location, object);
    }

    @Override
    public E remove(int location) {
        return items.remove(location);
    }
}
