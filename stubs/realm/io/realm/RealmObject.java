/*
 * Stand-in for Realm Java's io.realm.RealmObject (see Realm.java): the base of the app's stored
 * models. A stored object knows its store, so it can delete itself.
 */
package io.realm;

public abstract class RealmObject implements RealmModel {
    transient Realm.Store store;

    public final void deleteFromRealm() {
        if (store == null) throw new IllegalStateException("This object is not stored in a Realm.");
        store.remove(this);
        store = null;
    }
}
