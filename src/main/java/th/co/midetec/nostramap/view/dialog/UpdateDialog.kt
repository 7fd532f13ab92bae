package th.co.midetec.nostramap.view.dialog

import androidx.appcompat.app.AlertDialog
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.ContextWrapper
import th.co.midetec.nostramap.model.UpdateData
import th.co.midetec.nostramap.model.UpdateMode

/**
 * Tells of a newer version. A major update offers only the update button; the others can be put
 * off. Closing the dialog in any way runs onDismiss.
 */
object UpdateDialog {
    private var shown = false

    fun isShown() = shown

    fun get(context: ContextWrapper, data: UpdateData, onAction: () -> Unit, onDismiss: () -> Unit): AlertDialog {
        val builder = AlertDialog.Builder(context)
            .setTitle(R.string.update_title)
            .setMessage(context.getString(R.string.update_message, data.newVersionName))
            .setCancelable(data.updateMode != UpdateMode.MAJOR)
            .setPositiveButton(R.string.update_action) { _, _ -> onAction() }
        if (data.updateMode != UpdateMode.MAJOR) builder.setNegativeButton(R.string.update_later, null)
        return builder.create().apply {
            setOnShowListener { shown = true }
            setOnDismissListener {
                shown = false
                onDismiss()
            }
        }
    }
}
