/*
 * Defines the contract between the terms and privacy-policy screen and its presenter. The
 * presenter receives the source screen name and both documents, then drives the view through
 * display and navigation callbacks. It re-reads the source through getFromWhere after asynchronous
 * calls finish.
 */
package th.co.midetec.nostramap.pdpa

import th.co.midetec.nostramap.BasePresenter
import th.co.midetec.nostramap.BaseView
import th.co.midetec.nostramap.model.PdpaData

interface PdpaContract {
    interface View : BaseView<PdpdPresenter> {
        fun setTerms()
        fun setPrivacyForView()
        fun setTermsForView()
        fun setPrivacyPolicy(terms: PdpaData?,privacyPolicy: PdpaData?)
        /**
         * The presenter either calls this with no argument or passes the string returned by a
         * two-document acceptance.
         */
        fun navigateToMain(uid:String? = null)
        fun navigateToMap()
        fun finish()

        fun getFromWhere(): String
    }

    interface PdpdPresenter : BasePresenter {
        fun setView(fromWhere: String?,terms: PdpaData?,privacyPolicy: PdpaData?)
        fun onClickAcceptTerms(fromWhere: String?,terms: PdpaData?,privacyPolicy: PdpaData?,regId:String?)
        fun onClickPrivacyPolicy(fromWhere: String?,terms: PdpaData?,privacyPolicy: PdpaData?,regId:String?)
    }

}
