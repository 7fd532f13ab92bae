/*
 * Fetches the map service's group, layer and map information in sequence, then hands control to
 * the view. loadLayerConfig waits for the services preload callback. After that, loadGInfo,
 * loadLInfo and loadMapInfo each query the same V5 map service URL, and each starts the next step
 * from its completion or error callback. A failure at the group or layer step jumps straight to
 * map info, and map info ends in view.startLoadMap whether it succeeds or fails. When group and
 * layer lists both arrive non-empty, saveNewLayerConfig reconciles them with stored preferences
 * before map info loads.
 */
package th.co.midetec.nostramap.map.mapActivity

import android.util.Log
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import th.co.midetec.nostramap.base.RXBus
import th.co.midetec.nostramap.favourite.edit.LayerInfo
import th.co.midetec.nostramap.layer.LayerConfigPreference
import th.co.midetec.nostramap.layer.OpenLayerPreference
import th.co.midetec.nostramap.model.MapInfoJson
import th.co.midetec.nostramap.model.repository.SystemConfig
import th.co.midetec.nostramap.model.repository.database.RealmRepository
import th.co.midetec.nostramap.model.repository.database.deleteMapInfo
import th.co.midetec.nostramap.model.repository.database.insertRealm
import th.co.midetec.nostramap.model.repository.remote.ServiceListener
import th.co.midetec.nostramap.model.repository.remote.ServiceUrl
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.specialContent.GroupInfo
import th.co.midetec.nostramap.systemConfig.SystemConfigItem

