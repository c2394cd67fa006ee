/*
 * A bottom sheet that lets the user pick either a category or a fund from JSON lists and reports
 * the pick to a listener. setFilterData or the restored arguments fill the two JSON fields, and
 * onViewCreated then builds the dropdowns from them. Each dropdown's item click turns the shown
 * name back into its id and stores both in the public selection fields. Apply sends those fields
 * to the listener and dismisses. Reset clears them, and a later close-icon tap then sends the
 * cleared values, so the listener also learns about a reset.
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
 * Bottom sheet for picking one category or fund. Call setFilterData before the view is created, or
 * the lateinit JSON fields throw in onViewCreated. The sheet the framework rebuilds (rotation,
 * process restore) takes its data from the arguments and its host as the listener.
 */
class TopSchemeFilter(private var listener: OnBottomFilterClickListener? = null) :
    BottomSheetDialogFragment() {
    /**
     * Set only when the host is a TopSchemeActivity. The category and fund adapters use it as
     * their context, so under any other host those two dropdowns get a null adapter and offer no
     * suggestions.
     */
    private var mTopSchemeActivity: TopSchemeActivity? = null
    /**
     * Selected ids and names. They stay empty until a dropdown item is clicked and go back to
     * empty on reset. Category and fund are tracked separately, so one can still hold a value
     * while the other dropdown is hidden.
     */
    var mObjectiveId: String = ""
    var mFundId: String = ""

    var mObjectiveNameSelected: String = ""
    var mFundNameSelected = ""
    // "r" after a reset, "a" after an apply
    private var mClickedView: String = ""

    /**
     * Parallel arrays indexed like the dropdown lists. Index i holds the code and name of the same
     * JSON entry. They are filled only when the matching JSON key exists, and only read inside the
     * click listeners installed in that same case.
     */
    private lateinit var mObjectiveCode: Array<String?>
    private lateinit var mObjectiveName: Array<String?>
    private lateinit var mFundCode: Array<String?>
    private lateinit var mFundName: Array<String?>
    private lateinit var mFundListObj: JSONObject
    private lateinit var mCategoryList: JSONObject

    companion object {
        const val TAG = "TopSchemeFilter"
    }

    /**
     * A listener passed to the constructor takes precedence. Otherwise the host is used, but only
     * if it implements the callback interface.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is TopSchemeActivity) {
            mTopSchemeActivity = context
        }
        if (listener == null) listener = context as? OnBottomFilterClickListener
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
        // The isInitialized check keeps data that setFilterData already set on this instance. A
        // framework-recreated instance has empty fields, so it parses both JSON strings back from
        // the arguments. Only the fund field is tested, because setFilterData always sets both
        // together.
        if (!::mFundListObj.isInitialized) arguments?.let {
            mFundListObj = JSONObject(it.getString("funds")!!)
            mCategoryList = JSONObject(it.getString("categories")!!)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_top_scheme_filter, container, false)
    }

    fun setFilterData(mFundObject: JSONObject, mCategory: JSONObject)
    {
        mFundListObj=mFundObject
        mCategoryList=mCategory
        // Saving both objects as strings in the arguments is what lets onCreate rebuild them after
        // the framework recreates the sheet.
        arguments = Bundle().apply { putString("funds", mFundObject.toString()); putString("categories", mCategory.toString()) }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after inflation, because every setup step looks widgets up through view.
        setFilterDropdown()

        setCategoryFilterUi(mCategoryList)
        setFundFilterUi(mFundListObj)
        setListener()
    }

    private fun setCategoryFilterUi(mCategoryList: JSONObject) {
        view?.findViewById<AutoCompleteTextView>(R.id.tv_top_category)?.requestFocus()
        val list = ArrayList<String>()
        if (mCategoryList.has("result")) {
            val mResultList = mCategoryList.getJSONArray("result")

            mObjectiveCode = arrayOfNulls(mResultList.length())
            mObjectiveName = arrayOfNulls(mResultList.length())

            // JSONObject.getString throws if an entry lacks "objectiveid" or "objective", so one
            // malformed entry stops the whole category setup.
            for (i in 0 until mResultList.length()) {
                val jsonObject = mResultList.getJSONObject(i)
                mObjectiveCode[i] = jsonObject.getString("objectiveid")
                mObjectiveName[i] = jsonObject.getString("objective")
                list.add(mObjectiveName[i]!!)
            }

            val adapter = mTopSchemeActivity?.let { ArrayAdapter(it, R.layout.list_item, list) }
            val textView = view?.findViewById<AutoCompleteTextView>(R.id.tv_top_category)
            textView?.setAdapter(adapter)
            textView?.setOnItemClickListener { parent, view, position, id ->
                val selectedItem = parent.getItemAtPosition(position) as String
                // Maps the clicked name back to its code by the first equal name. For example,
                // with names ["Equity", "Debt"] and codes ["12", "34"], picking "Debt" matches i =
                // 1 and sets mObjectiveId to "34". Duplicate names always resolve to the first
                // one.
                for (i in list.indices) {
                    if (list[i] == selectedItem) {
                        mObjectiveId = mObjectiveCode[i].toString()
                        mObjectiveNameSelected = mObjectiveName[i].toString()
                        break
                    }
                }
            }
        }
    }

    private fun setFundFilterUi(mFundListObj: JSONObject) {
        view?.findViewById<AutoCompleteTextView>(R.id.tv_top_fund)?.requestFocus()
        val list = ArrayList<String>()
        if (mFundListObj.has("data")) {
            val mResultList = mFundListObj.getJSONArray("data")

            mFundCode = arrayOfNulls(mResultList.length())
            mFundName = arrayOfNulls(mResultList.length())

            // Same scheme as the category list, but reading the "data" array with "fundid" and
            // "fundName" keys.
            for (i in 0 until mResultList.length()) {
                val jsonObject = mResultList.getJSONObject(i)
                mFundCode[i] = jsonObject.getString("fundid")
                mFundName[i] = jsonObject.getString("fundName")
                list.add(mFundName[i]!!)
            }

            val adapter = mTopSchemeActivity?.let { ArrayAdapter(it, R.layout.list_item, list) }
            val textView = view?.findViewById<AutoCompleteTextView>(R.id.tv_top_fund)
            textView?.setAdapter(adapter)
            textView?.setOnItemClickListener { parent, view, position, id ->
                val selectedItem = parent.getItemAtPosition(position) as String
                // Same first-match lookup as for categories: picking the third fund name stores
                // mFundCode[2].
                for (i in list.indices) {
                    if (list[i] == selectedItem) {
                        mFundId = mFundCode[i].toString()
                        mFundNameSelected = mFundName[i].toString()
                        break
                    }
                }
            }
        }
    }

    private fun setListener() {
        view?.findViewById<ImageView>(R.id.imageView17)?.setOnClickListener {
            // After a reset the close icon still notifies the listener, but with the cleared
            // (empty) ids and names. Without a prior reset, or after an apply, closing just
            // dismisses without a callback.
            if (mClickedView == "r") {
                listener?.onCategoryClick(
                    mObjectiveId,
                    mObjectiveNameSelected,
                    mFundId,
                    mFundNameSelected,""
                )
                dismiss()
            } else {
                dismiss()
            }

        }

        view?.findViewById<CustomButton>(R.id.tv_reset_filter)?.setOnClickListener {
            mClickedView = "r"
            onResetFilter()
        }

        view?.findViewById<CustomButton>(R.id.tv_apply_filter)?.setOnClickListener {
            mClickedView = "a"

            view?.findViewById<AutoCompleteTextView>(R.id.tv_select_filter)?.setText("")
            view?.findViewById<AutoCompleteTextView>(R.id.tv_select_filter)?.clearFocus()
            // Sends whatever both selections currently hold, even if only one was picked or
            // neither was. The fields themselves are not cleared here, only the text boxes.
            listener?.onCategoryClick(
                mObjectiveId,
                mObjectiveNameSelected,
                mFundId,
                mFundNameSelected,""
            )

            view?.findViewById<AutoCompleteTextView>(R.id.tv_top_category)?.setText("")
            view?.findViewById<AutoCompleteTextView>(R.id.tv_top_fund)?.setText("")
            view?.findViewById<AutoCompleteTextView>(R.id.tv_select_filter)?.setText("")
            view?.findViewById<AutoCompleteTextView>(R.id.tv_select_filter)?.clearFocus()
            view?.findViewById<AutoCompleteTextView>(R.id.tv_top_category)?.clearFocus()
            view?.findViewById<AutoCompleteTextView>(R.id.tv_top_fund)?.clearFocus()
            dismiss()
        }
    }

    /**
     * Clears the UI and the stored selection but does not call the listener. That delivery is left
     * to the close icon, or to a later apply.
     */
    private fun onResetFilter() {

        view?.findViewById<AutoCompleteTextView>(R.id.tv_top_category)?.setText("")
        view?.findViewById<AutoCompleteTextView>(R.id.tv_top_fund)?.setText("")
        view?.findViewById<AutoCompleteTextView>(R.id.tv_select_filter)?.setText("")
        view?.findViewById<AutoCompleteTextView>(R.id.tv_select_filter)?.clearFocus()
        view?.findViewById<AutoCompleteTextView>(R.id.tv_top_category)?.clearFocus()
        view?.findViewById<AutoCompleteTextView>(R.id.tv_top_fund)?.clearFocus()

        mObjectiveId=""
        mFundId=""
        mObjectiveNameSelected=""
        mFundNameSelected=""
    }

    private fun setFilterDropdown() {
        val list = listOf("Category", "Fund")
        val adapter = ArrayAdapter(requireContext(), R.layout.list_item, list)
        val textView = view?.findViewById<AutoCompleteTextView>(R.id.tv_select_filter)
        textView?.setAdapter(adapter)
        textView?.setOnItemClickListener { parent, _, position, id ->
            val selectedItem = parent.getItemAtPosition(position) as String
            // Any choice other than "Category" (case-insensitive) shows the fund input. Switching
            // only toggles visibility and leaves the hidden field's earlier selection in place.
            val isCategory = selectedItem.equals("Category", ignoreCase = true)

            if (isCategory) {
                view?.findViewById<TextInputLayout>(R.id.til_select_cat)?.visibility = View.VISIBLE
                view?.findViewById<TextInputLayout>(R.id.til_select_top_fund)?.visibility =
                    View.GONE
            } else {
                view?.findViewById<TextInputLayout>(R.id.til_select_cat)?.visibility = View.GONE
                view?.findViewById<TextInputLayout>(R.id.til_select_top_fund)?.visibility =
                    View.VISIBLE
            }
        }
    }

}
