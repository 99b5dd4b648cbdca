// Stand-in for Realm (io.realm.Realm): the real library cannot run on this JVM (its native core is
// Android-only and its bytecode transformer needs Gradle). This is an in-memory store of the app's plain
// objects, shared by one instance per thread, with only the members the app and DeviceRealmProxy call.
// Writes are seen at once; a commit calls the listeners of the objects it wrote or deleted and of the
// result sets they changed. Queries read the entities' fields by reflection.
package io.realm;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;
import io.realm.internal.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class Realm extends BaseRealm {

    private static final ThreadLocal<Realm> instances = ThreadLocal.withInitial(Realm::new);
    private static final Map<Class<?>, List<RealmModel>> store = new HashMap<>();
    /** One writer at a time, as Realm's write lock. */
    private static final ReentrantLock writeLock = new ReentrantLock();
    /** The objects written or deleted since the transaction began. */
    private static final Set<Object> changed = Collections.newSetFromMap(new IdentityHashMap<>());
    /** Result sets that have change listeners. */
    static final List<RealmResults<?>> observed = new CopyOnWriteArrayList<>();
    /** Raised by every write, so result sets know to read the store again. */
    static volatile int version;

    private final RealmSchema schema = new RealmSchema();

    private Realm() {
    }

    public interface Transaction {

        void execute(Realm realm);
    }

    public static Realm getDefaultInstance() {
        return instances.get();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public void beginTransaction() {
        writeLock.lock();
    }

    public void commitTransaction() {
        Set<Object> written = Collections.newSetFromMap(new IdentityHashMap<>());
        written.addAll(changed);
        changed.clear();
        writeLock.unlock();
        for (Object object : written) {
            if (object instanceof RealmObject) {
                ((RealmObject) object).notifyListeners();
            }
        }
        for (RealmResults<?> results : observed) {
            results.notifyListeners(written);
        }
    }

    /** The stand-in keeps no undo log: what was written stays, but nothing is announced. */
    public void cancelTransaction() {
        changed.clear();
        writeLock.unlock();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    /** The in-memory store holds no file or native memory, so there is nothing to release. */
    public void close() {
    }

    /** Stores the object itself; later writes to it are the stored values. */
    public <E extends RealmModel> E copyToRealm(E object) {
        synchronized (store) {
            List<RealmModel> rows = rows(object.getClass());
            if (rows.stream().noneMatch(stored -> stored == object)) {
                rows.add(object);
            }
        }
        written(object);
        return object;
    }

    /**
     * A stored object with the same primary key takes the new values in place, so whoever holds it sees
     * them, and is returned; otherwise the object is stored as by copyToRealm.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        Class<?> clazz = object.getClass();
        Field key = primaryKey(clazz);
        if (key == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz);
        }
        Object id = Table.read(key, object);
        for (RealmModel stored : snapshot(clazz)) {
            if (stored != object && Objects.equals(Table.read(key, stored), id)) {
                for (Field field : Table.fields(clazz)) {
                    if (field.equals(key)) {
                        continue;
                    }
                    Object value = Table.read(field, object);
                    Object current = Table.read(field, stored);
                    // A stored list is refilled rather than replaced, so a list already handed out
                    // shows the new items too. A null list empties it.
                    if (current instanceof RealmList && current != value) {
                        RealmList<Object> list = (RealmList<Object>) current;
                        list.clear();
                        if (value != null) {
                            list.addAll((List<Object>) value);
                        }
                    } else {
                        Table.write(field, stored, value);
                    }
                }
                written(stored);
                return (E) stored;
            }
        }
        return copyToRealm(object);
    }

    /**
     * Stores a new object with that primary key and, for a class with a generated
     * proxy, returns the proxy set on its row, as Realm's generated mediator does.
     */
    <E extends RealmModel> E createObjectInternal(Class<E> clazz, Object primaryKeyValue, boolean acceptDefaultValue, List<String> excludeFields) {
        E object = instantiate(clazz);
        Field key = primaryKey(clazz);
        if (key != null) {
            Table.write(key, object, primaryKeyValue);
        }
        copyToRealm(object);
        if (schema.objectSchemaInfo(clazz) == null) {
            return object;
        }
        RealmObjectContext context = objectContext.get();
        try {
            context.set(this, getTable(clazz).getUncheckedRow(rows(clazz).indexOf(object)), schema.getColumnInfo(clazz), acceptDefaultValue, excludeFields);
            return clazz.cast(instantiate(RealmSchema.proxyClass(clazz)));
        } catch (ClassNotFoundException e) {
            throw new RealmException("No proxy for " + clazz.getSimpleName(), e);
        } finally {
            context.clear();
        }
    }

    Table getTable(Class<? extends RealmModel> clazz) {
        return new Table(clazz.getSimpleName(), schema.objectSchemaInfo(clazz), rows(clazz), Realm::rows, Realm::written);
    }

    public RealmSchema getSchema() {
        return schema;
    }

    /** The store's live list of the objects of a class. */
    static List<RealmModel> rows(Class<?> clazz) {
        synchronized (store) {
            return store.computeIfAbsent(clazz, c -> new ArrayList<>());
        }
    }

    /** A copy of the objects of a class as they are now. */
    static List<RealmModel> snapshot(Class<?> clazz) {
        synchronized (store) {
            return new ArrayList<>(rows(clazz));
        }
    }

    static void delete(Object object) {
        synchronized (store) {
            rows(object.getClass()).removeIf(stored -> stored == object);
        }
        written(object);
    }

    static void written(Object object) {
        changed.add(object);
        version++;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : Table.fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static <T> T instantiate(Class<T> clazz) {
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RealmException("Could not create an object of " + clazz.getSimpleName(), e);
        }
    }
}
