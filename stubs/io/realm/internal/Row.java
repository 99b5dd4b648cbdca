// Stand-in for Realm's io.realm.internal.Row, under the names DeviceRealmProxy uses: the real Realm cannot
// run on this JVM (Android-only native core, Gradle-only bytecode transformer). Columns are indexes into
// the table's schema.
package io.realm.internal;

import java.util.Date;

public interface Row {

    /** isNull */
    boolean w(long columnIndex);

    /** getBoolean */
    boolean m(long columnIndex);

    /** getString */
    String I(long columnIndex);

    /** getDate */
    Date u(long columnIndex);

    /** setNull */
    void A(long columnIndex);

    /** setString */
    void f(long columnIndex, String value);

    /** setBoolean */
    void i(long columnIndex, boolean value);

    /** setDate */
    void M(long columnIndex, Date date);

    /** getModelList */
    OsList r(long columnIndex);

    /** getTable */
    Table h();

    /** getIndex */
    long F();
}
