/*
 * Stand-in for Realm's Android library (io.realm), which needs a native library that cannot load
 * on the JVM. Runtime retention lets the in-memory stand-in skip these fields by reflection.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A field Realm does not store. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ignore {
}
