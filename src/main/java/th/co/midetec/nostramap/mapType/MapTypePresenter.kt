/*
 * Decides which map type is selected, fills both cards from stored map records, and persists the
 * choice under the map_key preference. viewCreate must be called first, because it loads the saved
 * selection that both click handlers compare against.
 */
package th.co.midetec.nostramap.mapType

import java.util.Locale
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.model.repository.database.RealmRepository
import th.co.midetec.nostramap.model.repository.database.readMapInfoRealm

class MapTypePresenter(private val mapTypeView: MapTypeContract.MapTypeView, private val mapTypeShared: MapTypeSharedPre,
                        private val realmRepository: RealmRepository
) : MapTypeContract.MapTypeAction {

    private lateinit var select: String

    override fun viewCreate() {
        mapTypeView.initToolbar()
        initView()
        select = mapTypeShared.readString(R.string.map_key)
        // When nothing is saved, select is empty and differs from StreetMap, so the street map
        // becomes the default and is written back.
        if (select.isEmpty()) btnStreetClick()
        else {
            // A saved value that matches neither constant leaves both cards unhighlighted.
            when(select) {
                MAP_HYBRID -> mapTypeView.selectImagery()
                MAP_STREET -> mapTypeView.selectStreet()
            }
        }
    }

    private fun initView() {
        val mapInfoRealm = readMapInfoRealm(realmRepository.getCustomInstance(8))
        val localeCheck = Locale.getDefault()
        val language = localeCheck.language
        // Records whose mapname matches neither constant are skipped, and if several records share
        // a mapname, the last one read wins. A device language of en shows name_en, while any
        // other language shows name_th.
        for (obj in mapInfoRealm) {
            if (obj.mapname == MAP_HYBRID) {
                mapTypeView.setImgImagery(obj.icon)
                if (language == "en") mapTypeView.setNameImagery(obj.name_en)
                else mapTypeView.setNameImagery(obj.name_th)
            } else if (obj.mapname == MAP_STREET) {
                mapTypeView.setImgStreet(obj.icon)
                if (language == "en") mapTypeView.setNameStreet(obj.name_en)
                else mapTypeView.setNameStreet(obj.name_th)
            }
        }
    }

    override fun btnStreetClick() {
        // Tapping the card that is already selected does nothing, which avoids a repeated view
        // update and preference write.
        if (select != MAP_STREET) {
            select = MAP_STREET
            mapTypeView.selectStreet()
            mapTypeShared.writeString(R.string.map_key, select)
        }
    }

    override fun btnImageryClick() {
        if (select != MAP_HYBRID) {
            select = MAP_HYBRID
            mapTypeView.selectImagery()
            mapTypeShared.writeString(R.string.map_key, select)
        }
    }

    companion object {
        private const val MAP_HYBRID = "HybridImagery"
        private const val MAP_STREET = "StreetMap"
    }
}
