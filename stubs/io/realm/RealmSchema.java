/*
 * Stand-in for Realm's Android library (io.realm), which needs a native library that cannot load
 * on the JVM.
 */
package io.realm;

import javax.annotation.Nullable;

/** The classes a Realm keeps. */
public class RealmSchema {
    private final InMemoryStore store;

    RealmSchema(InMemoryStore store) {
        this.store = store;
    }

    /** The schema of the class kept under this name (its simple name), or null if none is kept. */
    @Nullable
    public RealmObjectSchema get(String className) {
        return store.hasClass(className) ? new RealmObjectSchema() : null;
    }
}
