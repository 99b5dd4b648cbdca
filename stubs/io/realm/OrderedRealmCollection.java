// Stand-in for Realm's io.realm.OrderedRealmCollection: the real Realm cannot run on this JVM
// (Android-only native core, Gradle-only bytecode transformer).
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
}
