/*
 * Declares permission checks for one permission name or a list of names, each answering with a
 * Boolean.
 */
package th.co.midetec.nostramap.model.repository

interface PermissioCheckerSource {

    fun hasPermission(permission: List<String>): Boolean

    fun hasPermission(permission: String): Boolean
}
