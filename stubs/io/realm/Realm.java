/*
 * Stand-in for Realm's Android library (io.realm), which needs a native library that cannot load
 * on the JVM. It keeps the objects in a process-wide in-memory store, one per Realm path, and
 * answers queries on them. As in Realm, getInstance hands a thread the same reference-counted
 * instance per path until it is closed as often as it was opened, and one write transaction runs
 * at a time per path. Changes are applied at once: closing a Realm inside a transaction ends the
 * transaction without rolling back.
 */
package io.realm;

import android.content.Context;
import java.io.Closeable;
import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;

public class Realm implements Closeable {
    static volatile Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    private static final ThreadLocal<Map<String, Realm>> INSTANCES = ThreadLocal.withInitial(HashMap::new);

    private final RealmConfiguration configuration;
    final InMemoryStore store;
    private final Map<String, Realm> threadInstances;
    private int references;
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration, Map<String, Realm> threadInstances) {
        this.configuration = configuration;
        this.store = InMemoryStore.open(configuration);
        this.threadInstances = threadInstances;
    }

    /** Keeps the application context (its files dir names the Realms) and sets a default configuration if none is set. */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        Context application = context.getApplicationContext();
        applicationContext = application != null ? application : context;
        if (getDefaultConfiguration() == null) {
            setDefaultConfiguration(new RealmConfiguration.Builder().build());
        }
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = getDefaultConfiguration();
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return getInstance(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        Map<String, Realm> instances = INSTANCES.get();
        Realm realm = instances.get(configuration.path());
        if (realm == null) {
            realm = new Realm(configuration, instances);
            instances.put(configuration.path(), realm);
        }
        realm.references++;
        return realm;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        synchronized (Realm.class) {
            defaultConfiguration = configuration;
        }
    }

    @Nullable
    public static RealmConfiguration getDefaultConfiguration() {
        synchronized (Realm.class) {
            return defaultConfiguration;
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(this, clazz);
    }

    /** Waits while another thread writes to the same Realm. */
    public void beginTransaction() {
        checkIfValid();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + configuration.path());
        }
        store.writeLock.acquireUninterruptibly();
        inTransaction = true;
        store.writer = this;
    }

    public void commitTransaction() {
        checkIfValid();
        checkInTransaction();
        endTransaction();
    }

    private void endTransaction() {
        inTransaction = false;
        store.writer = null;
        store.writeLock.release();
    }

    /** Keeps a copy of the object and returns that managed copy; the argument stays unmanaged. */
    public <E extends RealmModel> E copyToRealm(E object) {
        return save(object, false);
    }

    /** Like copyToRealm, but an object kept under the same primary key takes the new values and is returned. */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        if (object != null && InMemoryStore.primaryKey(object.getClass()) == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        return save(object, true);
    }

    public void insert(RealmModel object) {
        save(object, false);
    }

    public void insertOrUpdate(RealmModel object) {
        save(object, true);
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmModel> E save(E object, boolean update) {
        checkIfValid();
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (!(object instanceof RealmObject)) {
            throw new IllegalArgumentException("The in-memory stand-in keeps RealmObject subclasses only: " + object.getClass().getName());
        }
        RealmObject source = (RealmObject) object;
        if (source.store == store && !source.deleted) {
            return object;
        }
        return (E) store.save(source, update);
    }

    /** An unmanaged copy of a managed object, which stays usable after this Realm is closed. */
    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        checkIfValid();
        if (!RealmObject.isManaged(realmObject) || !RealmObject.isValid(realmObject)) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        return InMemoryStore.copyOf(realmObject);
    }

    /** Releases one reference; the last one closes this instance. */
    @Override
    public void close() {
        if (references == 0) return;
        if (--references > 0) return;
        if (inTransaction) endTransaction();
        threadInstances.remove(configuration.path(), this);
    }

    public boolean isClosed() {
        return references == 0;
    }

    void checkIfValid() {
        if (references == 0) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }
}
