/*
 * Builds and shows the app's small dialogs from one context and reports user choices through three
 * listener interfaces. The date picker and the confirm, logout and login-warning dialogs share the
 * single mDialog slot, so each create call replaces the previous reference and later dismissals
 * act on the newest. The loading dialog has its own field, so it can overlap them. This object is
 * itself the click, date and dismiss listener and routes each event to the callback that was set.
 */
package th.co.midetec.nostramap.view.dialog

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.TextView
import androidx.core.content.ContextCompat
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.ContextWrapper
import java.util.Calendar

class MyDialog(private val context: Context) : View.OnClickListener, DatePickerDialog.OnDateSetListener, DialogInterface.OnDismissListener {
    private var listener: OnDialogClickListener? = null
    /**
     * Holds whichever of the date, confirm, logout or warning dialogs was created last. A create
     * method must run before showDialog or onClick reads it, since an unset lateinit throws.
     */
    private lateinit var mDialog: Dialog
    /**
     * Separate from mDialog so a loading overlay can come and go without losing the dialog
     * beneath; hideLoadingDialog requires createLoadingDialog to have run first.
     */
    private lateinit var loadingDialog: Dialog
    private var warningListener: WarningLoginListener? = null
    private var lListener: OnLoadingDialog? = null

    fun setListener(listener: OnDialogClickListener) {
        this.listener = listener
    }

    fun setLoadDialogListener(listener: OnLoadingDialog) {
        lListener = listener
    }

    /**
     * Only builds the picker, preset to today, without showing it, so showDialog must follow.
     * Calendar.MONTH is zero-based: a date in March is passed as 2.
     */
    fun createCalendar() {
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)
        mDialog = DatePickerDialog(context, this, year, month, day)
    }

    /**
     * A full screen width sheet anchored to the bottom, shown at once, whose two buttons both
     * route to onClick.
     */
    fun createConfirmDialog() {
        mDialog = Dialog(context)
        mDialog.setContentView(R.layout.item_confirm_cancel)
        val window = mDialog.window
        window?.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.transparent_rec_img))
        val wlp = window?.attributes
        wlp?.width = context.resources.displayMetrics.widthPixels
        wlp?.gravity = Gravity.BOTTOM
        window?.attributes = wlp
        mDialog.findViewById<TextView>(R.id.tv_ok)?.setOnClickListener(this)
        mDialog.findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener(this)
        mDialog.setCancelable(true)
        mDialog.show()
    }

    /**
     * Same placement as the confirm dialog, but its button ids differ, which is how onClick tells
     * logout from confirm.
     */
    fun createConfirmLogoutDialog() {
        mDialog = Dialog(context)
        mDialog.setContentView(R.layout.item_confirm_logout)
        val window = mDialog.window
        window?.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.transparent_rec_img))
        val wlp = window?.attributes
        wlp?.width = context.resources.displayMetrics.widthPixels
        wlp?.gravity = Gravity.BOTTOM
        window?.attributes = wlp
        mDialog.findViewById<TextView>(R.id.tv_ok_log)?.setOnClickListener(this)
        mDialog.findViewById<TextView>(R.id.tv_cance_logl)?.setOnClickListener(this)
        mDialog.setCancelable(true)
        mDialog.show()
    }

    /**
     * Only when isTransparent is this object registered for dismissal, so only transparent loading
     * dialogs report onDialogDismiss.
     */
    fun createLoadingDialog(cancelable: Boolean, isTransparent: Boolean) {
        loadingDialog = Dialog(context)
        loadingDialog.setContentView(R.layout.loading_dialog)
        val window = loadingDialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        loadingDialog.setCancelable(cancelable)
        if (isTransparent) {
            loadingDialog.setOnDismissListener(this)
            val window = loadingDialog.window
            val wlp = window?.attributes
            // A dim amount of 0 leaves the screen behind the spinner at full brightness.
            wlp?.dimAmount = 0.0f
            window?.attributes = wlp
        }
        loadingDialog.show()
    }

    fun hideLoadingDialog() {
        loadingDialog.dismiss()
    }

    /**
     * Values pass through unchanged, so the listener also gets a zero-based month: December
     * arrives as 11.
     */
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        listener?.onDateSelect(year, month, dayOfMonth)
    }

    fun showDialog() {
        mDialog.show()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        lListener?.onDialogDismiss()
    }

    /**
     * OK buttons call their callback before closing mDialog, and cancel buttons only close it. A
     * null view or an unlisted id does nothing.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.tv_cance_logl -> mDialog.dismiss()
            R.id.tv_ok_log -> {
                listener?.confirmLogout()
                mDialog.dismiss()
            }
            R.id.tv_ok -> {
                listener?.confirmed()
                mDialog.dismiss()
            }
            R.id.tv_cancel -> mDialog.dismiss()
            R.id.btn_dialog_login_cancel -> mDialog.dismiss()
        }
    }

    fun setWarningLoginListener(listener: WarningLoginListener) {
        this.warningListener = listener
    }

    /**
     * The OK lambda captures key and hands it back to onClickLoginDialog, while cancel goes
     * through onClick like the other dialogs.
     */
    fun createWarningLoginDialog(key: String) {
        mDialog = Dialog(context)
        mDialog.setContentView(R.layout.dialog_warning_login)
        mDialog.findViewById<Button>(R.id.btn_dialog_login_cancel).setOnClickListener(this@MyDialog)
        mDialog.findViewById<Button>(R.id.btn_dialog_login_ok).setOnClickListener {
            warningListener?.onClickLoginDialog(key)
            mDialog.dismiss()
        }
        mDialog.setCancelable(true)

        val wrapper = ContextWrapper(context)
        mDialog.findViewById<TextView>(R.id.tv_warning_login_title).text = wrapper.getStringResource(R.string.warning_login)
        mDialog.findViewById<Button>(R.id.btn_dialog_login_ok).text = wrapper.getStringResource(R.string.btn_login)
        mDialog.findViewById<Button>(R.id.btn_dialog_login_cancel).text = wrapper.getStringResource(R.string.cancel)

        val window = mDialog.window
        window?.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.transparent_rec_img))
        val wlp = window?.attributes
        wlp?.width = context.resources.displayMetrics.widthPixels
        wlp?.gravity = Gravity.BOTTOM
        window?.attributes = wlp

        mDialog.show()
    }

    interface OnDialogClickListener {
        fun confirmed()
        fun confirmLogout()
        fun onDateSelect(year: Int, month: Int, dayOfMonth: Int)
    }

    interface WarningLoginListener {
        fun onClickLoginDialog(key: String)
    }

    interface OnLoadingDialog {
        fun onDialogDismiss()
    }
}
