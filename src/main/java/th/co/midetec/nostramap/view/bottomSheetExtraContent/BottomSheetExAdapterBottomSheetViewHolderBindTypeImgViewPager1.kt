/*
 * Adapts a holder into a Function0 whose invoke simply forwards to its adapter's onOpenFeedback
 * callback, returning Unit.
 */
package th.co.midetec.nostramap.view.bottomSheetExtraContent

import th.co.midetec.nostramap.view.bottomSheetExtraContent.BottomSheetExAdapter

class BottomSheetExAdapterBottomSheetViewHolderBindTypeImgViewPager1(private val holder: BottomSheetExAdapter.BottomSheetViewHolder) :
    Function0<Unit> {
    override fun invoke() {
        holder.adapter.onOpenFeedback.invoke()
    }

}
