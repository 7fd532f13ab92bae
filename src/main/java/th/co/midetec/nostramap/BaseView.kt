/*
 * View contract that receives its presenter through setPresenter, typed contravariantly.
 */
package th.co.midetec.nostramap

interface BaseView<in T> {
    fun setPresenter(presenter: T)
    fun isAttach(): Boolean
}
