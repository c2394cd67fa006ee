/*
 * Lets the user choose a category or a fund from two JSON lists and reports the chosen ids and
 * names to a listener. The data arrives either through setFilterData on a new instance or, for an
 * instance the framework recreates, through the string arguments that onCreate parses.
 * onViewCreated fills the dropdowns from that data, so one of those two paths must run first. The
 * dropdown click handlers write the choice into the public selection fields. The reset, apply and
 * close handlers then read those fields, and mClickedView records whether reset or apply was
 * pressed last.
 */
package lorvabex.common.topscheme

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputLayout
import lorvabex.common.topscheme.callback.OnBottomFilterClickListener
import lorvabex.utils.customView.CustomButton
import org.json.JSONObject
import tvs.moneycount.R

/**
 * Bottom sheet that lets the user pick a category or a fund and passes the choice back through
 * listener.onCategoryClick. The sheet the framework rebuilds (rotation, process restore) takes its
 * data from the arguments and its host as the listener.
 */
class FundPickSchemeFilter(private var listener: OnBottomFilterClickListener? = null) : BottomSheetDialogFragment() {

    /**
     * Set only when the host is FundPicksActivity. The category and fund adapters are built from
     * it, so with any other host both dropdowns get a null adapter and show nothing.
     */
    var mFundPicksActivity: FundPicksActivity? = null
    private lateinit var mFundListObj: JSONObject
    private lateinit var mCategoryList: JSONObject
    /**
     * The code and name arrays are parallel: index i of each matches entry i of the list shown in
     * the matching dropdown.
     */
    private lateinit var mFundCode: Array<String?>
    private lateinit var mFundName: Array<String?>
    private lateinit var mObjectiveCode: Array<String?>
    private lateinit var mObjectiveName: Array<String?>

