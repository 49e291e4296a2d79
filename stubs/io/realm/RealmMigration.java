/*
 * Stand-in for Realm's Android library (io.realm), which needs a native library that cannot load
 * on the JVM.
 */
package io.realm;

/** Brings a Realm kept under an older schema version up to the configuration's version. */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
