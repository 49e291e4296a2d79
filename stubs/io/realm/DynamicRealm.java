/*
 * Stand-in for Realm's Android library (io.realm), which needs a native library that cannot load
 * on the JVM. Handed to a RealmMigration when a Realm is opened with a higher schema version than
 * the one it was kept under.
 */
package io.realm;

public class DynamicRealm {
    private final InMemoryStore store;

    DynamicRealm(InMemoryStore store) {
        this.store = store;
    }

    public RealmSchema getSchema() {
        return new RealmSchema(store);
    }
}
