/*
 * Adds read, insert, update and delete helpers on Realm, keyed by the RealmRepository mode
 * constants. Each helper has a JvmName'd plain-function twin that takes the Realm as an argument
 * for Java callers. Only the news and map info modes do anything; other modes read an empty list
 * or are ignored. The insert and update helpers close the Realm for the modes they handle, so each
 * such call needs a freshly opened instance.
 */
@file:JvmName("RealmRepositoryKt")

package th.co.midetec.nostramap.model.repository.database

import io.realm.Realm
import io.realm.RealmModel

import th.co.midetec.nostramap.model.ContentNews
import th.co.midetec.nostramap.model.MapInfoJson
import th.co.midetec.nostramap.model.MapInfoRealm

/**
 * The results are managed objects copied into a list, so they stay tied to this Realm and become
 * unusable once it is closed.
 */
fun Realm.readRealm(realmMode: Int): List<Any> {
    return when (realmMode) {
        RealmRepository.REALM_NEWS -> {
            where(ContentNews::class.java).findAll().toList()
        }
        RealmRepository.REALM_MAP_INFO -> {
            where(MapInfoRealm::class.java).findAll().toList()
        }
        else -> emptyList()
    }
}

@JvmName("readRealmOf")
fun readRealm(realm: Realm, realmMode: Int): List<Any> = realm.readRealm(realmMode)

/**
 * copyFromRealm detaches the objects, so unlike readRealm the returned list stays readable after
 * the Realm is closed.
 */
fun Realm.readMapInfoRealm(): List<MapInfoRealm> {
    val list = where(MapInfoRealm::class.java).findAll().toList()
    return this.copyFromRealm(list)
}

/** The same read, called with the Realm as its argument. */
@JvmName("readMapInfoRealmOf")
fun readMapInfoRealm(realm: Realm): List<MapInfoRealm> = realm.readMapInfoRealm()

fun Realm.updateRealm(realmMode: Int, data: Any) {
    when (realmMode) {
        RealmRepository.REALM_NEWS -> {
            (data as? ContentNews)?.run {
                this@updateRealm.executeTransaction {
                    it.insertOrUpdate(data as RealmModel)
                }
                this@updateRealm.close()
            }
        }
    }
}

@JvmName("updateRealmOf")
fun updateRealm(realm: Realm, realmMode: Int, data: Any) = realm.updateRealm(realmMode, data)

@JvmName("insertRealmOf")
fun insertRealm(realm: Realm, realmMode: Int, data: Any) = realm.insertRealm(realmMode, data)

fun Realm.insertRealm(realmMode: Int, data: Any) {
    when (realmMode) {
        RealmRepository.REALM_NEWS -> {
            (data as? ContentNews)?.run {

                // If a news item with this id already exists, it is skipped, so inserting the same
                // id twice keeps the first copy; updateRealm is the path that overwrites.
                if (where(ContentNews::class.java).equalTo("id", id).findAll().isEmpty()) {
                    this@insertRealm.executeTransaction {
                        it.createObject(ContentNews::class.java, id)
                            .setAllNotId(this)
                    }
                }

            }
            // The Realm is closed whether or not the data was a ContentNews, while updateRealm
            // closes it only when the cast succeeds.
            this.close()
        }
        RealmRepository.REALM_MAP_INFO -> {
            (data as? MapInfoJson)?.run {
                this@insertRealm.executeTransaction {
                    it.createObject(MapInfoRealm::class.java)
                        .fromInfoJson(this)
                }
            }
            this.close()
        }
    }
}

fun Realm.deleteMapInfo(onSuccess:()->Unit) {
    this.beginTransaction()
    this.where(MapInfoRealm::class.java).findAll().deleteAllFromRealm()
    this.commitTransaction()
    onSuccess()
}
