/*
 * Stand-in for Realm's Android library (io.realm), which needs a native library that cannot load
 * on the JVM. Runtime retention lets the in-memory stand-in find the key by reflection.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The field whose value identifies an object: copyToRealmOrUpdate replaces the object holding it. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
