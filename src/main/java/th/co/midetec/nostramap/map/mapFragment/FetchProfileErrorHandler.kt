package th.co.midetec.nostramap.map.mapFragment

import io.reactivex.functions.Consumer

/**
 * Handle fetch profile error
 *
 * Errors are ignored here.
 */


object FetchProfileErrorHandler : Consumer<Throwable> {
    /**
     * Passing this consumer stops RxJava from raising OnErrorNotImplementedException. The error
     * itself is dropped.
     */
    override fun accept(t: Throwable?) {}

}
