/*
 * Shows a list of strings as a full-width dialog anchored to the bottom of the screen, and closes
 * it once an item is tapped. createListDialog builds the Dialog into mDialog, then hands the
 * items, the caller's listener and a dismiss callback to ListDialogAdapter, which reports the tap
 * before invoking the callback.
 */
package th.co.midetec.nostramap.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import th.co.midetec.nostramap.R

class ListDialog(private val context: Context, private val item: Array<String>, private val listListener: DialogListListener?) {

    private lateinit var mDialog : Dialog

    /**
     * Dismisses mDialog. It is reached only through the adapter created in createListDialog, so
     * mDialog has already been assigned by then.
     */
    private val callBack = object : ListDialogCallBack{
        override fun onListItemClick() {
            mDialog.dismiss()
        }
    }

    fun createListDialog(){
        mDialog = Dialog(context)

        val dialog : Dialog = mDialog
        dialog.setContentView(R.layout.dialog_recycler_list)
        val window = dialog.window
        window?.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.transparent_rec_img))
        val lp  = window?.attributes
        lp?.width = context.resources.displayMetrics.widthPixels
        lp?.gravity = Gravity.BOTTOM
        window?.attributes = lp

        val rcv = dialog.findViewById<RecyclerView>(R.id.rcv_dialog_list)

        rcv.layoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false)
        rcv.adapter = ListDialogAdapter(item,listListener,callBack)
        dialog.setCancelable(true)
        dialog.show()
    }
}
