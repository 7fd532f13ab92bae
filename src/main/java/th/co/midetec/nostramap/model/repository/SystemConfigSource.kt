/*
 * Contract for the first-install flags and for storing and reading system configuration entries.
 */
package th.co.midetec.nostramap.model.repository

import th.co.midetec.nostramap.systemConfig.SystemConfigItem

interface SystemConfigSource {
    fun isFirstOpen(): Boolean
    fun isFirstInstall(): Boolean
    fun pullFirstInstall()
    fun updateSystemConf(sysConf: List<SystemConfigItem>)
    fun getSystemConfig(key: String): Map<String, *>
}
