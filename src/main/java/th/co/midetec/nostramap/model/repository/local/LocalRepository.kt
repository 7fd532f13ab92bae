/*
 * Stores saved places (MyPlace) and routes (RouteData) in Realm and tells listeners when they
 * change. Place writes go through insert, editPlaceName and deletePoi, and reads come back as
 * detached TempPlace copies sorted by name with an English Collator. Each place method opens and
 * closes its own default Realm. Route methods work on the Realm from RealmUtils.instance and
 * announce changes by posting ON_UPDATE or ON_DELETE on RXBus. One shared instance, created by
 * newInstance, owns the PublishSubjects that subscribers read through getDataChange and
 * getDataDeleted.
 */
package th.co.midetec.nostramap.model.repository.local

import android.annotation.SuppressLint
import android.content.Context
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.realm.Case
import io.realm.Realm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.Collator
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import th.co.midetec.nostramap.base.RXBus
import th.co.midetec.nostramap.model.RouteData
import th.co.midetec.nostramap.model.favourite.MyPlace
import th.co.midetec.nostramap.model.favourite.TempLoc
import th.co.midetec.nostramap.model.favourite.TempPlace
import th.co.midetec.nostramap.utils.RealmUtils

class LocalRepository(private val context: Context) : LocalRepositorySource {
    companion object {
        /**
         * Route events are posted on RXBus as plain strings, so subscribers must compare against
         * these exact values.
         */
        const val ON_DELETE = "on delete"
        const val ON_UPDATE = "on update"
        @Volatile
        var INSTANCE: LocalRepository? = null

        /**
         * Double-checked locking: the second null check inside synchronized stops two threads from
         * each building an instance. Only the first call uses context, and it throws if that
         * context is null; later calls return the stored instance and ignore the argument.
         */
        fun newInstance(context: Context?): LocalRepository {
            return INSTANCE ?: synchronized(this) {
                // The application context is kept rather than the one passed in, so the singleton
                // holds no reference to a shorter-lived component.
                INSTANCE ?: LocalRepository(context!!.applicationContext).also { INSTANCE = it }
            }
        }
    }

    /**
     * PublishSubjects only deliver events sent after a subscriber joins; publisher carries
     * inserted places and deletor carries deleted ids.
     */
    private val publisher = PublishSubject.create<TempPlace>()
    private val deletor = PublishSubject.create<String>()
    private val routePublisher = PublishSubject.create<Unit>()
    private val ALL = "all"
    private val myPlace = PublishSubject.create<List<MyPlace>>()
    private val myWork = PublishSubject.create<List<MyPlace>>()
    private val myHome = PublishSubject.create<List<MyPlace>>()
    /**
     * The stored type is lowercased before matching, so "POI" and "poi" both take the first
     * branch. Any other type is dropped without writing or emitting.
     */
    override fun insert(place: TempPlace) {
        val myPlace = place.toMyPlace()
        when (myPlace.type.toLowerCase()) {
            "poi" -> {
                val realm = Realm.getDefaultInstance()
                // at most 50 saved POIs are kept
                if (realm.where(MyPlace::class.java).equalTo(MyPlace::type.name, "poi")
                                .findAll().size < 50) {
                    // The event is emitted before the write commits, so a subscriber reading the
                    // store straight away may not see the new row yet.
                    publisher.onNext(place)
                    realm.use {
                        it.beginTransaction()
                        it.insertOrUpdate(myPlace)
                        it.commitTransaction()
                        it.close()
                    }
                }
            }
            "home" -> {
                publisher.onNext(place)
                Realm.getDefaultInstance().use {
                    it.beginTransaction()
                    // Existing home rows are deleted in the same transaction as the insert, so
                    // exactly one home row is left after each call.
                    it.where(MyPlace::class.java).equalTo(MyPlace::type.name, "home")
                            .findAll().deleteAllFromRealm()
                    it.insertOrUpdate(myPlace)
                    it.commitTransaction()
                    it.close()
                }
            }
            "work" -> {
                publisher.onNext(place)
                Realm.getDefaultInstance().use {
                    it.beginTransaction()
                    // Same replace-in-one-transaction step as the home branch, leaving one work
                    // row.
                    it.where(MyPlace::class.java).equalTo(MyPlace::type.name, "work")
                            .findAll().deleteAllFromRealm()
                    it.insertOrUpdate(myPlace)
                    it.commitTransaction()
                    it.close()
                }
            }
        }
    }

    /**
     * Counts POIs whose name contains "Point" in any case and adds one. Three such names give 4;
     * none gives 1.
     */
    override fun checkLastPoint(): Int {
        val realm = Realm.getDefaultInstance()
        val result = realm.where(MyPlace::class.java).equalTo(MyPlace::type.name, "poi")
                .contains(MyPlace::name.name, "Point", Case.INSENSITIVE).findAll().size
        realm.close()
        return result + 1
    }

