/*
 * Stand-in for Realm Java's io.realm.RealmQuery (see Realm.java): the conditions that the app
 * puts on a class's stored objects, matched on their fields.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmModel> {
    private final Realm.Store store;
    private final List<RealmModel> table;
    private final List<Predicate<Object>> conditions = new ArrayList<>();

    RealmQuery(Realm.Store store, List<RealmModel> table) {
        this.store = store;
        this.table = table;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return where(fieldName, fieldValue -> Objects.equals(fieldValue, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return where(fieldName, fieldValue -> Objects.equals(fieldValue, value));
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return where(fieldName, fieldValue -> fieldValue != null && (casing == Case.SENSITIVE
                ? fieldValue.toString().contains(value)
                : fieldValue.toString().toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT))));
    }

    private RealmQuery<E> where(String fieldName, Predicate<Object> test) {
        // An unknown field name throws only when findAll tests an object, never on an empty table;
        // Realm throws when the condition is added.
        conditions.add(object -> test.test(Realm.get(Realm.field(object.getClass(), fieldName), object)));
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (RealmModel object : table) {
            if (conditions.stream().allMatch(condition -> condition.test(object))) found.add((E) object);
        }
        return new RealmResults<>(store, found);
    }

    public E findFirst() {
        RealmResults<E> found = findAll();
        return found.isEmpty() ? null : found.get(0);
    }
}
