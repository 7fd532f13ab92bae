/*
 * Holds a holder and, on invoke, calls the onOpenFeedback callback stored on that holder's
 * adapter, with no other effect.
 */
package th.co.midetec.nostramap.view.bottomSheetExtraContent

import th.co.midetec.nostramap.view.bottomSheetExtraContent.BottomSheetExAdapter

class BottomSheetExAdapterBottomSheetViewHolderBindTypeTv1(private val holder: BottomSheetExAdapter.BottomSheetViewHolder) :
    Function0<Unit> {
    override fun invoke() {
        holder.adapter.onOpenFeedback.invoke()
    }

}
