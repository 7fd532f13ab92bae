/*
 * Declares string storage in named files plus a new-layer flag that hasNewLayer computes,
 * isNewLayer reads and updateViewNewLayer clears.
 */
package th.co.midetec.nostramap.layer

interface LayerConfigPreferenceContract {

    fun putString(name: String, key: String, value: String)
    fun getString(name: String, key: String): String
    fun getList(name: String): MutableMap<String, *>
    fun deleteString(name: String, key: String)
    fun clear(name: String)

    fun hasNewLayer()
    fun isNewLayer(): Boolean
    fun updateViewNewLayer()
}