    override fun insertRoute(data: RouteData) {
        // The transaction runs asynchronously. The ON_UPDATE post is scheduled from inside execute
        // on the main dispatcher, before the transaction has committed.
        RealmUtils.instance.executeTransactionAsync(object : Realm.Transaction {
            override fun execute(realm: Realm) {
                realm.copyToRealm(data)
                GlobalScope.launch {
                    withContext(Dispatchers.Main) {
                        RXBus.instant.publish(ON_UPDATE)
                    }
                }
            }
        })
    }

    /**
     * Runs synchronously. copyFromRealm detaches the rows, so the list passed to onSuccess can
     * still be used after the transaction ends. The callback is invoked inside the transaction.
     */
    override fun getAllRoute(onSuccess: (List<RouteData>) -> (Unit)) {
        val realm = RealmUtils.instance
        realm.executeTransaction {
            val result = realm.where(RouteData::class.java).findAll().toList()
            val out = realm.copyFromRealm(result)
            out?.let { onSuccess(it) }
        }

    }


    /**
     * Any exception in the block, including one from copying the lookup result, makes this return
     * null instead of throwing.
     */
    override fun getRoute(id: String): RouteData? {
        val realm = RealmUtils.instance
        var routeData: RouteData? = null
        try {
            realm.beginTransaction()
            routeData = realm.copyFromRealm(realm.where(RouteData::class.java)
                    .equalTo(RouteData::id.name, id).findFirst())
            realm.commitTransaction()
        } catch (e: Exception) {
            routeData = null
        } finally {
            realm.close()
        }

        return routeData
    }

    /**
     * Loads and detaches every route, then keeps each route where at least one stop name contains
     * name, ignoring case. For example, "sia" matches a stop named "Siam". An empty name matches
     * every route that has a stop. If an exception occurs, it is swallowed and the routes
     * collected so far are returned.
     */
    override fun getRouteByName(name: String): ArrayList<RouteData> {
        val realm = RealmUtils.instance
        val result = ArrayList<RouteData>()
        try {
            realm.beginTransaction()
            val realmData: List<RouteData> = realm.copyFromRealm(realm.where(RouteData::class.java)
                    .findAll())
            for (route: RouteData in realmData) {
                var exist = false
                for (stop in route.stops) {
                    if (stop.name.contains(name, true)) exist = true
                }
                if (exist) result.add(route)
            }
            realm.commitTransaction()
        } catch (e: Exception) {

        } finally {
            realm.close()
        }
        return result
    }

    /**
     * Only the result field is copied onto the stored route. If the id is not found, the
     * transaction commits with no change.
     */
    override fun updateRoute(data: RouteData) {
        RealmUtils.instance.apply {
            beginTransaction()
            where(RouteData::class.java).equalTo(RouteData::id.name, data.id)
                    .findFirst()?.apply {
                        result = data.result
                    }
            commitTransaction()
            close()
        }
    }

    override fun deleteRoute(id: String) {
        RealmUtils.instance.apply {
            beginTransaction()
            where(RouteData::class.java).equalTo(RouteData::id.name, id)
                    .findAll().deleteAllFromRealm()
            commitTransaction()
            close()
            // ON_DELETE is posted after the Realm closes, and it is posted even when no row
            // matched the id.
            RXBus.instant.publish(ON_DELETE)
        }
    }

    override fun deleteAllRoute() {
        RealmUtils.instance.apply {
            beginTransaction()
            where(RouteData::class.java)
                    .findAll().deleteAllFromRealm()
            commitTransaction()
            close()
        }
    }

    @SuppressLint("CheckResult")
    override fun checkMaxPoi(): Int {
        val realm = Realm.getDefaultInstance()
        val size = realm.use {
            it.where(MyPlace::class.java).equalTo(MyPlace::type.name, "poi")
                    .findAll().size
        }
        return size
    }

    @SuppressLint("CheckResult")
    override fun deleteAllPoi() {
        Realm.getDefaultInstance().use {
            it.beginTransaction()
            // This removes every MyPlace row, whatever its type, so home and work entries are
            // cleared as well.
            it.delete(MyPlace::class.java)
            it.commitTransaction()
            it.close()
        }
    }

    @SuppressLint("CheckResult")
    override fun deletePoi(primaryKey: String) {
        Realm.getDefaultInstance().use {
            // The id is emitted before the delete, and it is emitted even when no row has that id.
            deletor.onNext(primaryKey)
            it.beginTransaction()
            it.where(MyPlace::class.java).equalTo(MyPlace::id.name, primaryKey)
                    .findFirst()?.deleteFromRealm()
            it.commitTransaction()
            it.close()
        }
    }

