/*
 * Builds and immediately shows modal dialogs that all share one inflated layout, each public
 * function being a variant of the same sequence. Each variant inflates a fresh view, creates an
 * AlertDialog with a transparent window background, rewrites the layout's image, title, message
 * and button as needed, then sets the view and shows it. Every button listener calls the caller's
 * callback first and dismisses the dialog second. The companion field wrapper is shared by the
 * variants; any variant that reads strings through it reassigns it from its own context first.
 */
package th.co.midetec.nostramap.view.dialog

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.ContextWrapper

class CustomDialog{
    companion object {
        /**
         * Holds the last context passed to a variant that reads strings; every getString call
         * below comes after its function assigns it.
         */
        private lateinit var wrapper: ContextWrapper
        /**
         * Shows the layout exactly as inflated, with no image, text or button changes, and never
         * touches wrapper.
         */
        fun getDeleteAccountSuccess(
            context: Context,
            deleteSuccessListener: () -> Unit
        ) {
            val view = inflateSubView(context)
            val dialog = createDialog(context)

            // The callback runs while the dialog is still showing; dismiss follows it.
            view.findViewById<Button>(R.id.btn_delete_dialog).setOnClickListener {
                deleteSuccessListener()
                dialog.dismiss()
            }
            dialog.setView(view)
            dialog.show()
        }

        fun getDeleteAccountFail(
            context: Context,
            deleteFailListener: () -> Unit
        ) {
            val view = inflateSubView(context)
            val dialog = createDialog(context)
            // Must come before the getString calls below, since a lateinit field throws if read
            // before its first assignment.
            wrapper = ContextWrapper(context)
            view.findViewById<ImageView>(R.id.img_delete_account_dialog).apply {
                setImageDrawable(getDrawableCompat(context, R.drawable.ic_delete_fail))
            }
            view.findViewById<TextView>(R.id.tv_delete_account_dialog_title).apply {
                text = wrapper.getString(R.string.delete_account_failed_title)
            }
            view.findViewById<TextView>(R.id.tv_delete_account_dialog).apply {
                text = wrapper.getString(R.string.delete_account_failed_message)
            }
            view.findViewById<Button>(R.id.btn_delete_dialog).setOnClickListener {
                deleteFailListener()
                dialog.dismiss()
            }
            dialog.setView(view)
            dialog.show()
        }

        fun getDeleteAccountEmailFail(
            context: Context,
            editProfileListener: () -> Unit
        ) {
            val view = inflateSubView(context)
            val dialog = createDialog(context)
            wrapper = ContextWrapper(context)
            view.findViewById<ImageView>(R.id.img_delete_account_dialog).apply {
                setImageDrawable(getDrawableCompat(context, R.drawable.ic_delete_fail))
            }
            view.findViewById<TextView>(R.id.tv_delete_account_dialog_title).apply {
                // GONE rather than INVISIBLE, so the title takes no space and the message sits
                // directly under the image.
                visibility = View.GONE
            }
            view.findViewById<TextView>(R.id.tv_delete_account_dialog).apply {
                text = wrapper.getString(R.string.request_email_title_message)
            }
            // The same button is looked up twice; this lookup only relabels it, and the next one
            // attaches the listener.
            view.findViewById<Button>(R.id.btn_delete_dialog).apply {
                text = wrapper.getString(R.string.btn_update_email)
            }
            view.findViewById<Button>(R.id.btn_delete_dialog).setOnClickListener {
                editProfileListener()
                dialog.dismiss()
            }
            dialog.setView(view)
            dialog.show()
        }

        fun getDeclinePrivacyPolicy(
            context: Context,
            declineListener: () -> Unit
        ) {
            val view = inflateSubView(context)
            val dialog = createDialog(context)
            wrapper = ContextWrapper(context)
            view.findViewById<ImageView>(R.id.img_delete_account_dialog).apply {
                setImageDrawable(getDrawableCompat(context, R.drawable.ic_delete_fail))
            }
            view.findViewById<TextView>(R.id.tv_delete_account_dialog_title).apply {
                visibility = View.GONE
            }
            view.findViewById<TextView>(R.id.tv_delete_account_dialog).apply {
                text = wrapper.getString(R.string.decline_privacy_policy)
            }
            view.findViewById<Button>(R.id.btn_delete_dialog).apply {
                text = wrapper.getString(R.string.btn_confirm)
            }
            view.findViewById<Button>(R.id.btn_delete_dialog).setOnClickListener {
                declineListener()
                dialog.dismiss()
            }
            // This cancel view is made visible only in this variant; tapping it dismisses without
            // calling declineListener.
            view.findViewById<TextView>(R.id.btn_cancel_dialog).apply {
                visibility = View.VISIBLE
            }
            view.findViewById<TextView>(R.id.btn_cancel_dialog).setOnClickListener {
                dialog.dismiss()
            }
            dialog.setView(view)
            dialog.show()
        }

        fun getSuccessReporter(context: Context, closeListener: () -> Unit){
            val view = inflateSubView(context)
            val dialog = createDialog(context)
            wrapper = ContextWrapper(context)
            view.findViewById<ImageView>(R.id.img_delete_account_dialog).apply {
                setImageDrawable(getDrawableCompat(context, R.drawable.ic_success_reporter))
            }
            view.findViewById<TextView>(R.id.tv_delete_account_dialog_title).apply {
                visibility = View.GONE
            }
            view.findViewById<TextView>(R.id.tv_delete_account_dialog).apply {
                text = wrapper.getString(R.string.success_reporter_message)
            }
            view.findViewById<Button>(R.id.btn_delete_dialog).apply {
                text = wrapper.getString(R.string.close)
            }
            view.findViewById<Button>(R.id.btn_delete_dialog).setOnClickListener {
                closeListener()
                dialog.dismiss()
            }
            // Set to GONE explicitly instead of relying on the layout's default state for this
            // view.
            view.findViewById<TextView>(R.id.btn_cancel_dialog).apply {
                visibility = View.GONE
            }
            dialog.setView(view)
            dialog.show()
        }

        /**
         * Loads the drawable through ContextCompat, so the lookup uses the given context's
         * resources and theme.
         */
        private fun getDrawableCompat(context: Context, resourceId: Int): Drawable? {
            return ContextCompat.getDrawable(context, resourceId)
        }

        /**
         * Inflates with a null root and attachToRoot false, so the view is left detached until
         * createDialog's dialog receives it through setView.
         */
        private fun inflateSubView(context: Context): View {
            val inflater = LayoutInflater.from(context)
            return inflater
                .inflate(R.layout.dialog_delete_account, null, false)
        }

        /**
         * Builds an empty dialog whose window background is transparent, so the inflated layout's
         * own background is what appears on screen. Every window access uses a safe call, so these
         * steps are skipped if the dialog has no window yet.
         */
        private fun createDialog(context: Context): AlertDialog {
            val dialog = AlertDialog.Builder(context).create()
            val lpWindow: WindowManager.LayoutParams? =
                dialog.window?.attributes
            if (lpWindow != null) {
                lpWindow.copyFrom(dialog.window?.attributes)
            }
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.window?.attributes = lpWindow
            return dialog
        }
    }

}
