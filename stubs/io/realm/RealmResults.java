/*
 * Stand-in for Realm's Android library (io.realm), which needs a native library that cannot load
 * on the JVM. The results of a query: the matching managed objects as they were when it ran.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    private final Realm realm;
    private final Class<?> clazz;
    private final List<E> items;

    RealmResults(Realm realm, Class<?> clazz, List<E> items) {
        this.realm = realm;
        this.clazz = clazz;
        this.items = items;
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    public RealmResults<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        List<E> sorted = new ArrayList<>(items);
        sorted.sort(InMemoryStore.order(clazz, new String[]{fieldName1, fieldName2}, new Sort[]{sortOrder1, sortOrder2}));
        return new RealmResults<>(realm, clazz, sorted);
    }

    /** Deletes every object of these results; true if there were any. */
    public boolean deleteAllFromRealm() {
        realm.checkIfValid();
        realm.checkInTransaction();
        if (items.isEmpty()) return false;
        for (E item : items) {
            RealmObject object = (RealmObject) item;
            if (!object.deleted) object.store.remove(object);
        }
        items.clear();
        return true;
    }
}
