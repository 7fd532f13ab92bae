/*
 * Callback raised when system configuration reports a new layer.
 */
package th.co.midetec.nostramap.model.repository

interface SystemConFigListener{
    fun onGotNewLayer()
}
