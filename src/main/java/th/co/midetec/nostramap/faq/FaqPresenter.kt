/*
 * Forwards view creation back to the view, setting up the toolbar first and then loading content.
 */
package th.co.midetec.nostramap.faq

class FaqPresenter(private val faqView: FaqContract.FaqView) : FaqContract.FaqAction {

    override fun viewCreate() {
        faqView.initToolbar()
        faqView.loadContent()
    }
}
