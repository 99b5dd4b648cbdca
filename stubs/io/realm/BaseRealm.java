// Stand-in for Realm's io.realm.BaseRealm, under the names DeviceRealmProxy uses: the real Realm cannot run
// on this JVM (Android-only native core, Gradle-only bytecode transformer).
package io.realm;

import io.realm.internal.Row;
import io.realm.internal.c_2;

import java.util.List;

public abstract class BaseRealm {

    /** objectContext: what a proxy under construction reads in RealmObjectProxy.B(). */
    static final ThreadLocal<e_2> j = ThreadLocal.withInitial(e_2::new);

    /** threadId: the thread this instance belongs to. */
    final long b = Thread.currentThread().getId();

    /** getPath: the in-memory store has no file, so it answers with Realm's default file name. */
    String u() {
        return "default.realm";
    }

    /** checkIfValid: an instance is used only on its own thread. */
    void c() {
        if (b != Thread.currentThread().getId()) {
            throw new IllegalStateException("Realm access from incorrect thread. Realm objects can only be accessed on the thread they were created.");
        }
    }

    /** RealmObjectContext */
    static final class e_2 {

        private BaseRealm realm;
        private Row row;
        private c_2 columnInfo;
        private boolean acceptDefaultValue;
        private List<String> excludeFields;

        /** set */
        void g(BaseRealm realm, Row row, c_2 columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
            this.realm = realm;
            this.row = row;
            this.columnInfo = columnInfo;
            this.acceptDefaultValue = acceptDefaultValue;
            this.excludeFields = excludeFields;
        }

        /** getRealm */
        BaseRealm e() {
            return realm;
        }

        /** getRow */
        Row f() {
            return row;
        }

        /** getColumnInfo */
        c_2 c() {
            return columnInfo;
        }

        /** getAcceptDefaultValue */
        boolean b() {
            return acceptDefaultValue;
        }

        /** getExcludeFields */
        List<String> d() {
            return excludeFields;
        }

        /** clear */
        void a() {
            realm = null;
            row = null;
            columnInfo = null;
            acceptDefaultValue = false;
            excludeFields = null;
        }
    }
}
