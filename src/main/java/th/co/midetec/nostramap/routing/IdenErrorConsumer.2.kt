package th.co.midetec.nostramap.routing

import android.util.Log

import io.reactivex.functions.Consumer

import th.co.midetec.nostramap.model.IdenResult

class IdenErrorConsumer(val onSuccess:(IdenResult?)->Unit) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Log.e("idenByPlace", "error: ${e.message}")
        // Errors become a null result, so the lookup chain continues instead of stopping.
        onSuccess(null)
    }
}
