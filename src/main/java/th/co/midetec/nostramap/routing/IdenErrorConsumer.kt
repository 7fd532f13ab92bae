package th.co.midetec.nostramap.routing

import android.util.Log
import io.reactivex.functions.Consumer

internal class IdenErrorConsumer<T>(private val onSuccess: (String?) -> Unit) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Log.e("idenByLatlon", "error: " + e.message)
        // Callers still get called back on failure, with null as the name.
        onSuccess.invoke(null)
    }
}
