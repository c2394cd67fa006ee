package lorvabex.common.onboarding

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import lorvabex.common.onboarding.adapter.FatcaHolderAdapter
import lorvabex.utils.AppSession
import lorvabex.utils.OnFragmentChangeListener
import lorvabex.utils.Utils
import lorvabex.utils.model.FatcaHoldersModel
import org.json.JSONArray
import org.json.JSONObject
import tvs.moneycount.R

class Step5FatcaFragment : Fragment() {
    private var mActivity: OnBoardingActivity? = null
    private var mContext: Context? = null
    private var mOnFragmentChangeListener: OnFragmentChangeListener? = null
    private var mBundle: Bundle? = null
    private lateinit var mJsonObject: JSONObject
    private var mSession: AppSession? = null
    private var mStepNoToProceed = 0
    private var mSelectedInComeSlab: String? = "31"
    var mIInId = ""
    private var mDomainName = ""
    private var mCountryCode: Array<String>? = null
    private var mCountryName: Array<String>? = null
    private var addressTypeCode = "1"
    private var addressType: Array<String>? = null
    private var wealthScore: Array<String>? = null
    private var mIndiaValue: String? = null
    private var mBankScreenMsg = ""
    var isEditable = false
    private var mRequestCount = 0
    private var mClickCount = 0
    private var mFatcaTemJson: JSONObject? = null
    private var mPep = "N"
    private var mTaxReg = "N"
    private var birthCountrySpinnerCode = ""
    private var mCountryCode1 = ""
    private var mCountryCode3 = ""
    private var mCountryCode2 = ""
    private var mIdTypeCode1 = ""
    private var mIdTypeCode2 = ""
    private var mIdTypeCode3 = ""
    private var mPanJh1 = ""
    private var mPanJh2 = ""
    private var mPanJh3 = ""
    private var mbirthCountry1 = ""
    private var mbirthCountry2 = ""
    private var mbirthCountry3 = ""
    private var mNameJh1 = ""
    private var mNameJh2 = ""
    private var mNameJh3 = ""
    private lateinit var occupationCode: Array<String>
    private var mOccupationSelectedCode = "01"
    private var placeOfBirth: Array<String>? = null
    private var placeOfBirthCode: Array<String>? = null
    private var mWealthSelectedCode = "01"
    private val fatcaObject = JSONObject()
    private var mInvestorName = ""
    private val items: List<String> = listOf(
        "Business",
        "Services",
        "Professional",
        "Agriculture",
        "Retired",
        "Housewife",
        "Student",
        "Others"
    )
    private var mRvAdapter: FatcaHolderAdapter? = null
    private var mFatcaHolderList: ArrayList<FatcaHoldersModel> =
        ArrayList<FatcaHoldersModel>()
    private var fatcaArrayForMfu = JSONArray()
    private var taxRecordArray = JSONArray()
    private val onCheckedChangeListener =
        RadioGroup.OnCheckedChangeListener { group, checkedId -> handleCheckedChange(group, checkedId) }
    private val onCheckedChangeTaxListener =
        RadioGroup.OnCheckedChangeListener { group, checkedId -> handleTaxCheckedChange(group, checkedId) }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fields are set only for an OnBoardingActivity host; with any other host they stay null.
        if (context is OnBoardingActivity) {
            mActivity = context
            mContext = context
            mSession = AppSession.getInstance(mActivity as Context)
            mOnFragmentChangeListener = mActivity as OnFragmentChangeListener
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        val rootView = inflater.inflate(R.layout.fragment_fatca, container, false)
        return rootView
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Runs first and after the view exists, because it toggles views through the nullable view
        // property and fills mIInId, mPep and occupationCode, which later steps read.
        getDataFromBundle()
        setFatcaStaticSpinners()
        setAddress()
        setWealthSource()
        callCountryMasterApi()
        // Exchange "1" hides the occupation and wealth-source groups; "2" and "3" show them.
        if (mSession?.exchangeNseBseMfu == "1") {
            view.findViewById<Group>(R.id.grp_occupation).visibility = View.GONE
            view.findViewById<Group>(R.id.group_wsc).visibility = View.GONE
        } else if (mSession!!.exchangeNseBseMfu == "2") {
            view.findViewById<Group>(R.id.grp_occupation).visibility = View.VISIBLE
            view.findViewById<Group>(R.id.group_wsc).visibility = View.VISIBLE
        } else if (mSession?.exchangeNseBseMfu == "3") {
            view.findViewById<Group>(R.id.grp_occupation).visibility = View.VISIBLE
            view.findViewById<Group>(R.id.group_wsc).visibility = View.VISIBLE
        }
        setIdType1()
        setIdType2()
        setIdType3()
        setListeners()
        setInComeSlab()

        // At step 4 the form opens editable with no edit icon. Otherwise it is locked and the edit
        // icon is shown.
        if (mSession?.stepNo == 4) {
            enableUi()
            view.findViewById<ImageView>(R.id.iv_fatca_form_edit).visibility = View.GONE
        } else {
            disableUi()
            view.findViewById<ImageView>(R.id.iv_fatca_form_edit).visibility = View.VISIBLE
        }
    }

