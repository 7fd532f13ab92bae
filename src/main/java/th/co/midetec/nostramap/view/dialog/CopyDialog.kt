/*
 * Shows a bottom-anchored dialog whose button copies an IdenResult to the clipboard as three
 * lines: name, admin levels, and coordinates. A shared instance is kept per context. createDialog
 * builds the window using the current vertical margin, so setVerticalMargin only takes effect if
 * called before it. showDialog stores the result that the button click then reads and formats.
 * Both the click and onCopyClick dismiss the dialog.
 */
package th.co.midetec.nostramap.view.dialog

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.Button
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.repository.resource.AndroidResources

class CopyDialog(private val context: Context): CopyDialogSource, View.OnClickListener {

    companion object {
        /**
         * Volatile together with the synchronized block makes a replaced instance visible to every
         * thread.
         */
        @Volatile
        private var INSTANCE: CopyDialog? = null

        /**
         * Calls with the same context return the same instance; a different context replaces it.
         * A null context reuses the current instance and throws only when there is none.
         */
        fun newInstance(context: Context?): CopyDialog {
            return synchronized(this) {
                INSTANCE?.takeIf { context == null || it.context === context }
                    ?: CopyDialog(context!!).also { INSTANCE = it }
            }
        }
    }
    /**
     * Both lateinit fields must be set first: createDialog before showDialog or onCopyClick, and
     * showDialog before a button click.
     */
    private lateinit var copyDialog: Dialog
    private lateinit var mIdenResult: IdenResult
    /**
     * Fraction of the window height used as the bottom margin, read only by createDialog.
     */
    private var verticalMargin: Float = 0.19F

    override fun createDialog() {
        copyDialog= Dialog(context)
        copyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        copyDialog.setContentView(R.layout.copy_dialog)
        copyDialog.setCancelable(true)
        copyDialog.window?.attributes?.gravity = Gravity.BOTTOM
        copyDialog.window?.attributes?.dimAmount = 0F
        copyDialog.window?.attributes?.verticalMargin = verticalMargin
        // Assigning the attributes back makes the window apply the gravity, dim and margin
        // changes.
        copyDialog.window?.attributes = copyDialog.window?.attributes

        copyDialog.findViewById<Button>(R.id.btnCopy).setOnClickListener(this)
    }

    override fun setVerticalMargin(margin: Int) {
        val res = AndroidResources(context)
        // Float division turns the value into a fraction; for example, 380 over a screen height of
        // 2000 gives 0.19.
        this.verticalMargin = (margin.toFloat()/res.getScreenHeight())
    }

    override fun showDialog(idenResult: IdenResult?) {
        // A null result throws here, so the dialog never opens without data to copy.
        mIdenResult = idenResult!!
        copyDialog.show()

    }

    override fun onCopyClick() {
        copyDialog.dismiss()
    }

    /**
     * For example, name "A", levels "B", "C", "D" and coordinates 13.7, 100.5 produce
     * "A\nB,C,D\n13.7 ,100.5".
     */
    override fun onClick(v: View?) {
        val clipBoard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        val text = StringBuilder()
        text.append(StringBuilder().apply {
            append(mIdenResult.name_L)
            append("")
            append("\n")
        }.toString())
        text.append(StringBuilder().apply {
            append(mIdenResult.adminLevel3_L)
            append(",")
            append(mIdenResult.adminLevel2_L)
            append(",")
            append(mIdenResult.adminLevel1_L)
            append("\n")
        }.toString())
        text.append(StringBuilder().apply {
            append(mIdenResult.lat)
            append(" ,")
            append(mIdenResult.lon)
        }.toString())

        clipBoard.setPrimaryClip(
            ClipData.newPlainText(
                "clipBoard",
                text.toString()
            )
        )
        copyDialog.dismiss()
    }
}
