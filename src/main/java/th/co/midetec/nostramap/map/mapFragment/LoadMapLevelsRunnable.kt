/*
 * Once the tiled layer's levels of detail are known, passes them to the presenter and view model,
 * then starts traffic, profile and logging.
 */
package th.co.midetec.nostramap.map.mapFragment

/* Load Map Levels */
class LoadMapLevelsRunnable(private val callback: TiledLoadRunnable) : Runnable {
    override fun run() {
        // If levelsOfDetail is null, none of these steps run.
        callback.tiled.tileInfo.levelsOfDetail?.let {

            callback.presenter.checkAction(it)

            callback.presenter.viewModel.levelOfDetail.value = callback.tiled.tileInfo.levelsOfDetail
            callback.presenter.getTrafficLayer()
            callback.presenter.fetchProfile()
            callback.presenter.view.openLogging()
        }


    }


}
