// Part of the stand-in for Realm (the real library cannot run on this JVM: Android-only native core,
// Gradle-only bytecode transformer): the change listeners of one object or result set. As in Realm, a
// listener is called on the thread that added it: directly when that is the committing thread, otherwise
// posted to its Looper.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

final class ChangeListeners<T> {

    private final Map<RealmChangeListener<T>, Looper> listeners = new LinkedHashMap<>();

    synchronized void add(RealmChangeListener<T> listener) {
        listeners.put(listener, Looper.myLooper());
    }

    synchronized void remove(RealmChangeListener<T> listener) {
        listeners.remove(listener);
    }

    synchronized boolean isEmpty() {
        return listeners.isEmpty();
    }

    private synchronized boolean contains(RealmChangeListener<T> listener) {
        return listeners.containsKey(listener);
    }

    void fire(T changed) {
        Map<RealmChangeListener<T>, Looper> current;
        synchronized (this) {
            current = new LinkedHashMap<>(listeners);
        }
        for (Map.Entry<RealmChangeListener<T>, Looper> entry : current.entrySet()) {
            RealmChangeListener<T> listener = entry.getKey();
            // A listener removed by an earlier one, or before a posted call runs, is not called.
            Runnable call = () -> {
                if (contains(listener)) {
                    listener.onChange(changed);
                }
            };
            Looper looper = entry.getValue();
            if (looper == null || looper == Looper.myLooper()) {
                call.run();
            } else {
                new Handler(looper).post(call);
            }
        }
    }
}