    private fun getDataFromBundle() {
        mBundle = arguments
        // The "result" argument must hold a JSON object string, or parsing throws here.
        mJsonObject = JSONObject(mBundle?.getString("result"))
        mDomainName = mBundle?.getString("domain_name").toString()
        // optString gives "" for a missing key and "null" for a JSON null, so both are rejected.
        // The order of preference is name, then investorName, then the session's person name.
        mInvestorName = if (!TextUtils.isEmpty(mJsonObject.optString("name")) && mJsonObject
                .optString("name") != "null"
        ) {
            mJsonObject.optString("name")
        } else if (!TextUtils.isEmpty(mJsonObject.optString("investorName")) && mJsonObject
                .optString("investorName") != "null"
        ) {
            mJsonObject.optString("investorName")
        } else {
            mSession?.personName.toString()
        }

        val mMasterMfuBseName = mJsonObject.optString("investorName")
        mStepNoToProceed = mJsonObject.optInt("stepNo")

        // This needs a session, which onAttach sets only for an OnBoardingActivity host. An
        // exchange code other than "1", "2" or "3" leaves mIInId empty and mPep at "N".
        when (mSession!!.exchangeNseBseMfu) {
            "1" -> {
                view?.findViewById<LinearLayout>(R.id.ll_holders)?.visibility = View.GONE
                // If the bundle has no "iinid", toString() on null stores the text "null".
                mIInId = mBundle?.getString("iinid").toString()
                view?.findViewById<RadioButton>(R.id.rb_relative)?.visibility = View.GONE
                mPep = "N"
            }
            "2" -> {
                view?.findViewById<LinearLayout>(R.id.ll_holders)?.visibility = View.GONE
                mIInId = mJsonObject.optString("bseid")
                // A present "bseid" wins even when its value is empty; only an absent key falls
                // back to the bundle id.
                mIInId = if (mJsonObject.has("bseid")) {
                    mJsonObject.optString("bseid")
                } else {
                    mBundle?.getString("iinid").toString()
                }
                view?.findViewById<RadioButton>(R.id.rb_relative)?.visibility = View.VISIBLE
                mPep = "N"
            }
            "3" -> {
                // Only exchange "3" sends "NA" for PEP and shows the holders list.
                mPep = "NA"
                mIInId = if (mJsonObject.has("canid")) {
                    mJsonObject.optString("canid")
                } else {
                    mBundle?.getString("iinid").toString()
                }
                // This is called with the id resolved just above, so the two steps must keep this
                // order.
                callMfuTempDataApi(mIInId)
                view?.findViewById<LinearLayout>(R.id.ll_holders)?.visibility = View.VISIBLE
                view?.findViewById<RadioButton>(R.id.rb_relative)?.visibility = View.VISIBLE
            }
        }
        mBankScreenMsg = mBundle?.getString("messageFromBankScree").toString()
        // Must be assigned before setOccupationList, because the selection listener indexes into
        // this array.
        occupationCode = Utils.occupation_code
        setOccupationList()
    }

