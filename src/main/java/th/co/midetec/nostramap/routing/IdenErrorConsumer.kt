package th.co.midetec.nostramap.routing

import android.util.Log
import io.reactivex.functions.Consumer

internal class IdenErrorConsumer<T>(private val onSuccess: (T?) -> Unit) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Log.e("idenByLatlon", "error: " + e.message)
        // Callers still get called back on failure, with null as the name or result, so the
        // lookup chain continues instead of stopping.
        onSuccess.invoke(null)
    }
}
