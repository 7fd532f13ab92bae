/*
 * Wraps a holder as a no-argument function that, when invoked, runs the onOpenFeedback callback of
 * the holder's adapter.
 */
package th.co.midetec.nostramap.view.bottomSheetExtraContent

import th.co.midetec.nostramap.view.bottomSheetExtraContent.BottomSheetExAdapter

class BottomSheetExAdapterBottomSheetViewHolderBindPayment1(private val holder: BottomSheetExAdapter.BottomSheetViewHolder) :
    Function0<Unit> {
    override fun invoke() {
        holder.adapter.onOpenFeedback.invoke()
    }

}
