// Stand-in for Realm's io.realm.internal.Row, with the members DeviceRealmProxy uses: the real Realm cannot
// run on this JVM (Android-only native core, Gradle-only bytecode transformer). Columns are indexes into
// the table's schema.
package io.realm.internal;

import java.util.Date;

public interface Row {

    boolean isNull(long columnIndex);

    boolean getBoolean(long columnIndex);

    String getString(long columnIndex);

    Date getDate(long columnIndex);

    void setNull(long columnIndex);

    void setString(long columnIndex, String value);

    void setBoolean(long columnIndex, boolean value);

    void setDate(long columnIndex, Date date);

    OsList getModelList(long columnIndex);

    Table getTable();

    long getIndex();
}
