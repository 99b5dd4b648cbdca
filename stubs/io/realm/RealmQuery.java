// Stand-in for Realm's io.realm.RealmQuery: the real Realm cannot run on this JVM (Android-only native core,
// Gradle-only bytecode transformer). Conditions and sorting read the entities' fields by reflection; a
// field name the class lacks is rejected, as Realm does.
package io.realm;

import io.realm.internal.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmModel> {

    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private Comparator<Object> order;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        Field field = field(fieldName);
        conditions.add(object -> Objects.equals(Table.read(field, object), value));
        return this;
    }

    /** A null date is not less than anything. */
    public RealmQuery<E> lessThan(String fieldName, Date value) {
        Field field = field(fieldName);
        conditions.add(object -> {
            Date date = (Date) Table.read(field, object);
            return date != null && date.before(value);
        });
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        order = comparator(fieldName, sortOrder);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, order);
    }

    public E findFirst() {
        List<E> found = run(order);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The stored objects that meet every condition, in storing order unless sorted. */
    List<E> run(Comparator<Object> sortOrder) {
        List<E> found = new ArrayList<>();
        for (RealmModel object : Realm.snapshot(clazz)) {
            if (conditions.stream().allMatch(condition -> condition.test(object))) {
                found.add(clazz.cast(object));
            }
        }
        if (sortOrder != null) {
            found.sort(sortOrder);
        }
        return found;
    }

    /** Nulls sort first in ascending order, last in descending. */
    @SuppressWarnings("unchecked")
    Comparator<Object> comparator(String fieldName, Sort sortOrder) {
        Field field = field(fieldName);
        Comparator<Object> ascending = Comparator.comparing(
                object -> (Comparable<Object>) Table.read(field, object),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        return sortOrder == Sort.DESCENDING ? ascending.reversed() : ascending;
    }

    private Field field(String fieldName) {
        Field field = Table.field(clazz, fieldName);
        if (field == null) {
            throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '" + clazz.getSimpleName() + "'.");
        }
        return field;
    }
}
