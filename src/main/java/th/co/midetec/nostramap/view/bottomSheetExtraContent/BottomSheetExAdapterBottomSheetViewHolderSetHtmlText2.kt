/*
 * Click listener that opens the phone dialer with itemName as the number, using the holder's item
 * view context to start the activity.
 */
package th.co.midetec.nostramap.view.bottomSheetExtraContent

import android.content.Intent
import android.net.Uri
import android.view.View

import th.co.midetec.nostramap.view.bottomSheetExtraContent.BottomSheetExAdapter

class BottomSheetExAdapterBottomSheetViewHolderSetHtmlText2(
    private val holder: BottomSheetExAdapter.BottomSheetViewHolder,
    private val itemName: String
) : View.OnClickListener {
    override fun onClick(view: View) {
        val intent = Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL only pre-fills the dialer and places no call; for example, itemName
        // 021234567 yields the URI tel:021234567.
        intent.setData(Uri.parse("tel:$itemName"));
        holder.itemView.context.startActivity(intent)
    }

}
