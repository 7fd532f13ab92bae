/*
 * Wraps a callback as a function object that forwards each IdenResult unchanged.
 */
package th.co.midetec.nostramap.map.mapFragment

import th.co.midetec.nostramap.model.IdenResult

internal class MapFragmentIdenLocation(private val onSuccess: (IdenResult) -> Unit) : (IdenResult) -> Unit {
  override fun invoke(it: IdenResult) = onSuccess(it)
}
