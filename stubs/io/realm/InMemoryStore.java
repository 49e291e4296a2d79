/*
 * Stand-in for Realm's Android library (io.realm), which needs a native library that cannot load
 * on the JVM. Not a Realm class: the process-wide in-memory store behind the stand-in. One store
 * per Realm path holds the kept objects, per model class in insertion order, and reads and writes
 * their fields by reflection (Kotlin backing fields or Java fields; static, transient and @Ignore
 * fields are not kept).
 */
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

final class InMemoryStore {
    private static final Map<String, InMemoryStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    private long schemaVersion = -1;
    /** One write transaction at a time per store; other threads wait in beginTransaction. */
    final Semaphore writeLock = new Semaphore(1);
    /** The Realm holding the write transaction, or null. */
    volatile Realm writer;

    /** The store of this configuration's path; a higher schema version runs the migration. */
    static InMemoryStore open(RealmConfiguration configuration) {
        InMemoryStore store;
        synchronized (STORES) {
            store = STORES.computeIfAbsent(configuration.path(), path -> new InMemoryStore());
        }
        synchronized (store) {
            if (store.schemaVersion < 0) {
                store.schemaVersion = configuration.schemaVersion;
            } else if (configuration.schemaVersion < store.schemaVersion) {
                throw new IllegalArgumentException(String.format("Provided schema version %d is less than last set version %d.",
                        configuration.schemaVersion, store.schemaVersion));
            } else if (configuration.schemaVersion > store.schemaVersion) {
                if (configuration.migration == null) {
                    throw new IllegalStateException("Migration is required due to the schema version change from "
                            + store.schemaVersion + " to " + configuration.schemaVersion + " of " + configuration.path());
                }
                configuration.migration.migrate(new DynamicRealm(store), store.schemaVersion, configuration.schemaVersion);
                store.schemaVersion = configuration.schemaVersion;
            }
        }
        return store;
    }

    void checkInTransaction() {
        if (writer == null) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    synchronized boolean hasClass(String simpleName) {
        for (Class<?> c : tables.keySet()) {
            if (c.getSimpleName().equals(simpleName)) return true;
        }
        return false;
    }

    synchronized List<RealmObject> snapshot(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        return table == null ? new ArrayList<>() : new ArrayList<>(table);
    }

    /**
     * Keeps a copy of the unmanaged source and returns it. With a primary key, an object already
     * kept under the same key takes the source's values instead (update) or the call fails.
     */
    synchronized RealmObject save(RealmObject source, boolean update) {
        Class<?> clazz = source.getClass();
        Field key = primaryKey(clazz);
        if (key != null) {
            Object value = read(key, source);
            for (RealmObject kept : snapshot(clazz)) {
                if (compare(read(key, kept), value) == 0) {
                    if (!update) {
                        throw new IllegalArgumentException("Primary key value already exists: " + value);
                    }
                    copyFields(source, kept);
                    return kept;
                }
            }
        }
        RealmObject copy = copyOf(source);
        tables.computeIfAbsent(clazz, c -> new ArrayList<>()).add(copy);
        copy.store = this;
        return copy;
    }

    synchronized void remove(RealmObject object) {
        List<RealmObject> table = tables.get(object.getClass());
        if (table != null) table.removeIf(kept -> kept == object);
        object.deleted = true;
    }

    // Reflection over the kept fields

    static List<Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, c -> {
            List<Field> fields = new ArrayList<>();
            for (Class<?> k = c; k != null && k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || f.isAnnotationPresent(Ignore.class)) continue;
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
            return fields;
        });
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(name)) return f;
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'.");
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) return f;
        }
        return null;
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void copyFields(Object from, Object to) {
        try {
            for (Field f : fields(from.getClass())) f.set(to, f.get(from));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new unmanaged object of the same class with the same kept field values. */
    @SuppressWarnings("unchecked")
    static <E> E copyOf(E source) {
        try {
            Constructor<?> constructor = source.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            E copy = (E) constructor.newInstance();
            copyFields(source, copy);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Realm model classes need a no-argument constructor: " + source.getClass().getName(), e);
        }
    }

    /** Orders values as Realm sorts them: null first, numbers by value, else their natural order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == b) return 0;
        if (a == null) return -1;
        if (b == null) return 1;
        if (a instanceof Number && b instanceof Number) {
            Number x = (Number) a, y = (Number) b;
            if (x instanceof Double || x instanceof Float || y instanceof Double || y instanceof Float) {
                return Double.compare(x.doubleValue(), y.doubleValue());
            }
            return Long.compare(x.longValue(), y.longValue());
        }
        return ((Comparable) a).compareTo(b);
    }

    static Comparator<Object> order(Class<?> clazz, String[] fieldNames, Sort[] sortOrders) {
        if (fieldNames.length != sortOrders.length) {
            throw new IllegalArgumentException("Number of fields and sort orders do not match.");
        }
        Comparator<Object> order = (a, b) -> 0;
        for (int i = 0; i < fieldNames.length; i++) {
            Field f = field(clazz, fieldNames[i]);
            Comparator<Object> byField = (a, b) -> compare(read(f, a), read(f, b));
            order = order.thenComparing(sortOrders[i] == Sort.DESCENDING ? byField.reversed() : byField);
        }
        return order;
    }
}
