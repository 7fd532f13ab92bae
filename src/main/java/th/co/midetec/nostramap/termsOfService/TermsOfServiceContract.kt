/*
 * Defines the presenter entry point and the two view callbacks it drives.
 */
package th.co.midetec.nostramap.termsOfService

interface TermsOfServiceContract {

    interface TermsAction {
        fun viewCreate()
    }

    interface TermsView {

        fun initToolbar()

        fun loadContent()

    }

}
