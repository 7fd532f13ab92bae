/*
 * Shows full-width action dialogs anchored to the bottom of the screen for a saved place or route,
 * and forwards each button tap to a registered listener. Each create call builds a fresh Dialog
 * into the shared dialog field, fills it from a layout, wires its buttons, then sizes the window
 * and shows it. The place and route dialogs report to OnDialogEditFavListener, and the
 * dialog_edit_home_work dialog reports to OnDialogHwListener. Every handler notifies its listener
 * first and then dismisses. Listeners are read at tap time, so they can be set before or after a
 * create call.
 */
package th.co.midetec.nostramap.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.model.RouteData
import th.co.midetec.nostramap.model.favourite.TempPlace

class EditFavDialog(private val context: Context) {
    /**
     * Holds the dialog built by the most recent create call. It is lateinit, so it can only be
     * used after one of those methods has run, and every click handler dismisses through this
     * field.
     */
    private lateinit var dialog: Dialog
    /**
     * Stays null until setListener is called; until then a tap only dismisses the dialog.
     */
    private var listener : OnDialogEditFavListener? = null
    private var hwListener: OnDialogHwListener? = null

    fun setListener(listener: OnDialogEditFavListener) {
        this.listener = listener
    }
    fun setHwListener(listener: OnDialogHwListener){
        hwListener = listener
    }
    interface OnDialogEditFavListener {
        fun onDialogClickEditPlace(myPlace: TempPlace)
        fun onDialogClickSharePlace(myPlace: TempPlace)
        fun onDialogClickDeletePlace(myPlace: TempPlace)
        fun onDialogClickDeleteRoute(myRoute: RouteData)
    }
    /**
     * Reuses the place layout but leaves a single action. The edit and share buttons and both
     * divider lines are hidden, and the button in the delete slot reports
     * onDialogClickDeleteRoute.
     */
    fun createRouteDialog(myRoute: RouteData){
        dialog = Dialog(context)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_edit_fav)
        val btnDelete = dialog.findViewById<TextView>(R.id.btn_dialog_edit_fav)
        btnDelete.visibility = View.GONE
        val btnShare = dialog.findViewById<TextView>(R.id.btn_dialog_share_fav)
        btnShare.visibility = View.GONE

        val lineShare = dialog.findViewById<View>(R.id.line_dialog_delete_fav)
        lineShare.visibility = View.GONE
        val lineDelete = dialog.findViewById<View>(R.id.line_dialog_edit_fav)
        lineDelete.visibility = View.GONE

        val btnEdit = dialog.findViewById<TextView>(R.id.btn_dialog_delete_fav)
        // Replaces the layout's background for this button, because it is now the only visible
        // row.
        btnEdit.background = context.getDrawable(R.drawable.style_listview_group_touch_rounded_12)

        btnEdit.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                listener?.onDialogClickDeleteRoute(myRoute)
                dialog.dismiss()
            }
        })

        // A transparent window background lets the layout's own shape show. Setting the width to
        // the screen's pixel width with BOTTOM gravity pins the dialog full-width to the bottom
        // edge. The attributes must be assigned back to the window for the change to apply, and
        // every step is skipped if the window is null.
        val window = dialog.window
        window?.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.transparent_rec_img))
        val lp  = window?.attributes
        lp?.width = context.resources.displayMetrics.widthPixels
        lp?.gravity = Gravity.BOTTOM
        window?.attributes = lp
        dialog.show()
    }

    /**
     * Offers edit, share and delete for a saved place. Each button passes myPlace to the matching
     * OnDialogEditFavListener method and then dismisses.
     */
    fun createEditDialog(myPlace: TempPlace) {
        dialog = Dialog(context)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_edit_fav)
        val btnEdit = dialog.findViewById<TextView>(R.id.btn_dialog_edit_fav)

        btnEdit.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                listener?.onDialogClickEditPlace(myPlace)
                dialog.dismiss()
            }
        })

        val btnShare = dialog.findViewById<TextView>(R.id.btn_dialog_share_fav)
        btnShare.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                listener?.onDialogClickSharePlace(myPlace)
                dialog.dismiss()
            }
        })

        val btnDelete = dialog.findViewById<TextView>(R.id.btn_dialog_delete_fav)
        btnDelete.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                listener?.onDialogClickDeletePlace(myPlace)
                dialog.dismiss()
            }
        })
        val window = dialog.window
        window?.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.transparent_rec_img))
        val lp  = window?.attributes
        lp?.width = context.resources.displayMetrics.widthPixels
        lp?.gravity = Gravity.BOTTOM
        window?.attributes = lp
        dialog.show()
    }

    /**
     * Builds from dialog_edit_home_work with only share and delete, and reports to hwListener
     * instead of listener.
     */
    fun createHWDialog(myPlace: TempPlace) {
        dialog = Dialog(context)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_edit_home_work)
        val btnShare = dialog.findViewById<TextView>(R.id.btn_dialog_share_hw)
        btnShare.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                hwListener?.onShareHomeWork(myPlace)
                dialog.dismiss()
            }
        })

        val btnDelete = dialog.findViewById<TextView>(R.id.btn_dialog_delete_hw)
        btnDelete.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                hwListener?.onDeleteHw(myPlace)
                dialog.dismiss()
            }
        })
        val window = dialog.window
        window?.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.transparent_rec_img))
        val lp  = window?.attributes
        lp?.width = context.resources.displayMetrics.widthPixels
        lp?.gravity = Gravity.BOTTOM
        window?.attributes = lp
        dialog.show()
    }

    interface OnDialogHwListener{
        fun onShareHomeWork(myPlace: TempPlace)
        fun onDeleteHw(hw: TempPlace)
    }
}
