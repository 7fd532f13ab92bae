/*
 * Presenter for the news screen. viewCreate reads the stored news, turns each item into a
 * NewsContentSort with a parsed date, sorts them newest first and hands them to the view. It then
 * sends an accept request for every item not yet accepted. viewDestroy marks every stored item as
 * seen and clears the pending requests. viewCreate must run before viewDestroy, because result is
 * only set by sortListNew.
 */
package th.co.midetec.nostramap.news

import android.os.Bundle

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

import th.co.midetec.nostramap.model.ContentNews
import th.co.midetec.nostramap.model.NewsContentSort
import th.co.midetec.nostramap.model.repository.database.RealmRepository
import th.co.midetec.nostramap.model.repository.database.readRealm
import th.co.midetec.nostramap.model.repository.database.updateRealm
import th.co.midetec.nostramap.model.repository.remote.ServiceListener
import th.co.midetec.nostramap.model.repository.remote.ServiceUrl
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.model.repository.resource.AndroidResources

class NewsPresenter(
        private val newsView: NewsContract.NewsView,
        private val realmRepository: RealmRepository,
        private val services: Services,
        private val res: AndroidResources) : NewsContract.NewsAction {

    companion object {
        private const val NEWS = "News"
    }

    internal val compositeDisposable = CompositeDisposable()
    /**
     * Holds the raw stored items read in sortListNew so that viewDestroy can write them back.
     * Reading it before viewCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var result: List<ContentNews>

    override fun viewCreate() {
        newsView.initToolbar()
        val list = sortListNew()
        newsView.initRecycler(list)
        acceptAnnouncement(list)
        // The recycler is set up and accept requests go out even for an empty list; only then is
        // the empty state shown.
        if (list.isEmpty()) newsView.showNoData()
    }

    private fun acceptAnnouncement(result: List<NewsContentSort>) {
        // Items whose isaccepted flag is already true are skipped. With no remaining items no
        // request is made, but the logging event still fires.
        val notAccepted = result.filter { !it.isaccepted }
        val bundle = Bundle()
        bundle.putString("type", NEWS)
        newsView.logging(NEWS, bundle)
        val deviceId = res.getDeviceId()
        for (list in notAccepted) {
            val body = AcceptAnnouncementRequest(deviceId, list.id.toString())
            val acceptAnnouncementRequest = body.toJson()
            // Each item gets its own preLoad call. Its request is sent only if onSSLDone reports
            // true. The subscription is added to compositeDisposable so that viewDestroy can
            // cancel it.
            services.preLoad(object : ServiceListener {
                override fun onSSLDone(result: Boolean) {
                    if (result) {
                        val subscription = services.loadService(acceptAnnouncementRequest, ServiceUrl.infoUrl).acceptAnnouncement()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(AcceptAnnouncementSuccessConsumer, AcceptAnnouncementErrorConsumer)
                        compositeDisposable.add(subscription)
                    }
                }
            })
        }
    }


    override fun viewDestroy() {
        // Every stored item is copied and written back with seen set to true. The next viewCreate
        // then hides the marker for all items shown this time.
        for (news in result) {
            val updatable = ContentNews()
            updatable.setAllNotId(news)
            updatable.id = news.id
            updatable.seen = true
            updateRealm(realmRepository.getCustomInstance(7), 7, updatable)
        }
        // Clearing disposes pending accept requests, so their results are dropped after the screen
        // is destroyed.
        compositeDisposable.clear()
    }

    private fun sortListNew(): List<NewsContentSort> {
        val list = readRealm(realmRepository.getCustomInstance(7), 7)
        result = list as List<ContentNews>
        // Items whose createdate fails to parse keep a null dateTime, so one bad value does not
        // stop the list from loading.
        val listAll = list.map {
            var date: Date? = null
            try{
                date = convertDate(it.createdate)
            }catch (e: Exception) {
                // an unparsable date is kept as null
            }
            NewsContentSort(
                    it.content_en,
                    it.content_th,
                    it.createdate,
                    it.id,
                    it.isaccepted,
                    it.media_type,
                    it.media_url,
                    it.thumbnail_url,
                    it.title_en,
                    it.title_th,
                    it.seen,
                    date)
        }

        // Kotlin orders null below any Date, so in this descending sort items with an unparsable
        // date end up last.
        return listAll.sortedByDescending {
            it.dateTime
        }
    }

    @Throws(ParseException::class)
    private fun convertDate(modifyDate: String): Date {
        // The format is chosen by length. A 10-character value such as MM/dd/yyyy uses the
        // day-only pattern, and a 19-character value with a time uses the longer one. Input that
        // matches neither pattern throws ParseException.
        val createDate: Date = if (modifyDate.length > 12) {
            val formatter = SimpleDateFormat("MM/dd/yyyy HH:mm:ss")
            formatter.parse(modifyDate)
        }else {
            val formatter = SimpleDateFormat("MM/dd/yyyy")
            formatter.parse(modifyDate)
        }
        return createDate
    }
}
