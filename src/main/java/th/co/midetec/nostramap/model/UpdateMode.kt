/*
 * Lists the three update levels, which UpdateData parcels by constant name.
 */
package th.co.midetec.nostramap.model

enum class UpdateMode {
    MAJOR,MINOR,PATCH
}
