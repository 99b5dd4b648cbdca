// Stand-in for Realm's io.realm.RealmResults: the real Realm cannot run on this JVM (Android-only native
// core, Gradle-only bytecode transformer). A live result set: it reads the store again after every write,
// and its listeners are called after a commit that changed which objects it holds or any of them.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class RealmResults<E extends RealmModel> extends AbstractList<E> implements OrderedRealmCollection<E> {

    private final RealmQuery<E> query;
    private final Comparator<Object> order;
    private final ChangeListeners<RealmResults<E>> listeners = new ChangeListeners<>();
    private List<E> rows;
    private int readAt;
    /** The objects as the listeners last saw them. */
    private List<E> announced;

    RealmResults(RealmQuery<E> query, Comparator<Object> order) {
        this.query = query;
        this.order = order;
    }

    private List<E> rows() {
        int current = Realm.version;
        if (rows == null || readAt != current) {
            rows = query.run(order);
            readAt = current;
        }
        return rows;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return new RealmResults<>(query, query.comparator(fieldName, sortOrder));
    }

    /** Deletes every object of this result set from the store. */
    public boolean deleteAllFromRealm() {
        List<E> objects = new ArrayList<>(rows());
        for (E object : objects) {
            Realm.delete(object);
        }
        return !objects.isEmpty();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listeners.isEmpty()) {
            announced = new ArrayList<>(rows());
            Realm.observed.add(this);
        }
        listeners.add(listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            Realm.observed.removeIf(results -> results == this);
        }
    }

    void notifyListeners(Set<Object> written) {
        List<E> now = new ArrayList<>(rows());
        boolean changed = now.size() != announced.size();
        for (int i = 0; i < now.size() && !changed; i++) {
            changed = now.get(i) != announced.get(i) || written.contains(now.get(i));
        }
        announced = now;
        if (changed) {
            listeners.fire(this);
        }
    }
}
