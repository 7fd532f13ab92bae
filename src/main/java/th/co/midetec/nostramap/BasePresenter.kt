/*
 * Contract each presenter implements, with paired start and stop calls.
 */
package th.co.midetec.nostramap

interface BasePresenter {
    fun start()
    fun stop()
}
