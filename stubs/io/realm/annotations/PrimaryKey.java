// Stand-in for Realm's annotation (io.realm.annotations.PrimaryKey): the real Realm cannot run on this JVM
// (Android-only native core, Gradle-only bytecode transformer). Kept at run time because the in-memory
// store finds the key field by reflection.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
