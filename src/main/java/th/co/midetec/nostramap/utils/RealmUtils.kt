/*
 * Each read of instance builds a configuration for the realm named route, limited to
 * RouteRealmModule classes, and opens it. The caller must close the Realm it gets back.
 */
package th.co.midetec.nostramap.utils

import io.realm.Realm
import io.realm.RealmConfiguration

object RealmUtils  {

    val instance: Realm get() {
        val configuration= RealmConfiguration.Builder().name("route")
            .modules(RouteRealmModule()).deleteRealmIfMigrationNeeded()
            .build()
        val realm = Realm.getInstance(configuration)

        return realm
    }
}
