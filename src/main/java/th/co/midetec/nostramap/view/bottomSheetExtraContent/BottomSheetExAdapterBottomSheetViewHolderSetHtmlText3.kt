/*
 * Click listener that starts an email compose screen addressed to itemName, using a mailto URI and
 * the holder's item view context.
 */
package th.co.midetec.nostramap.view.bottomSheetExtraContent

import android.content.Intent
import android.net.Uri
import android.view.View

import th.co.midetec.nostramap.view.bottomSheetExtraContent.BottomSheetExAdapter

class BottomSheetExAdapterBottomSheetViewHolderSetHtmlText3(
    private val holder: BottomSheetExAdapter.BottomSheetViewHolder,
    private val itemName: String
) : View.OnClickListener {
    override fun onClick(view: View) {
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse("mailto:$itemName")
        // Wrapping the intent in createChooser makes the system show the app picker titled with
        // this text on each click instead of using a default app.
        holder.itemView.context.startActivity(Intent.createChooser(intent, "Choose an Email client :"))
    }

}
