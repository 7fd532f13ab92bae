/*
 * Opens one of several separately named Realm files, chosen by an integer mode constant, so each
 * kind of stored data lives in its own database file. newInstance simply wraps the constructor.
 * Callers pass one of the REALM_ constants to getCustomInstance, then read or write through the
 * extension functions in RealmRepositoryKt. Every configuration uses deleteRealmIfMigrationNeeded,
 * so a schema change wipes that file's data instead of migrating it.
 */
package th.co.midetec.nostramap.model.repository.database

import android.content.Context

import io.realm.Realm
import io.realm.RealmConfiguration

class RealmRepository(private val context: Context) {

    /**
     * The constants run consecutively from 0 to 8 and double as the realmMode keys that readRealm,
     * insertRealm and updateRealm switch on.
     */
    companion object {
        const val REALM_SEARCH = 0
        const val REALM_IDEN = 1
        const val REALM_ROUTE = 2
        const val REALM_FAV_HOME = 3
        const val REALM_FAV_WORK = 4
        const val REALM_FAV_JOURNEY = 5
        const val REALM_FAV_PLACE = 6
        const val REALM_NEWS = 7
        const val REALM_MAP_INFO = 8

        fun newInstance(context: Context): RealmRepository {
            return RealmRepository(context)
        }
    }

    /**
     * Each call returns a Realm reference that the caller must close; for some modes the insert
     * and update helpers in RealmRepositoryKt close it themselves. Example:
     * getCustomInstance(REALM_NEWS), that is 7, opens the file named News.
     */
    fun getCustomInstance(realmMode: Int): Realm {
        return when (realmMode) {
            REALM_SEARCH -> {
                Realm.getInstance(
                    RealmConfiguration.Builder()
                        .deleteRealmIfMigrationNeeded()
                        .name("SearchFeedbackHistory")
                        .build()
                )
            }
            REALM_IDEN -> {
                Realm.getInstance(
                    RealmConfiguration.Builder()
                        .deleteRealmIfMigrationNeeded()
                        .name("IdenFeedbackHistory")
                        .build()
                )
            }
            REALM_ROUTE -> {
                Realm.getInstance(
                    RealmConfiguration.Builder()
                        .deleteRealmIfMigrationNeeded()
                        .name("RouteFeedbackHistory")
                        .build()
                )
            }
            REALM_FAV_HOME -> {
                Realm.getInstance(
                    RealmConfiguration.Builder()
                        .deleteRealmIfMigrationNeeded()
                        .name("MyHome")
                        .build()
                )
            }
            REALM_FAV_WORK -> {
                Realm.getInstance(
                    RealmConfiguration.Builder()
                        .deleteRealmIfMigrationNeeded()
                        .name("MyWork")
                        .build()
                )
            }
            REALM_FAV_JOURNEY -> {
                Realm.getInstance(
                    RealmConfiguration.Builder()
                        .deleteRealmIfMigrationNeeded()
                        .name("MyJourney")
                        .build()
                )
            }
            REALM_FAV_PLACE -> {
                Realm.getInstance(
                    RealmConfiguration.Builder()
                        .deleteRealmIfMigrationNeeded()
                        .name("MyPlace")
                        .build()
                )
            }
            REALM_NEWS -> {
                Realm.getInstance(
                    RealmConfiguration.Builder()
                        .deleteRealmIfMigrationNeeded()
                        .name("News")
                        .build()
                )
            }
            REALM_MAP_INFO -> {
                Realm.getInstance(
                    RealmConfiguration.Builder()
                        .deleteRealmIfMigrationNeeded()
                        .name("MapInfo")
                        .build()
                )
            }
            else -> {
                // Any mode outside 0 to 8 falls back to Realm's default instance rather than
                // failing.
                Realm.getDefaultInstance()
            }
        }
    }
}
