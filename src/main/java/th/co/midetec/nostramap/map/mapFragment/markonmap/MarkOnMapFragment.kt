/*
 * Fragment view for the mark-on-map screen: it forwards its back and OK buttons to the presenter
 * and relays the presenter's commands to the host activity. The presenter arrives through
 * setPresenter and is started and stopped together with the fragment. The listener is the hosting
 * Context and is held only between onAttach and onDetach. If the host does not implement
 * MarkOnMapListener, or no presenter is set, these calls silently go nowhere.
 */
package th.co.midetec.nostramap.map.mapFragment.markonmap

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.appcompat.widget.AppCompatButton

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseFragment

class MarkOnMapFragment : AbsBaseFragment(), MarkOnMapContract.View {

    companion object {
        fun newInstance(): MarkOnMapFragment{
            return MarkOnMapFragment()
        }
    }
    private var listener : MarkOnMapListener? = null
    private var presenter : MarkOnMapContract.Presenter? = null
    override fun setPresenter(presenter: MarkOnMapContract.Presenter) {
        this.presenter = presenter
    }

    override fun isAttach(): Boolean {
        return isAdded
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mark_on_map, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // requireView throws if onCreateView produced no view; clicks made while presenter is null
        // are dropped.
        requireView().findViewById<ImageButton>(R.id.imbBack_mark_onMap).setOnClickListener {
            presenter?.onBackClick()
        }
        requireView().findViewById<AppCompatButton>(R.id.btnOk_mark_onMap).setOnClickListener {
            presenter?.onOkClicked()
        }
    }

    override fun setHomeByPoint() {
        listener?.setHomeByPoint()
    }

    override fun setWorkByPoint() {
        listener?.setWorkByPoint()
    }

    override fun setStartByPoint() {
        listener?.setStartByPoint()
    }

    override fun setDestinationByPoint() {
        listener?.setDestinationByPoint()
    }

    override fun backToFav() {
        listener?.onMarkOnMapBack()
    }

    /**
     * Calls setMapTagRoute before onMarkOnMapBack, whereas backToFav only calls onMarkOnMapBack.
     */
    override fun backToRoute() {
        listener?.setMapTagRoute()
        listener?.onMarkOnMapBack()
    }

    /**
     * The presenter starts before the superclass onStart, and in onStop it stops before the
     * superclass onStop.
     */
    override fun onStart() {
        presenter?.start()
        super.onStart()
    }

    override fun onStop() {
        presenter?.stop()
        super.onStop()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a host that implements MarkOnMapListener gets callbacks; otherwise listener stays
        // null and every relay does nothing.
        if (context is MarkOnMapListener) {
            listener = context
        }
    }

    override fun onDetach() {
        // Cleared so that the fragment holds no reference to a host it has left.
        listener = null
        super.onDetach()
    }

}
