/*
 * Second, delayed step for a tiled layer. Only if the layer's tileInfo is non-null does it pass
 * the levels of detail to the presenter's checkAction and view model, then fetch the traffic layer
 * and profile and open logging.
 */
package th.co.midetec.nostramap.map.mapFragment

class DefaultLoadDelayedRunnable(private val loader : DefaultLoadRunnable) : Runnable {

    override fun run() {
        val tileInfo = loader.defaultMap.tileInfo

        tileInfo?.let {
            loader.presenter.checkAction(it.levelsOfDetail)
            loader.presenter.viewModel.levelOfDetail.value = loader.defaultMap.tileInfo.levelsOfDetail
            loader.presenter.getTrafficLayer()
            loader.presenter.fetchProfile()
            loader.presenter.view.openLogging()
        }
    }
}
