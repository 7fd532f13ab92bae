/*
 * Delayed step for a vector tiled layer. It passes sourceInfo's levels of detail to the
 * presenter's checkAction and view model, then fetches the traffic layer and profile and opens
 * logging.
 */
package th.co.midetec.nostramap.map.mapFragment

class VectorLoadDelayedRunnable(private val loader : VectorLoadRunnable) : Runnable {

    override fun run() {
        loader.presenter.checkAction(loader.vector.sourceInfo.levelsOfDetail)
        loader.presenter.viewModel.levelOfDetail.value = loader.vector.sourceInfo.levelsOfDetail
        loader.presenter.getTrafficLayer()
        loader.presenter.fetchProfile()
        loader.presenter.view.openLogging()
    }
}
