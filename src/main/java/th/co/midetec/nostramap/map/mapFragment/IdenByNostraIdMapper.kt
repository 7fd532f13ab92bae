/*
 * Converts an identify-by-id result into the shared IdenResult type, then sets its distance to 0.0
 * whatever the conversion filled in.
 */
package th.co.midetec.nostramap.map.mapFragment

import io.reactivex.functions.Function
import th.co.midetec.nostramap.model.IdenByNostraIdResult
import th.co.midetec.nostramap.model.IdenResult

object IdenByNostraIdMapper : Function<IdenByNostraIdResult, IdenResult> {

    override fun apply(t: IdenByNostraIdResult): IdenResult {

        val obj = t.toIdenResult().apply {
            distance = 0.0
        }

        return obj
    }

}
