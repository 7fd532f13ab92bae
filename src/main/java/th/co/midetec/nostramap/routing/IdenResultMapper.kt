/*
 * RxJava mapping step that turns an IdenByNostraIdResult into an IdenResult through toIdenResult,
 * with one shared stateless instance.
 */
package th.co.midetec.nostramap.routing

import io.reactivex.functions.Function

import th.co.midetec.nostramap.model.IdenByNostraIdResult
import th.co.midetec.nostramap.model.IdenResult

object IdenResultMapper : Function<IdenByNostraIdResult, IdenResult> {
    override fun apply(result: IdenByNostraIdResult): IdenResult {
        return result.toIdenResult()
    }
}