class MapActivityPresenter(private val view: MapActivityContract.View,
                           private val services: Services,
                           private val systemConfig: SystemConfig,
                           private val layerConfigPref: LayerConfigPreference,
                           private val openLayerPref: OpenLayerPreference,
                           internal val realmRepos: RealmRepository

) : MapActivityContract.Presenter {

    /**
     * Turns the JSON strings stored in preferences and system config back into GroupInfo,
     * LayerInfo and SystemConfigItem objects.
     */
    private var gson: Gson = Gson()
    companion object {
        // Key of the whole stored system config map. Only its layerconfigversion entry is read.
        private const val allConfigKey = "systemConfig"
    }

    init {
        // The presenter registers itself during construction, so the view gets it before it can
        // call loadLayerConfig.
        view.setPresenter(this)
    }

    override fun start() {

    }

    override fun stop() {
    }

    override fun loadLayerConfig() {
        services.preLoad(object : ServiceListener{
            override fun onSSLDone(sslDone: Boolean) {
                // The group-info load starts whatever value sslDone carries.
                loadGInfo()
            }

        })
    }

    private fun loadGInfo() {
        val url = ServiceUrl.getMapServiceUrlV5();
        // Holds the last list the stream emitted. If the stream completes without emitting, it
        // stays empty, and loadLInfo then skips saving layer config.
        var g_info: List<GroupInfo> = emptyList()
        services
                .loadService("{}", url)
                .groupInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({
                    g_info = it
                }, { t ->
                    Log.e("loadGInfo", t.message ?: "")
                    // An error here bypasses layer info entirely.
                    loadMapInfo()
                }, {
                    // Runs only on completion. If this load errors, layer info is skipped and
                    // only map info is loaded.
                    loadLInfo(g_info)
                })


    }


    private fun loadLInfo(gInfo: List<GroupInfo>) {
        val url = ServiceUrl.getMapServiceUrlV5()

        // Same pattern as g_info. An empty value at completion suppresses the save below.
        var l_info: List<LayerInfo> = emptyList()
        services
                .loadService("{}", url)
                .layerInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({
                    l_info = it
                }, { t ->
                    Log.e("loadGInfo", t.message ?: "")
                    loadMapInfo()
                }, {
                    // Saving only when both lists are non-empty keeps an empty response from
                    // deleting every stored group and layer. Map info loads either way.
                    if (l_info.isNotEmpty()
                            && gInfo.isNotEmpty()) {
                        saveNewLayerConfig(gInfo, l_info)
                    }

                    loadMapInfo()
                })
    }

    private fun loadMapInfo() {
        val url = ServiceUrl.getMapServiceUrlV5()
        var mapinfo: List<MapInfoJson> = emptyList()
        services
                .loadService("{}", url)
                .mapInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mapinfo = it

                }, { t ->
                    Log.d("loadMapInfo", t.message ?: "")
                    loadMapInfoDone()
                }, {

                    // realm schema used for the map info table
                    val realmMapInfo = 8
                    // This runs even when mapinfo is empty, so deleteMapInfo is still called then.
                    // Each fetched entry is inserted from inside its callback.
                    realmRepos.getCustomInstance(realmMapInfo).deleteMapInfo {

                        for (mapNo in mapinfo) {
                            realmRepos.getCustomInstance(realmMapInfo).insertRealm(realmMapInfo, mapNo)
                        }


                    }

                    // Both the success and error paths reach this call, so the view starts loading
                    // the map once the map-info request ends.
                    loadMapInfoDone()


                })
    }

    internal fun loadMapInfoDone() {
        view.startLoadMap()
    }

    /**
     * Diffs freshly fetched groups and layers against those stored in layerConfigPref, writing
     * additions and deleting removals. For example, stored groups {A, B} and new {B, C} write C,
     * delete A and leave B untouched. Matching relies on the equals of GroupInfo and LayerInfo. It
     * runs on an io thread from loadLInfo.
     */
    private fun saveNewLayerConfig(newGInfo: List<GroupInfo>, newLInfo: List<LayerInfo>) {
        // Groups are stored under the "gInfo" list and layers under "new lInfo". Each value is a
        // JSON string parsed back below.
        val oldGInfo = layerConfigPref?.getList("gInfo")
        val oldNewLInfo = layerConfigPref?.getList("new lInfo")
        //compare new with old

        val oldData = mutableListOf<GroupInfo>()
        val oldLData = mutableListOf<LayerInfo>()
        val resultGInfo = mutableListOf<GroupInfo>().apply {
            addAll(newGInfo)
        }
        val resultLInfo = mutableListOf<LayerInfo>().apply {
            addAll(newLInfo)
        }

        oldGInfo?.values?.forEach {
            val mapComObj = gson.fromJson<GroupInfo>(it.toString(), GroupInfo::class.java)
            oldData.add(mapComObj)
        }

        oldNewLInfo?.values?.forEach {
            val mapComObj = gson.fromJson<LayerInfo>(it.toString(), LayerInfo::class.java)
            oldLData.add(mapComObj)
        }
        // After the new items are removed, these sets hold entries stored before but missing from
        // the new response, which are then deleted.
        val compareGInfo = oldData.toMutableSet()
        val compareLInfo = oldLData.toMutableSet()
        //del same map
        resultGInfo.removeAll(oldData)
        resultLInfo.removeAll(oldLData)
        compareGInfo.removeAll(newGInfo)
        compareLInfo.removeAll(newLInfo)
        resultGInfo.forEach {
            layerConfigPref.putString("gInfo", it.layerGroupId, it.toJson())
        }


        resultLInfo.forEach {
            // Only layers appearing for the first time are flagged isNew. Already-stored layers
            // keep their stored form.
            it.isNew = true
            // A layer's key is lyrTblName, falling back to mapKey when that is null. Deletion
            // below uses the same fallback, plus an empty string.
            layerConfigPref.putString("new lInfo", it.lyrTblName ?: it.mapKey, it.toJson())
        }

        compareGInfo.forEach {
            layerConfigPref.deleteString("gInfo", it.layerGroupId)
        }

        compareLInfo.forEach {
            layerConfigPref.deleteString("new lInfo", it.lyrTblName ?: it.mapKey ?: "")
        }


        // The !! throws if no config is stored under allConfigKey.
        val oldConfig = systemConfig.getSystemConfig(allConfigKey)!!
        val oldLayerConfig = oldConfig.filterKeys {
            it == "layerconfigversion"
        }

        // Matches mapName "traffic" case-insensitively. Only the first match is stored as the
        // traffic layer.
        val trafficLayer = newLInfo.filter { it.mapName?.toLowerCase() == "traffic" }
        val openLayer = mutableListOf<LayerInfo>()
        openLayerPref?.getAllLayer("layer")?.forEach {
            val openLayersJson = gson.fromJson(it.value.toString(), LayerInfo::class.java)
            openLayer.add(openLayersJson)
        }
        val noLayers = mutableListOf<LayerInfo>()

        // An open layer whose mapKey appears nowhere in the new layer list is collected, then
        // removed from openLayerPref by its lyrTblName.
        openLayer.forEach {
            val findLayer = newLInfo.filter { newlyr -> it.mapKey == newlyr.mapKey }

            if (findLayer.isEmpty()) {
                noLayers.add(it)
            }


        }

        noLayers.forEach {
            openLayerPref?.removeString(it.lyrTblName ?: "")
        }
        when {
            trafficLayer.isNotEmpty() -> {
                openLayerPref?.putTraffic("traffic", trafficLayer.get(0).toJson())
            }
        }

        val newConfig = gson.fromJson<SystemConfigItem>(oldLayerConfig["layerconfigversion"].toString(), SystemConfigItem::class.java)
        // Clearing hasNewUpdate and saving the entry under its own name marks the layer config
        // version as handled.
        newConfig.hasNewUpdate = false

        systemConfig.updateSystemConf(newConfig.name, newConfig.toJson())
        // Subscribers to the RXBus "update new layer" event learn the stored layers changed. The
        // event is published from the io thread this method runs on.
        RXBus.instant.publish("update new layer")
    }

}
