/*
 * Hosts the menu list and launches the screen behind each entry. The presenter, set through
 * setPresenter, is asked for the menu in onActivityCreated and answers through showMenu. showMenu
 * builds a fresh adapter whose row taps go back to the presenter's onClickMenu by position. The
 * presenter then calls one of the navigation methods, each of which starts a single activity from
 * the fragment's context. Presenter start and stop follow the fragment's onStart and onStop.
 */
package th.co.midetec.nostramap.login.menu

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.fragment_munu_list.*

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseFragment
import th.co.midetec.nostramap.base.ContextWrapper
import th.co.midetec.nostramap.faq.FaqActivity
import th.co.midetec.nostramap.feedbackreport.FeedbackActivity
import th.co.midetec.nostramap.login.about.AboutActivity
import th.co.midetec.nostramap.login.appSetting.appSettingActivity.AppSettingActivity
import th.co.midetec.nostramap.mapType.MapTypeActivity
import th.co.midetec.nostramap.news.NewsActivity

class MenuListFragment : AbsBaseFragment(), MenuListContract.View {

    private var presenter: MenuListContract.Presenter? = null
    private var adapter: MenuListAdapter? = null
    companion object {
        fun newInstance(): MenuListFragment {
            return MenuListFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_munu_list, container, false)
    }

    override fun showMenu(menu: Array<String>, menuIcon: Array<String>) {
        // Each call sets a new vertical layout manager and a new adapter, replacing any earlier
        // list; the ?. calls skip these steps if rcv_menu_list is absent.
        rcv_menu_list?.apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        }

        adapter = MenuListAdapter(requireContext(), menu, menuIcon) {
            presenter?.onClickMenu(it)
        }

        rcv_menu_list?.adapter = adapter
        // Fixed size lets the RecyclerView skip relayout of itself when the adapter's contents
        // change.
        rcv_menu_list?.setHasFixedSize(true)
        adapter?.notifyDataSetChanged()
    }

    override fun goToAppSetting() {
        startActivity(Intent(requireContext(), AppSettingActivity::class.java))
    }

    override fun goToFAQ() {
        startActivity(Intent(requireContext(), FaqActivity::class.java))
    }

    override fun goToNews() {
        startActivity(Intent(requireContext(), NewsActivity::class.java))
    }

    /**
     * Returns the base fragment's contextWrapper to callers of the contract.
     */
    override fun getWrapper(): ContextWrapper = contextWrapper

    override fun goToMapType() {
        startActivity(Intent(requireContext(), MapTypeActivity::class.java))
    }

    override fun gotoAbout() {
        startActivity(Intent(requireContext(), AboutActivity::class.java))
    }

    override fun gotoFeedback() {
        startActivity(Intent(requireContext(), FeedbackActivity::class.java))
    }

    override fun setPresenter(presenter: MenuListContract.Presenter) {
        this@MenuListFragment.presenter = presenter
    }

    override fun isAttach(): Boolean = isAdded

    override fun onStart() {
        super.onStart()
        presenter?.start()
    }

    override fun onStop() {
        presenter?.stop()
        super.onStop()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter?.getMenuList()
    }
}
