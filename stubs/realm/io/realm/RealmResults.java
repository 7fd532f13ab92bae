/*
 * Stand-in for Realm Java's io.realm.RealmResults (see Realm.java): the stored objects that a
 * query found, at the time it ran.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmModel> extends ArrayList<E> {
    private final Realm.Store store;

    RealmResults(Realm.Store store, List<E> found) {
        super(found);
        this.store = store;
    }

    public boolean deleteAllFromRealm() {
        for (E object : this) store.remove(object);
        boolean deleted = !isEmpty();
        clear();
        return deleted;
    }
}
