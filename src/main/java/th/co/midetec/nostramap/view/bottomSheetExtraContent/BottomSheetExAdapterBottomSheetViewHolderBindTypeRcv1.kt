/*
 * A no-argument function object holding one holder; invoking it calls that holder's adapter
 * onOpenFeedback callback and nothing else.
 */
package th.co.midetec.nostramap.view.bottomSheetExtraContent

import th.co.midetec.nostramap.view.bottomSheetExtraContent.BottomSheetExAdapter

class BottomSheetExAdapterBottomSheetViewHolderBindTypeRcv1(private val holder: BottomSheetExAdapter.BottomSheetViewHolder) :
    Function0<Unit> {
    override fun invoke() {
        holder.adapter.onOpenFeedback.invoke()
    }

}