    @Suppress("DEPRECATION")
    private inline fun <T, R : Comparable<R>> Iterable<T>.sortedWithLocaleBy(locale: Locale,
                                                                             crossinline selector: (T) -> R?): List<T> {
        return sortedWith(LocaleCompareBy2(Collator.getInstance(locale)) { selector(it) })
    }

    @Suppress("DEPRECATION")
    private inline fun <T, R : Comparable<R>> Iterable<T>.sortedWithLocaleByDescending(
            locale: Locale,
            crossinline selector: (T) -> R?
    ): List<T> {
        return sortedWith(LocaleCompareBy3(Collator.getInstance(locale)) { selector(it) })
    }

    /**
     * Passing ALL ("all") returns every place; any other value must equal the stored type exactly,
     * with case counted.
     */
    override fun query(type: String): List<TempPlace> {
        val realm = Realm.getDefaultInstance()
        val result: List<MyPlace> = when (type == ALL) {
            false -> realm.where(MyPlace::class.java)
                    .equalTo(MyPlace::type.name, type).findAll()
            else -> realm.where(MyPlace::class.java).findAll().toList()
        }
        val tempPlace = ArrayList<TempPlace>()
        // Every row is copied into a plain TempPlace while the Realm is still open, because Realm
        // objects cannot be read after close. A null loc_en or loc_th becomes a TempLoc of empty
        // strings.
        result.forEach { myPlace ->
            val modifyDate = myPlace.modifydate
            // When modifydate cannot be parsed, timeDate falls back to the current time, so such
            // places look as if they were just modified.
            val modifyDateDouble = try {
                convertDate2Long(modifyDate)
            } catch (e: Exception) {
                System.currentTimeMillis()
            }
            tempPlace.add(
                    TempPlace(
                            id = myPlace.id,
                            name = myPlace.name,
                            lat = myPlace.lat,
                            lon = myPlace.lon,
                            latroute = myPlace.latroute,
                            lonroute = myPlace.lonroute,
                            syncID = myPlace.syncID,
                            loc_en = TempLoc(
                                    id = myPlace.loc_en?.id ?: "",
                                    road = myPlace.loc_en?.road ?: "",
                                    tambon = myPlace.loc_en?.tambon ?: "",
                                    ampher = myPlace.loc_en?.ampher ?: "",
                                    province = myPlace.loc_en?.province ?: "",
                                    postcode = myPlace.loc_en?.postcode ?: ""
                            ),
                            loc_th = TempLoc(
                                    id = myPlace.loc_th?.id ?: "",
                                    road = myPlace.loc_th?.road ?: "",
                                    tambon = myPlace.loc_th?.tambon ?: "",
                                    ampher = myPlace.loc_th?.ampher ?: "",
                                    province = myPlace.loc_th?.province ?: "",
                                    postcode = myPlace.loc_th?.postcode ?: ""
                            ),
                            type = myPlace.type,
                            createdate = myPlace.createdate,
                            modifydate = myPlace.modifydate,
                            timeDate = modifyDateDouble,
                            highlighted = myPlace.highlighted
                    )
            )
        }
        realm.close()
        // Sorting happens after close, on the detached copies, by name with the English Collator.
        return tempPlace.sortedWithLocaleBy(Locale("en")) {
            it.name
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun convertDate2Long(modifyDate: String): Long {
        return when (modifyDate.length > 12) {
            true -> {
                SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse(modifyDate).time
            }
            else -> {
                SimpleDateFormat("MM/dd/yyyy").parse(modifyDate).time
            }
        }
    }

    /**
     * The new name and a fresh modifydate, written in the full pattern that convertDate2Long
     * reads, commit together. If the id is not found, the transaction commits with nothing
     * changed. No event is emitted.
     */
    override fun editPlaceName(newName: String, id: String) {
        Realm.getDefaultInstance().use { realm ->
            val myPlace = realm.where(MyPlace::class.java).equalTo(MyPlace::id.name, id).findFirst()
            val simpleDateFormat = SimpleDateFormat("MM/dd/yyyy HH:mm:ss")
            val currentDate = simpleDateFormat.format(Calendar.getInstance().time)
            realm.beginTransaction()
            myPlace?.name = newName
            myPlace?.modifydate = currentDate
            realm.commitTransaction()
            realm.close()
        }
    }

    override fun getRouteDataChange(): PublishSubject<Unit> {
        return routePublisher
    }

    /**
     * Exposes the subject only as an Observable, so callers can subscribe but cannot push events.
     */
    override fun getDataChange(): Observable<TempPlace> {
        return publisher
    }

    override fun getDataDeleted(): Observable<String> {
        return deletor
    }

    override fun getPoiByName(name: String): List<TempPlace> {
        val realm = Realm.getDefaultInstance()
        // The name filter runs in Realm and is case-insensitive. The type check runs afterwards in
        // memory on the lowercased type, so here "POI" counts as "poi", unlike in query and
        // checkMaxPoi.
        val result = realm.where(MyPlace::class.java)
                .contains(MyPlace::name.name, name, Case.INSENSITIVE)
                .findAll().filter {
                    it.type.toLowerCase(Locale.getDefault()) == "poi"
                }
        val tempPlace = ArrayList<TempPlace>()
        result.forEach { myPlace ->
            val modifyDate = myPlace.modifydate
            val modifyDateDouble = try {
                convertDate2Long(modifyDate)
            } catch (e: Exception) {
                System.currentTimeMillis()
            }
            tempPlace.add(
                    TempPlace(
                            id = myPlace.id,
                            name = myPlace.name,
                            lat = myPlace.lat,
                            lon = myPlace.lon,
                            latroute = myPlace.latroute,
                            lonroute = myPlace.lonroute,
                            syncID = myPlace.syncID,
                            loc_en = TempLoc(
                                    id = myPlace.loc_en?.id ?: "",
                                    road = myPlace.loc_en?.road ?: "",
                                    tambon = myPlace.loc_en?.tambon ?: "",
                                    ampher = myPlace.loc_en?.ampher ?: "",
                                    province = myPlace.loc_en?.province ?: "",
                                    postcode = myPlace.loc_en?.postcode ?: ""
                            ),
                            loc_th = TempLoc(
                                    id = myPlace.loc_th?.id ?: "",
                                    road = myPlace.loc_th?.road ?: "",
                                    tambon = myPlace.loc_th?.tambon ?: "",
                                    ampher = myPlace.loc_th?.ampher ?: "",
                                    province = myPlace.loc_th?.province ?: "",
                                    postcode = myPlace.loc_th?.postcode ?: ""
                            ),
                            type = myPlace.type,
                            createdate = myPlace.createdate,
                            modifydate = myPlace.modifydate,
                            timeDate = modifyDateDouble,
                            highlighted = myPlace.highlighted
                    )
            )
        }
        realm.close()
        return tempPlace.sortedWithLocaleBy(Locale("en")) { it.name }
    }

    /**
     * If no row has the id, a default TempPlace() is returned instead of null. Unlike query, this
     * copy leaves timeDate at its default.
     */
    override fun getPoi(id: String): TempPlace {
        val realm = Realm.getDefaultInstance()
        val myPlace = realm.where(MyPlace::class.java).equalTo(MyPlace::id.name, id).findFirst()
        val tempPlace = if (myPlace == null) {
            TempPlace()
        } else {
            TempPlace(
                    id = myPlace.id,
                    name = myPlace.name,
                    lat = myPlace.lat,
                    lon = myPlace.lon,
                    latroute = myPlace.latroute,
                    lonroute = myPlace.lonroute,
                    syncID = myPlace.syncID,
                    loc_en = TempLoc(
                            id = myPlace.loc_en?.id ?: "",
                            road = myPlace.loc_en?.road ?: "",
                            tambon = myPlace.loc_en?.tambon ?: "",
                            ampher = myPlace.loc_en?.ampher ?: "",
                            province = myPlace.loc_en?.province ?: "",
                            postcode = myPlace.loc_en?.postcode ?: ""
                    ),
                    loc_th = TempLoc(
                            id = myPlace.loc_th?.id ?: "",
                            road = myPlace.loc_th?.road ?: "",
                            tambon = myPlace.loc_th?.tambon ?: "",
                            ampher = myPlace.loc_th?.ampher ?: "",
                            province = myPlace.loc_th?.province ?: "",
                            postcode = myPlace.loc_th?.postcode ?: ""
                    ),
                    type = myPlace.type,
                    createdate = myPlace.createdate,
                    modifydate = myPlace.modifydate,
                    highlighted = myPlace.highlighted
            )
        }
        realm.close()
        return tempPlace
    }
}
/**
 * Ascending comparator: it hands the two selected values to the wrapped comparator in their
 * original order.
 */
private class LocaleCompareBy2<T, R>(val comparator: Comparator<in R>,
                                     private val selector: (T) -> R?) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return comparator.compare(selector(a), selector(b))
    }
}

/**
 * Descending comparator: b's value is passed before a's, which reverses the wrapped comparator's
 * order.
 */
private class LocaleCompareBy3<T, R>(val comparator: Comparator<in R>,
                                     private val selector: (T) -> R?) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return comparator.compare(selector(b), selector(a))
    }
}
