/*
 * Fetches announcements from the remote service and stores them locally. It builds a request from
 * the logged-in profile's regid and a fixed platform code, waits for preLoad to report success,
 * and collects the list emitted by newsDetail. Only on completion does it insert each item into
 * the store. One instance per Context is provided through the SingletonHolder companion.
 */
package th.co.midetec.nostramap.news

import android.content.Context

import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import th.co.midetec.nostramap.login.ProfilePreferrence
import th.co.midetec.nostramap.model.ContentNews
import th.co.midetec.nostramap.model.Profile
import th.co.midetec.nostramap.model.repository.database.RealmRepository
import th.co.midetec.nostramap.model.repository.database.insertRealm
import th.co.midetec.nostramap.model.repository.remote.ServiceListener
import th.co.midetec.nostramap.model.repository.remote.ServiceUrl
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.singleton.SingletonHolder

class NewsUtils(private val context: Context) {

    companion object : SingletonHolder<NewsUtils, Context>(::NewsUtils) {

        private const val PLATFORM = "A"
        private const val USER_PROFILE = "user"
    }

    fun fetchAnnouncement() {
        val services = Services.getInstance(context)
        val realmRepository = RealmRepository(context)
        val newsDetailJson = NewsDetailRequest(getProfileRegId(), PLATFORM).toJson()
        // Replaced by each emission, so only the last list emitted before completion is stored.
        var newsList = listOf<ContentNews>()
        services.preLoad(object : ServiceListener {
            override fun onSSLDone(result: Boolean) {
                if (result) {
                    services.loadService(newsDetailJson, ServiceUrl.baseInfoUrlV5).newsDetail()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                newsList = it
                            }, FetchAnnouncementErrorConsumer, {
                                //fetch news to realm
                                for (news in newsList) {
                                    insertRealm(realmRepository.getCustomInstance(7)
                                            , 7, news)
                                }
                            })
                }
            }
        })
    }

    private fun getProfileRegId(): String {
        val preferrence = ProfilePreferrence(context)
        val userPref = preferrence.getUserPref(USER_PROFILE, "")
        // Gson returns null for an empty or blank JSON string, so a missing stored profile gives a
        // null Profile instead of an exception.
        val profile: Profile? = Gson().fromJson(userPref, Profile::class.java)
        var profileRegId = ""
        // If the profile or its regid is null, profileRegId keeps its initial empty string and
        // that value goes into the request.
        profile?.let {
            it.regid?.let {
                profileRegId = it
            }
        }
        return profileRegId
    }
}
