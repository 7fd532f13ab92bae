/*
 * Contract for a dialog that is created, positioned by a margin, shown with an IdenResult, and
 * closed on copy.
 */
package th.co.midetec.nostramap.view.dialog

import th.co.midetec.nostramap.model.IdenResult

interface CopyDialogSource {

    /**
     * สร้าง Dialog
     **/
    fun createDialog()

    fun onCopyClick()

    fun setVerticalMargin(margin: Int)

    /**
     * แสดง Dialog
     **/
    fun showDialog(idenResult: IdenResult?)
}
