/*
 * Adapts a Kotlin callback to an RxJava Consumer, handing each received IdenResult, null included,
 * to onSuccess.
 */
package th.co.midetec.nostramap.routing

import io.reactivex.functions.Consumer

import th.co.midetec.nostramap.model.IdenResult

class IdenResultConsumer(val onSuccess:(IdenResult?)->Unit) : Consumer<IdenResult> {
    override fun accept(result: IdenResult?) {
        if (result != null) {
            onSuccess(result)
        } else  {
            onSuccess(null)
        }
    }
}