    private fun setOccupationList() {
        val adapter: ArrayAdapter<String>? = mContext?.let {
            ArrayAdapter<String>(
                it,
                R.layout.spinner_textview,
                items
            )
        }
        adapter?.setDropDownViewResource(R.layout.spinner_textview)
        view?.findViewById<Spinner>(R.id.et_occupation_spinner)?.adapter = adapter
        view?.findViewById<Spinner>(R.id.et_occupation_spinner)
            ?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View,
                position: Int,
                id: Long
            ) {
                // Reads the spinner through the fragment's view, because the callback's own view
                // parameter shadows it.
                val selectedItemText =
                    this@Step5FatcaFragment.view?.findViewById<Spinner>(R.id.et_occupation_spinner)?.selectedItem.toString()

                // Set the background of the selected item
                val selectedView = parent?.getChildAt(0) as TextView
                selectedView.setBackgroundResource(R.drawable.spinner_selected_item)

                // Now, update based on the selected item
                for (i in 0 until items.size) {
                    if (items[i] == selectedItemText) {
                        mOccupationSelectedCode = occupationCode[i]
                        break
                    }
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Do nothing
            }
        }
    }

    /**
     * Builds one holder's FATCA record. Only name, PAN and birth city vary; the other fields come
     * from shared fragment state, so all holders get the same address type, wealth source, income,
     * occupation and PEP flag.
     */
    private fun createFatcaJson(
        fatcaJsonArray: JSONArray,
        name: String,
        pan: String,
        cityOfBirth: String
    ): JSONObject {
        val fatcaJson = JSONObject()
        fatcaJson.put("KRAAddressType", addressTypeCode)
        fatcaJson.put("birthCountry", birthCountrySpinnerCode)
        fatcaJson.put("name", name)
        fatcaJson.put("pan", pan)
        fatcaJson.put("birthCity", cityOfBirth)
        fatcaJson.put("sourceOfWealth", mWealthSelectedCode)
        fatcaJson.put("grossIncome", mSelectedInComeSlab)
        fatcaJson.put("pep", mPep)
        fatcaJson.put("occupation", mOccupationSelectedCode)
        // netDate carries the same income slab code as grossIncome.
        fatcaJson.put("netDate", mSelectedInComeSlab)
        // Citizenship and nationality both repeat the birth country code.
        fatcaJson.put("citizenship", birthCountrySpinnerCode)
        fatcaJson.put("nationality", birthCountrySpinnerCode)
        fatcaJson.put("taxResidenceFlag", mTaxReg)
        // taxRecords is added only when mTaxReg is "Y" in either case, so records passed in while
        // the flag is "N" are dropped.
        if (mTaxReg.equals("y", ignoreCase = true)) {
            fatcaJson.put("taxRecords", fatcaJsonArray)
        }
        return fatcaJson
    }

    /**
     * Builds the same shape as createFatcaJson from the same shared state.
     */
    private fun createFatcaJson1(
        fatcaJsonArray: JSONArray,
        name: String,
        pan: String,
        cityOfBirth: String
    ): JSONObject {
        val fatcaJson = JSONObject()
        fatcaJson.put("KRAAddressType", addressTypeCode)
        fatcaJson.put("birthCountry", birthCountrySpinnerCode)
        fatcaJson.put("name", name)
        fatcaJson.put("pan", pan)
        fatcaJson.put("birthCity", cityOfBirth)
        fatcaJson.put("sourceOfWealth", mWealthSelectedCode)
        fatcaJson.put("grossIncome", mSelectedInComeSlab)
        fatcaJson.put("pep", mPep)
        fatcaJson.put("occupation", mOccupationSelectedCode)
        fatcaJson.put("netDate", mSelectedInComeSlab)
        fatcaJson.put("citizenship", birthCountrySpinnerCode)
        fatcaJson.put("nationality", birthCountrySpinnerCode)
        fatcaJson.put("taxResidenceFlag", mTaxReg)
        if (mTaxReg.equals("y", ignoreCase = true)) {
            fatcaJson.put("taxRecords", fatcaJsonArray)
        }
        return fatcaJson
    }

    /**
     * Builds the same shape as createFatcaJson from the same shared state.
     */
    private fun createFatcaJson2(
        fatcaJsonArray: JSONArray,
        name: String,
        pan: String,
        cityOfBirth: String
    ): JSONObject {
        val fatcaJson = JSONObject()
        fatcaJson.put("KRAAddressType", addressTypeCode)
        fatcaJson.put("birthCountry", birthCountrySpinnerCode)
        fatcaJson.put("name", name)
        fatcaJson.put("pan", pan)
        fatcaJson.put("birthCity", cityOfBirth)
        fatcaJson.put("sourceOfWealth", mWealthSelectedCode)
        fatcaJson.put("grossIncome", mSelectedInComeSlab)
        fatcaJson.put("pep", mPep)
        fatcaJson.put("occupation", mOccupationSelectedCode)
        fatcaJson.put("netDate", mSelectedInComeSlab)
        fatcaJson.put("citizenship", birthCountrySpinnerCode)
        fatcaJson.put("nationality", birthCountrySpinnerCode)
        fatcaJson.put("taxResidenceFlag", mTaxReg)
        if (mTaxReg.equals("y", ignoreCase = true)) {
            fatcaJson.put("taxRecords", fatcaJsonArray)
        }
        return fatcaJson
    }
}
