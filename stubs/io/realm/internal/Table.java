// Stand-in for Realm's io.realm.internal.Table, with the members DeviceRealmProxy uses: the real Realm cannot
// run on this JVM (Android-only native core, Gradle-only bytecode transformer). Here a table is a view of
// the stored objects of one class: a row is an object, a column is the field its schema names there, read
// and written by reflection. The static helpers are the reflection the whole stand-in uses.
package io.realm.internal;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.exceptions.RealmException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

public class Table {

    private final String name;
    private final OsObjectSchemaInfo schema;
    private final List<?> rows;
    private final Function<Class<?>, List<?>> rowsOf;
    private final Consumer<Object> written;

    /**
     * rows is the store's live list for the class, rowsOf gives it for the classes lists link to, and
     * written is told of every object a write changes.
     */
    public Table(String name, OsObjectSchemaInfo schema, List<?> rows, Function<Class<?>, List<?>> rowsOf, Consumer<Object> written) {
        this.name = name;
        this.schema = schema;
        this.rows = rows;
        this.rowsOf = rowsOf;
        this.written = written;
    }

    public String getName() {
        return name;
    }

    public long findFirstNull(long columnIndex) {
        return find(columnIndex, null);
    }

    public long findFirstString(long columnIndex, String value) {
        return find(columnIndex, value);
    }

    public Row getUncheckedRow(long index) {
        return new UncheckedRow(index);
    }

    public void setNull(long columnIndex, long rowIndex, boolean isDefault) {
        set(columnIndex, rowIndex, null);
    }

    public void setString(long columnIndex, long rowIndex, String value, boolean isDefault) {
        set(columnIndex, rowIndex, value);
    }

    public void setBoolean(long columnIndex, long rowIndex, boolean value, boolean isDefault) {
        set(columnIndex, rowIndex, value);
    }

    public void setDate(long columnIndex, long rowIndex, Date value, boolean isDefault) {
        set(columnIndex, rowIndex, value);
    }

    private long find(long columnIndex, Object value) {
        for (int i = 0; i < rows.size(); i++) {
            if (Objects.equals(get(columnIndex, i), value)) {
                return i;
            }
        }
        return -1;
    }

    private Field column(long columnIndex, Object row) {
        return field(row.getClass(), schema.properties.get((int) columnIndex));
    }

    private Object get(long columnIndex, long rowIndex) {
        Object row = rows.get((int) rowIndex);
        return read(column(columnIndex, row), row);
    }

    private void set(long columnIndex, long rowIndex, Object value) {
        Object row = rows.get((int) rowIndex);
        write(column(columnIndex, row), row, value);
        written.accept(row);
    }

    /** The field of that name in the class or its superclasses below RealmObject, or null. */
    public static Field field(Class<?> clazz, String fieldName) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(fieldName)) {
                return field;
            }
        }
        return null;
    }

    /** The instance fields of the class and its superclasses below RealmObject. */
    public static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    public static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new RealmException("Cannot read field '" + field.getName() + "'", e);
        }
    }

    public static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new RealmException("Cannot write field '" + field.getName() + "'", e);
        }
    }

    private final class UncheckedRow implements Row {

        private final long index;

        UncheckedRow(long index) {
            this.index = index;
        }

        @Override
        public boolean isNull(long columnIndex) {
            return get(columnIndex, index) == null;
        }

        @Override
        public boolean getBoolean(long columnIndex) {
            return (Boolean) get(columnIndex, index);
        }

        @Override
        public String getString(long columnIndex) {
            return (String) get(columnIndex, index);
        }

        @Override
        public Date getDate(long columnIndex) {
            return (Date) get(columnIndex, index);
        }

        @Override
        public void setNull(long columnIndex) {
            set(columnIndex, index, null);
        }

        @Override
        public void setString(long columnIndex, String value) {
            set(columnIndex, index, value);
        }

        @Override
        public void setBoolean(long columnIndex, boolean value) {
            set(columnIndex, index, value);
        }

        @Override
        public void setDate(long columnIndex, Date date) {
            set(columnIndex, index, date);
        }

        @Override
        @SuppressWarnings("unchecked")
        public OsList getModelList(long columnIndex) {
            Object row = rows.get((int) index);
            Field field = column(columnIndex, row);
            List<Object> list = (List<Object>) read(field, row);
            // A managed list is never null: the first read gives the object an empty one.
            if (list == null) {
                list = new RealmList<>();
                write(field, row, list);
            }
            Class<?> target = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
            return new OsList(list, rowsOf.apply(target), () -> written.accept(row));
        }

        @Override
        public Table getTable() {
            return Table.this;
        }

        @Override
        public long getIndex() {
            return index;
        }
    }
}
