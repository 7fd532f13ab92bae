/*
 * Implements the presenter role, with start and stop doing nothing.
 */
package th.co.midetec.nostramap.mediaView

class MediaViewPresenter(private val view: MediaViewContract.View) : MediaViewContract.Presenter {
    override fun start() {}

    override fun stop() {
    }

}
