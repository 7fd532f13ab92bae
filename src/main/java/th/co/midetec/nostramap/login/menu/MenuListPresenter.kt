/*
 * Presenter for the main menu: it maps a tapped menu position to a screen change on the view, and
 * as soon as it is built it fetches news details for the saved user and stores them in Realm. The
 * constructor binds itself to the view first, then asks services to preload. Only when preload
 * reports success does the news request start. Items gathered on the main thread are written in
 * one pass once the stream completes.
 */
package th.co.midetec.nostramap.login.menu

import android.util.Log

import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.login.ProfilePreferrence
import th.co.midetec.nostramap.model.ContentNews
import th.co.midetec.nostramap.model.Profile
import th.co.midetec.nostramap.model.repository.database.RealmRepository
import th.co.midetec.nostramap.model.repository.database.insertRealm
import th.co.midetec.nostramap.model.repository.remote.ServiceListener
import th.co.midetec.nostramap.model.repository.remote.ServiceUrl
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.news.NewsDetailRequest

class MenuListPresenter(private val view: MenuListContract.View
                        , private val resource: AndroidResources
                        , internal val services: Services
                        , internal val realmRepos: RealmRepository
                        , private val userPref: ProfilePreferrence) : MenuListContract.Presenter {

    private companion object {
        private const val USER_PROFILE = "user"
        // Menu indexes.
        private const val MAP_TYPE = 0
        private const val NEWS = 1
        private const val APP_SETTING = 2
        private const val FAQ = 3
        private const val FEEDBACK = 4
        private const val ABOUT = 5
        // Platform
        private const val PLATFORM = "A"
    }

    /**
     * Runs at construction, so the news download starts as soon as the presenter exists and not in
     * start().
     */
    init {
        view.setPresenter(this)
        var listContentNews = listOf<ContentNews>()
        // The profile is stored as JSON under "user". A missing value yields "", and Gson returns
        // null for it, so regid falls back to "".
        val userPref = userPref.getUserPref(USER_PROFILE, "")
        var profile = Gson().fromJson(userPref, Profile::class.java)
        val regid = profile?.regid ?: ""
        val request = NewsDetailRequest(regid, PLATFORM)
        services.preLoad(
                callback = object: ServiceListener {
                    override fun onSSLDone(result: Boolean) {
                        // On a false result no request is sent and nothing is reported.
                        if(result)
                            services.loadService(request.toJson(), ServiceUrl.baseInfoUrlV5)
                                    .newsDetail()
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(
                                            { listContentNews = it },
                                            { Log.d("ServiceError", it.message ?: "") },
                                            {listContentNews.forEach {
                                                // Runs in onComplete, so each onNext replaces the
                                                // list and only the last emitted list is saved. An
                                                // error ends the stream before this, so nothing is
                                                // inserted.
                                                insertRealm(realmRepos.getCustomInstance(7),7,it)
                                            }
                                            }
                                    )
                    }

                }
        )
    }
    override fun getMenuList() {
        // Menu titles come from the string array and icons from AndroidResources; the view pairs
        // them by index.
        val listMenu = view.getWrapper().getStringArray(R.array.menu_list)
        val menuResId = resource.getMenuRes()
        view.showMenu(listMenu, menuResId)
    }

    override fun onClickMenu(position: Int) {
        // Positions outside 0 to 5 are ignored.
        when (position) {
            MAP_TYPE -> view.goToMapType()
            NEWS -> view.goToNews()
            APP_SETTING -> view.goToAppSetting()
            FAQ -> view.goToFAQ()
            FEEDBACK -> view.gotoFeedback()
            ABOUT -> view.gotoAbout()
        }
    }

    /**
     * No work is tied to the lifecycle, so start and stop do nothing.
     */
    override fun start() {

    }

    override fun stop() {

    }
}
