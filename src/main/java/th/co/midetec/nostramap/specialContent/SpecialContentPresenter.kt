/*
 * Loads special-content layer groups from the stored layer configuration, passes them to the view
 * and records which layers have been seen. start waits for the service preload, and only when it
 * succeeds does it run loadGroupInfo. That method decodes group, new-layer and seen-layer JSON
 * from preferences, flags the new layers, sorts and groups them, and hands the result to the view.
 * The layers kept in lInfoList are what destroy later writes back as seen with their new flag
 * cleared, so a layer is marked new only until the screen is destroyed.
 */
package th.co.midetec.nostramap.specialContent

import com.google.gson.Gson

import io.reactivex.disposables.CompositeDisposable

import th.co.midetec.nostramap.favourite.edit.LayerInfo
import th.co.midetec.nostramap.layer.LayerConfigPreferenceContract
import th.co.midetec.nostramap.model.repository.ResourcesSource
import th.co.midetec.nostramap.model.repository.ServiceSource
import th.co.midetec.nostramap.model.repository.remote.ServiceListener

class SpecialContentPresenter(
        private val service: ServiceSource,
        private val ressources: ResourcesSource,
        private val view: SpecialContentContract.View,
        private val layerConfigPref: LayerConfigPreferenceContract

) : SpecialContentContract.Presenter {

    private var gson: Gson
    private var compositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * This list is cleared at the start of each loadGroupInfo call, then refilled.
     */
    private val lInfoList: MutableList<LayerInfo> = mutableListOf()

    init {
        // Registers itself with the view at construction, so creating the presenter is what
        // connects the fragment to it.
        this.view.setPresenter(this)
        gson = Gson()
    }

    override fun onLoadMore() {
    }

    override fun loadLayerInfoExt(gInfo: List<GroupInfo>) {

    }

    override fun loadGroupInfo() {

        // Three preference lists are read: the groups, the layers flagged as newly arrived, and
        // the layers already seen.
        val dataSaveGInfo = layerConfigPref.getList("gInfo")
        val dataNewSaveLInfo = layerConfigPref.getList("new lInfo")

        val groupInfoList = mutableListOf<GroupInfo>()

        dataSaveGInfo?.values?.forEach {
            val gInfoItem: GroupInfo = gson.fromJson(it.toString(), GroupInfo::class.java)
            groupInfoList.add(gInfoItem)
        }

        lInfoList.clear()
        dataNewSaveLInfo?.values?.forEach {
            val lInfoItem: LayerInfo = gson.fromJson(it.toString(), LayerInfo::class.java)
            lInfoList.add(lInfoItem)
        }

        val dataSaveViewLInfo = layerConfigPref.getList("lInfo")
        val lInfoView = mutableListOf<LayerInfo>()

        dataSaveViewLInfo?.values?.forEach {
            val lInfoItem: LayerInfo = gson.fromJson(it.toString(), LayerInfo::class.java)

            lInfoView.add(lInfoItem)
        }

        when {
            // With no new layers, the seen layers are shown as they are and keep whatever isNew
            // value their stored JSON carries.
            dataNewSaveLInfo.isNullOrEmpty() -> {
                lInfoList.addAll(lInfoView)
            }

            else -> {
                // A layer is new when it was not among the layers already viewed
                lInfoList.forEach { allLayer ->

                    var isNew: Boolean = true

                    lInfoView.forEach { viewLayer ->

                        if (allLayer.mapKey == viewLayer.mapKey) {
                            isNew = false
                        }
                    }

                    // For example, seen mapKeys {A, B} and new mapKeys {A, C} mark A as not new
                    // and C as new, and only A and C are shown, because lInfoList holds just the
                    // new list here.
                    allLayer.isNew = isNew
                }
            }
        }


        val sortedLInfoList = lInfoList.sortedBy { it.menuOrder }

        val sortedGInfoList = groupInfoList.sortedBy { it.menuOrder }

        val specialContent = arrayListOf<List<LayerInfo>>()

        // Adapter
        for (groupInfo in sortedGInfoList) {
            // Each group takes its layers by lyrGroupId in menuOrder and drops any whose
            // lower-cased mapName is "traffic", so "Traffic" is dropped too; a group with no
            // layers left is not added, while sortedGInfoList still holds every group.
            val groupInfoLayer = sortedLInfoList.filter { groupInfo.layerGroupId == it.lyrGroupId }.filter { it.mapName.toLowerCase() != "traffic" }

            if (groupInfoLayer.isNotEmpty())
                specialContent.add(groupInfoLayer)
        }

        view.showSpecialContent(specialContent, sortedGInfoList)

        // The new-layer list is cleared after display, so the next load treats nothing as new
        // unless fresh data is saved.
        layerConfigPref.clear("new lInfo")

    }

    override fun onSearchContent() {
    }


    override fun onPullToRefresh() {
    }

    override fun onSpecialContentClick() {
    }

    override fun onSpecialContentSelect() {

    }


    override fun destroy() {
        // Saving runs before the disposables are cleared, so the seen-layer list is written
        // whenever the view is destroyed.
        setIsViewLayer()
        compositeDisposable.clear()
    }

    private fun setIsViewLayer() {
        // The seen list is replaced, not merged: afterwards it holds exactly the layers from the
        // last load, keyed by table name or else mapKey.
        layerConfigPref.clear("lInfo")

        lInfoList.forEach { layerInfo ->

            layerInfo.isNew = false

            val mapKey = when {
                layerInfo.lyrTblName.isNullOrEmpty() -> layerInfo.mapKey
                else -> layerInfo.lyrTblName
            }

            layerConfigPref.putString("lInfo", mapKey, layerInfo.toJson())
        }

        layerConfigPref.clear("new lInfo")

    }

    override fun stop() {

    }

    override fun start() {

        service.preLoad(object : ServiceListener {
            override fun onSSLDone(result: Boolean) {

                // If the preload fails, nothing is loaded and the view is not updated.
                if (result) {
                    loadGroupInfo()
                }
            }
        })
    }


}
