/*
 * Stand-in for Realm's Android library (io.realm), which needs a native library that cannot load
 * on the JVM. Conditions read the model's fields by reflection and are all joined by AND.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import javax.annotation.Nullable;

public class RealmQuery<E extends RealmModel> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private Comparator<Object> order;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    private RealmQuery<E> where(String fieldName, Predicate<Object> valueTest) {
        Field field = InMemoryStore.field(clazz, fieldName);
        conditions.add(object -> valueTest.test(InMemoryStore.read(field, object)));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, @Nullable String value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, @Nullable String value, Case casing) {
        return where(fieldName, v -> value == null ? v == null
                : v instanceof String && (casing == Case.SENSITIVE ? value.equals(v) : value.equalsIgnoreCase((String) v)));
    }

    public RealmQuery<E> equalTo(String fieldName, @Nullable Integer value) {
        return where(fieldName, v -> InMemoryStore.compare(v, value) == 0);
    }

    public RealmQuery<E> equalTo(String fieldName, @Nullable Long value) {
        return where(fieldName, v -> InMemoryStore.compare(v, value) == 0);
    }

    public RealmQuery<E> equalTo(String fieldName, @Nullable Boolean value) {
        return where(fieldName, v -> InMemoryStore.compare(v, value) == 0);
    }

    public RealmQuery<E> isNull(String fieldName) {
        return where(fieldName, v -> v == null);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return where(fieldName, v -> v != null);
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    /**
     * Lower-casing with the root locale folds letters of every script here, whereas the real
     * library's case-insensitive matching covers only Latin-1 letters.
     */
    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return where(fieldName, v -> v instanceof String && (casing == Case.SENSITIVE ? ((String) v).contains(value)
                : ((String) v).toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT))));
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        order = InMemoryStore.order(clazz, new String[]{fieldName}, new Sort[]{sortOrder});
        return this;
    }

    @SuppressWarnings("unchecked")
    private List<E> matches() {
        // Here only a closed Realm fails this check; the real Realm also throws when a query runs
        // on a thread other than the one that opened it.
        realm.checkIfValid();
        List<E> found = new ArrayList<>();
        for (RealmObject object : realm.store.snapshot(clazz)) {
            if (conditions.stream().allMatch(c -> c.test(object))) found.add((E) object);
        }
        if (order != null) found.sort(order);
        return found;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, clazz, matches());
    }

    @Nullable
    public E findFirst() {
        List<E> found = matches();
        return found.isEmpty() ? null : found.get(0);
    }

    public long count() {
        return matches().size();
    }

    /** The highest value of a number field among the matches (Long, or Double for decimals); null if none. */
    @Nullable
    public Number max(String fieldName) {
        Field field = InMemoryStore.field(clazz, fieldName);
        Number max = null;
        for (E object : matches()) {
            Number value = (Number) InMemoryStore.read(field, object);
            if (value != null && (max == null || InMemoryStore.compare(value, max) > 0)) max = value;
        }
        if (max == null) return null;
        return max instanceof Double || max instanceof Float ? (Number) max.doubleValue() : (Number) max.longValue();
    }
}
