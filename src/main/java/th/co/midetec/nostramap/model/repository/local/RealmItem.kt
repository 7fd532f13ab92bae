/*
 * Realm-stored record with one string field, empty by default; the class is open because Realm
 * model classes must be subclassable.
 */
package th.co.midetec.nostramap.model.repository.local

import io.realm.RealmObject

open class RealmItem : RealmObject() {
    var item: String = ""
}
