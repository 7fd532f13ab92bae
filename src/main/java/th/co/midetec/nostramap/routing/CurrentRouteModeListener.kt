/*
 * Once the location settings check succeeds, this starts location updates and subscribes to the
 * presenter's location stream. The stream runs on a single background scheduler and delivers
 * results on the main thread. Each emitted fix first stops updates, then is stored as the last
 * known location. When the stream completes, RouteLocationAction turns that stored fix into a
 * route stop.
 */
package th.co.midetec.nostramap.routing

import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnSuccessListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class CurrentRouteModeListener<TResult>(internal val presenter: RoutingPresenter,
                                                 internal val successCallback: () -> Unit) : OnSuccessListener<LocationSettingsResponse?> {

    override fun onSuccess(response: LocationSettingsResponse?) {
        presenter.location.startLocation()
        val disposable = presenter.location.observableLocation
            .subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(LocationReadyConsumer(this))
            .subscribe(
                LastKnownLocationConsumer(this),
                LocationErrorConsumer,
                RouteLocationAction(this)
            )

        // Because the subscription joins the presenter's composite disposable, it is disposed
        // together with the presenter's other subscriptions.
        presenter.compositeDisposable.add(disposable)
    }
}
