// Stand-in for Realm's io.realm.internal.OsList, with the members DeviceRealmProxy uses: the real Realm
// cannot run on this JVM (Android-only native core, Gradle-only bytecode transformer). Here it is the list
// a stored object's field holds, with rows given as indexes into the target class's stored objects.
package io.realm.internal;

import java.util.List;

public class OsList {

    private final List<Object> list;
    private final List<?> targetRows;
    private final Runnable written;

    OsList(List<Object> list, List<?> targetRows, Runnable written) {
        this.list = list;
        this.targetRows = targetRows;
        this.written = written;
    }

    /** The objects themselves, which a managed RealmList reads and writes. */
    public List<Object> items() {
        return list;
    }

    public long size() {
        return list.size();
    }

    public void removeAll() {
        list.clear();
        written.run();
    }

    public void addRow(long targetRowIndex) {
        list.add(targetRows.get((int) targetRowIndex));
        written.run();
    }

    public void setRow(long pos, long targetRowIndex) {
        list.set((int) pos, targetRows.get((int) targetRowIndex));
        written.run();
    }
}
