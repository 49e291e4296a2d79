/*
 * Stand-in for Realm's Android library (io.realm), which needs a native library that cannot load
 * on the JVM.
 */
package io.realm;

/** Sort order of query results. */
public enum Sort {
    ASCENDING,
    DESCENDING
}
