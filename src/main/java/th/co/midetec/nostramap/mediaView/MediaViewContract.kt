/*
 * Declares empty presenter and view roles that the media viewer classes implement.
 */
package th.co.midetec.nostramap.mediaView

import th.co.midetec.nostramap.BasePresenter

interface MediaViewContract {
    interface Presenter: BasePresenter{}
    interface View{}
}