    /**
     * These selection fields start empty, are filled by dropdown clicks and are cleared again by
     * onResetFilter. Apply and close always send their current values, empty or not.
     */
    var mObjectiveId: String = ""
    var mFundId: String = ""
    /**
     * "c" means show only the category field. Any other value, including empty, shows the
     * Category/Fund selector.
     */
    var mWhatToDisp: String = ""
    var mObjectiveNameSelected: String = ""
    var mFundNameSelected: String = ""
    var mFundPickList: String = ""
    /**
     * Holds "r" after reset and "a" after apply. The close icon reports a selection only when the
     * last press was reset.
     */
    private var mClickedView: String = ""

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FundPicksActivity) {
            mFundPicksActivity = context
        }
        // A listener passed to the constructor wins. A recreated sheet gets the default null, so
        // the host is used if it implements the interface.
        if (listener == null) listener = context as? OnBottomFilterClickListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
        // If setFilterData already ran on this instance, the fields are kept and the arguments are
        // not parsed again. Otherwise each key must be present, because the !! throws when the
        // sheet is shown without data.
        if (!::mFundListObj.isInitialized) arguments?.let {
            mFundListObj = JSONObject(it.getString("funds")!!)
            mCategoryList = JSONObject(it.getString("categories")!!)
            mWhatToDisp = it.getString("whatToShow")!!
            mFundPickList = it.getString("fundPick")!!
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_top_scheme_filter, container, false)
    }

    fun setFilterData(
        mFundObject: JSONObject,
        mCategory: JSONObject,
        mWhatToShow: String,
        mFundPick: String
    ) {
        mFundListObj = mFundObject
        mCategoryList = mCategory
        mWhatToDisp = mWhatToShow
        mFundPickList = mFundPick
        // The data is stored again as strings so a recreated sheet can rebuild both JSONObjects in
        // onCreate. The framework refuses new arguments once the fragment's state is saved, so
        // call this before showing the sheet.
        arguments = Bundle().apply {
            putString("funds", mFundObject.toString()); putString("categories", mCategory.toString())
            putString("whatToShow", mWhatToShow); putString("fundPick", mFundPick)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These calls read mCategoryList and mFundListObj. Those lateinit fields throw if neither
        // setFilterData nor the arguments set them.
        setFilterDropdown()
        setCategoryFilterUi(mCategoryList)
        setFundFilterUi(mFundListObj)
        // For example, "c" leaves only til_select_cat visible. Any other value just reveals the
        // selector and leaves the other fields as the layout defines them.
        if (mWhatToDisp == "c") {
            requireView().findViewById<TextInputLayout>(R.id.til_select_cat).visibility = View.VISIBLE
            requireView().findViewById<TextInputLayout>(R.id.til_select_filter).visibility = View.GONE
            requireView().findViewById<TextInputLayout>(R.id.til_select_top_fund).visibility =  View.GONE
        } else {
            requireView().findViewById<TextInputLayout>(R.id.til_select_filter).visibility = View.VISIBLE
        }
        setListener()
    }

    private fun setCategoryFilterUi(mCategoryList: JSONObject) {
        requireView().findViewById<AutoCompleteTextView>(R.id.tv_top_category).requestFocus()
        val list = ArrayList<String>()
        // Without a "result" array, no adapter or click handler is set, so the uninitialised
        // objective arrays are never read.
        if (mCategoryList.has("result")) {
            val mArrays = mCategoryList.getJSONArray("result")
            mObjectiveCode = arrayOfNulls(mArrays.length())
            mObjectiveName = arrayOfNulls(mArrays.length())
            for (i in 0 until mArrays.length()) {
                val mObjects = mArrays.getJSONObject(i)
                mObjectiveCode[i] = mObjects.getString("objectiveid")
                mObjectiveName[i] = mObjects.getString("objective")
                list.add(mObjectiveName[i]!!)
            }
            val adapter = mFundPicksActivity?.let { ArrayAdapter(it, R.layout.list_item, list) }

            requireView().findViewById<AutoCompleteTextView>(R.id.tv_top_category).setAdapter(adapter)

            requireView().findViewById<AutoCompleteTextView>(R.id.tv_top_category).setOnItemClickListener { adapterView, _, i, _ ->
                val selectedValue = adapterView.getItemAtPosition(i) as String

                // The chosen text is mapped back to its index by the first equal name. If two
                // objectives are named "Equity", either row yields the first one's id. The loop's
                // i shadows the clicked position.
                for (i in list.indices) {
                    if (list[i].equals(selectedValue)) {
                        mObjectiveId = mObjectiveCode[i].toString()
                        mObjectiveNameSelected = mObjectiveName[i].toString()
                        break
                    }
                }
            }
        }
    }

    private fun setFundFilterUi(mFundListObj: JSONObject) {
        requireView().findViewById<AutoCompleteTextView>(R.id.tv_top_fund).requestFocus()
        val list = ArrayList<String?>()
        // Mirrors the category setup, using "data", "fundid" and "fundName". A missing key in any
        // entry makes getString throw while the dropdown is being built.
        if (mFundListObj.has("data")) {
            val mArrays = mFundListObj.getJSONArray("data")
            mFundCode = arrayOfNulls(mArrays.length())
            mFundName = arrayOfNulls(mArrays.length())
            for (i in 0 until mArrays.length()) {
                val mObjects = mArrays.getJSONObject(i)
                mFundCode[i] = mObjects.getString("fundid")
                mFundName[i] = mObjects.getString("fundName")
                list.add(mFundName[i])
            }
            val adapter = mFundPicksActivity?.let { ArrayAdapter(it, R.layout.list_item, list) }
            requireView().findViewById<AutoCompleteTextView>(R.id.tv_top_fund).setAdapter(adapter)

            requireView().findViewById<AutoCompleteTextView>(R.id.tv_top_fund).setOnItemClickListener { adapterView, _, i, _ ->
                val selectedValue = adapterView.getItemAtPosition(i) as String

                // The same name-to-index lookup as for categories. For example, picking the third
                // fund name stores mFundCode[2] and mFundName[2].
                for (i in list.indices) {
                    if (list[i].equals(selectedValue)) {
                        mFundId = mFundCode[i].toString()
                        mFundNameSelected = mFundName[i].toString()
                        break
                    }
                }
            }
        }

    }

    private fun setListener() {
        requireView().findViewById<ImageView>(R.id.imageView17).setOnClickListener {
            // After a reset, closing still reports the cleared selection with "yes", so the host
            // receives the emptied filter. After apply, or with no button pressed, it just
            // dismisses.
            if (mClickedView.equals("r")) {
                listener?.onCategoryClick(mObjectiveId, mObjectiveNameSelected,
                    mFundId, mFundNameSelected,
                    "yes")
                dismiss()
            }
            else {
                dismiss()
            }
        }

        requireView().findViewById<CustomButton>(R.id.tv_reset_filter).setOnClickListener {
            // onResetFilter leaves mFundPickList untouched, so it is set here, and a later apply
            // passes "yes" as well.
            mClickedView = "r"
            onResetFilter()
            mFundPickList = "yes"
        }

        // Sends whatever is selected now, which may be the empty values left by a reset. The
        // fields are then cleared before dismissing.
        requireView().findViewById<CustomButton>(R.id.tv_apply_filter).setOnClickListener {
            mClickedView = "a"
            requireView().findViewById<AutoCompleteTextView>(R.id.tv_select_filter).setText("")
            requireView().findViewById<AutoCompleteTextView>(R.id.tv_select_filter).clearFocus()
            listener?.onCategoryClick(mObjectiveId, mObjectiveNameSelected,
                mFundId, mFundNameSelected,
                mFundPickList)
            requireView().findViewById<AutoCompleteTextView>(R.id.tv_top_category).setText("")
            requireView().findViewById<AutoCompleteTextView>(R.id.tv_top_fund).setText("")
            requireView().findViewById<AutoCompleteTextView>(R.id.tv_select_filter).setText("")
            requireView().findViewById<AutoCompleteTextView>(R.id.tv_select_filter).clearFocus()
            requireView().findViewById<AutoCompleteTextView>(R.id.tv_top_category).clearFocus()
            requireView().findViewById<AutoCompleteTextView>(R.id.tv_top_fund).clearFocus()
            dismiss()

        }
    }

    /**
     * Clears the visible text and the stored ids and names, so nothing from the previous choice is
     * sent by a later apply or close.
     */
    private fun onResetFilter() {
        requireView().findViewById<AutoCompleteTextView>(R.id.tv_top_category).setText("")
        requireView().findViewById<AutoCompleteTextView>(R.id.tv_top_fund).setText("")
        requireView().findViewById<AutoCompleteTextView>(R.id.tv_select_filter).setText("")
        requireView().findViewById<AutoCompleteTextView>(R.id.tv_select_filter).clearFocus()
        requireView().findViewById<AutoCompleteTextView>(R.id.tv_top_category).clearFocus()
        requireView().findViewById<AutoCompleteTextView>(R.id.tv_top_fund).clearFocus()
        mObjectiveId = ""
        mFundId = ""
        mObjectiveNameSelected = ""
        mFundNameSelected = ""
    }

    private fun setFilterDropdown() {
        val list = listOf("Category", "Fund")
        val adapter = ArrayAdapter(requireContext(), R.layout.list_item, list)
        requireView().findViewById<AutoCompleteTextView>(R.id.tv_select_filter).setAdapter(adapter)
        // The match is case-insensitive. Any value other than "Category" shows the fund field and
        // hides the category field.
        requireView().findViewById<AutoCompleteTextView>(R.id.tv_select_filter).setOnItemClickListener { adapterView, _, i, _ ->
            val selectedValue = adapterView.getItemAtPosition(i) as String

            if (selectedValue.equals("Category", true)) {
                requireView().findViewById<TextInputLayout>(R.id.til_select_cat).visibility = View.VISIBLE
                requireView().findViewById<TextInputLayout>(R.id.til_select_top_fund).visibility = View.GONE
            } else {
                requireView().findViewById<TextInputLayout>(R.id.til_select_cat).visibility = View.GONE
                requireView().findViewById<TextInputLayout>(R.id.til_select_top_fund).visibility = View.VISIBLE
            }
        }
    }

    companion object {
        const val TAG = "TopSchemeFilter"
    }
}
