/*
 * Forwards view creation to the view, setting up the toolbar before loading the page content.
 */
package th.co.midetec.nostramap.termsOfService

class TermsOfServicePresenter(private val termView: TermsOfServiceContract.TermsView)
    : TermsOfServiceContract.TermsAction {

    override fun viewCreate() {
        termView.initToolbar()
        termView.loadContent()
    }
}
