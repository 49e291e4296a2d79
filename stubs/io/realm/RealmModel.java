/*
 * Stand-in for Realm's Android library (io.realm), which needs a native library that cannot load
 * on the JVM.
 */
package io.realm;

/** Marks a class whose objects a Realm can keep. */
public interface RealmModel {
}
