/*
 * Shows a single-button message dialog from static helpers, two of which supply a fixed localized
 * message for the login and route-limit alerts. Each call inflates a fresh layout and wraps it in
 * an AlertDialog that cannot be cancelled, so the close button is the only way to dismiss it.
 */
package th.co.midetec.nostramap.view.dialog

import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.ContextWrapper
import th.co.midetec.nostramap.extension.onSingleClick

class OneButtonDialog {
    companion object {
        fun getContextWrapper(context: Context) = ContextWrapper(context)

        fun alertLogin(context: Context) {
            showMaxLengthDialog(
                context,
                getContextWrapper(context).getStringResource(R.string.please_login)
            )
        }

        fun alertMaxRoute(context: Context) {
            showMaxLengthDialog(
                context,
                getContextWrapper(context).getStringResource(R.string.max_route_message)
            )
        }

        /**
         * When message is null, the layout's own text is kept. Setting the text after show still
         * updates the dialog, because the inflated view is the same instance the dialog displays.
         */
        fun showMaxLengthDialog(context: Context, message: String? = null) {
            LayoutInflater.from(context).inflate(R.layout.dialog_max_video, null).also { view ->
                AlertDialog.Builder(context)
                    .setView(view)
                    .setCancelable(false)
                    .create().also {
                        it.show()

                        message?.let {
                            view.findViewById<TextView>(R.id.tv_max_length_message).text = message
                        }

                        view.findViewById<Button>(R.id.btn_close).onSingleClick {
                            it.cancel()
                        }
                    }
            }
        }
    }
}
