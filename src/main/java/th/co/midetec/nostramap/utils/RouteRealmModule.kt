/*
 * Limits the route realm's schema to RouteData and RouteStop.
 */
package th.co.midetec.nostramap.utils

import io.realm.annotations.RealmModule
import th.co.midetec.nostramap.model.RouteData
import th.co.midetec.nostramap.model.RouteStop

@RealmModule(classes = [RouteData::class,RouteStop::class])
class RouteRealmModule  ()
