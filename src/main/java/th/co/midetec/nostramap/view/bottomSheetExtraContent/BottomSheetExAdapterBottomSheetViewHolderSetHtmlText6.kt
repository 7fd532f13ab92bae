/*
 * Click listener that opens itemName as a URI with ACTION_VIEW, letting the system pick the app
 * that handles it.
 */
package th.co.midetec.nostramap.view.bottomSheetExtraContent

import android.content.Intent
import android.net.Uri
import android.view.View

import th.co.midetec.nostramap.view.bottomSheetExtraContent.BottomSheetExAdapter

class BottomSheetExAdapterBottomSheetViewHolderSetHtmlText6(
    private val holder: BottomSheetExAdapter.BottomSheetViewHolder,
    private val itemName: String
) : View.OnClickListener {
    override fun onClick(view: View) {
        val intent =  Intent(Intent.ACTION_VIEW)
                    // itemName is parsed as-is, so its own scheme decides the target app; no
                    // scheme is added here.
                    intent.data =  Uri.parse(itemName)
                    holder.itemView.context.startActivity(intent)
    }

}
