/*
 * Stand-in for Realm's Android library (io.realm), which needs a native library that cannot load
 * on the JVM.
 */
package io.realm;

/** Whether string conditions of a query heed letter case. */
public enum Case {
    SENSITIVE,
    INSENSITIVE
}
