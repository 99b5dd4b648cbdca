// Stand-in for Realm's io.realm.BaseRealm, with the members DeviceRealmProxy uses: the real Realm cannot run
// on this JVM (Android-only native core, Gradle-only bytecode transformer).
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.Row;

import java.util.List;

public abstract class BaseRealm {

    /** What a proxy under construction reads in RealmObjectProxy.realm$injectObjectContext(). */
    static final ThreadLocal<RealmObjectContext> objectContext = ThreadLocal.withInitial(RealmObjectContext::new);

    /** The thread this instance belongs to. */
    final long threadId = Thread.currentThread().getId();

    /** The in-memory store has no file, so it answers with Realm's default file name. */
    public String getPath() {
        return "default.realm";
    }

    /** An instance is used only on its own thread. */
    protected void checkIfValid() {
        if (threadId != Thread.currentThread().getId()) {
            throw new IllegalStateException("Realm access from incorrect thread. Realm objects can only be accessed on the thread they were created.");
        }
    }

    static final class RealmObjectContext {

        private BaseRealm realm;
        private Row row;
        private ColumnInfo columnInfo;
        private boolean acceptDefaultValue;
        private List<String> excludeFields;

        void set(BaseRealm realm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
            this.realm = realm;
            this.row = row;
            this.columnInfo = columnInfo;
            this.acceptDefaultValue = acceptDefaultValue;
            this.excludeFields = excludeFields;
        }

        BaseRealm getRealm() {
            return realm;
        }

        Row getRow() {
            return row;
        }

        ColumnInfo getColumnInfo() {
            return columnInfo;
        }

        boolean getAcceptDefaultValue() {
            return acceptDefaultValue;
        }

        List<String> getExcludeFields() {
            return excludeFields;
        }

        void clear() {
            realm = null;
            row = null;
            columnInfo = null;
            acceptDefaultValue = false;
            excludeFields = null;
        }
    }
}
