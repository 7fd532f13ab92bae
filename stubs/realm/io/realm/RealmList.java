/*
 * Stand-in for Realm Java's io.realm.RealmList (see Realm.java): the list field type of the app's
 * stored models; stored with the object that holds it.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
