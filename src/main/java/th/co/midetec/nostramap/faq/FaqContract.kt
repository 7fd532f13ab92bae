/*
 * Pairs the FAQ presenter action with the view callbacks it drives.
 */
package th.co.midetec.nostramap.faq

interface FaqContract {
    interface FaqAction {
        fun viewCreate()
    }

    interface FaqView {
        fun initToolbar()
        fun loadContent()
    }
}
