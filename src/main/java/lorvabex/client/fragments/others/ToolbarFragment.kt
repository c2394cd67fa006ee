/*
 * A toolbar fragment that screens set up with a title and a set of flags, one per item.
 * setUpToolBar stores the setup as a closure. The closure runs at once if the view already exists,
 * and is run again in onViewCreated, so a setup made before the view exists, or before it is
 * recreated, is still applied.
 */
package lorvabex.client.fragments.others

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import tvs.moneycount.R

/** The screens' toolbar: a title, Back, and the items each screen asks for. */
class ToolbarFragment : Fragment() {

    // the last setUpToolBar call, applied once the view exists
    private var mSetUp: ((View) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_toolbar, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.iv_toolbar_back).setOnClickListener { requireActivity().onBackPressed() }
        // This applies a setup made before the view existed, or re-applies the last one after the
        // view is recreated.
        mSetUp?.invoke(view)
    }

    fun setUpToolBar(title: String, backPress: Boolean, sipName: Boolean, search: Boolean, hasOverflow: Boolean,
                     isCalenderVisible: Boolean, homeToolbar: Boolean, isSearch: Boolean) {
        // Each call replaces the stored setup, so only the latest call survives.
        mSetUp = { v ->
            v.findViewById<TextView>(R.id.tv_toolbar_title).text = title
            show(v, R.id.iv_toolbar_back, backPress)
            show(v, R.id.tv_toolbar_sip_name, sipName)
            show(v, R.id.tv_toolbar_search, search)
            show(v, R.id.tv_toolbar_overflow, hasOverflow)
            show(v, R.id.tv_toolbar_calendar, isCalenderVisible)
            show(v, R.id.iv_toolbar_home, homeToolbar)
            show(v, R.id.et_toolbar_search, isSearch)
        }
        // view is null before onCreateView, so in that case the setup waits for onViewCreated.
        view?.let { mSetUp!!.invoke(it) }
    }

    private fun show(v: View, id: Int, visible: Boolean) {
        // GONE rather than INVISIBLE, so hidden items take no space in the layout.
        v.findViewById<View>(id).visibility = if (visible) View.VISIBLE else View.GONE
    }
}
