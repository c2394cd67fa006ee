/*
 * Runs the onboarding step that gathers FATCA tax details and hands them to the hosting
 * OnBoardingActivity: address type, birth place and country, income slab, PEP answer, occupation,
 * wealth source and up to three tax-residency rows. The session's exchangeNseBseMfu value picks
 * the path. For "1" and "2", Next validates the form once and calls callSubmitNseApi or
 * callSubmitBseApi with a country1 to country3 JSON object. For "3", holders are loaded by a
 * temp-data request, one record per holder is collected into fatcaArrayForMfu, and
 * callSubmitCanApi sends the array. Dropdown and radio listeners only store codes in fields, and
 * the submit paths read those fields later, so a choice counts only once its listener has run.
 */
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
import androidx.recyclerview.widget.RecyclerView
import lorvabex.common.onboarding.adapter.FatcaHolderAdapter
import lorvabex.utils.AppSession
import lorvabex.utils.OnFragmentChangeListener
import lorvabex.utils.Utils
import lorvabex.utils.model.FatcaHoldersModel
import org.json.JSONArray
import org.json.JSONObject
import tvs.moneycount.R
import lorvabex.utils.customView.CustomEditText
import android.widget.AutoCompleteTextView
import android.widget.Toast
import lorvabex.utils.customView.CustomButton
import lorvabex.utils.customView.CustomTextViewRegular
import androidx.cardview.widget.CardView
import lorvabex.utils.UtilityKotlin
import android.util.Log
import android.view.animation.TranslateAnimation
import androidx.core.content.ContextCompat
import android.widget.ProgressBar
import com.android.volley.NoConnectionError
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import lorvabex.activity.AppApplication
import lorvabex.utils.Config
import org.json.JSONException
import com.facebook.shimmer.ShimmerFrameLayout
import java.util.HashMap

/**
 * Expects to be hosted by an OnBoardingActivity. Almost every later step reads mSession with !!,
 * and submissions go through mActivity, so a fragment attached to any other host fails at its
 * first session read rather than degrading quietly.
 */
class Step5FatcaFragment : Fragment() {
    /**
     * The host activity. It receives the submit calls and acts as the context for adapters, toasts
     * and request queues. It stays null unless the host is an OnBoardingActivity.
     */
    private var mActivity: OnBoardingActivity? = null
    private var mContext: Context? = null
    /**
     * The same host seen as a navigation listener. The Previous button uses it to switch to step 3
     * when the screen was not opened from the profile.
     */
    private var mOnFragmentChangeListener: OnFragmentChangeListener? = null
    private var mBundle: Bundle? = null
    private lateinit var mJsonObject: JSONObject
    private var mSession: AppSession? = null
    private var mStepNoToProceed = 0
    /**
     * The income-slab code sent as grossIncome. setInComeSlab's listener replaces it with the code
     * at the chosen spinner position, so this default only survives if no selection event arrives.
     */
    private var mSelectedInComeSlab: String = "31"
    /**
     * The account identifier passed to every submit call and to the temp-data request.
     * getDataFromBundle takes it from the bundle's iinid for "1", from bseid or else iinid for
     * "2", and from canid or else iinid for "3". A missing bundle value becomes the text "null"
     * through toString().
     */
    var mIInId = ""
    private var mDomainName = ""
    /**
     * Country codes from the country-master response, parallel to mCountryName. Entry k belongs to
     * countryList entry k + 1, because "India" is put at the front of that list by hand. Assigned
     * only when a response array arrives, before any listener that reads it is attached.
     */
    private lateinit var mCountryCode: Array<String?>
    /**
     * Country names from the same response, index for index with mCountryCode. They feed
     * countryList and let the India entry be spotted so its code can be stored in mIndiaValue.
     */
    private lateinit var mCountryName: Array<String?>
    /**
     * The code for the chosen address type, "1" to "5", set from the label text by setAddress's
     * listener. Every holder record sends it as KRAAddressType, and the submit calls send it too.
     */
    private var addressTypeCode = "1"
    /**
     * Labels from string-array resources, loaded in setFatcaStaticSpinners. setAddress and
     * setWealthSource read these lateinit arrays, so that loader must run first.
     */
    private lateinit var addressType: Array<String>
    private lateinit var wealthScore: Array<String>
    /**
     * The code of the response entry named India, ignoring case. The hand-placed "India" item at
     * the front of every country list maps to it. It stays null if no such entry arrives, and the
     * string templates that read it then produce the text "null".
     */
    private var mIndiaValue: String? = null
    private var mBankScreenMsg = ""
    var isEditable = false
    private var mRequestCount = 0
    /**
     * In practice it holds the fatcaArrayForMfu index that the next add tap writes, 0, 1 or 2.
     * onAddJh1Holder raises it after each holder and resets it to 0 after the last one. The edit
     * icons set it directly to the slot being edited.
     */
    private var mClickCount = 0 // Using this variable to maintain the count of holders added in fatca array
    /**
     * The result object of the temp-data request for "3". The holder names and PANs are read from
     * it with optString.
     */
    private var mFatcaTemJson: JSONObject? = null
    /**
     * The PEP answer in the format of the active exchange value: Y, N or R for "1" and "2", and
     * PEP, NA or RPEP for "3". getDataFromBundle sets the starting value to what the no button
     * would store in that mode, so an untouched group still sends a valid answer.
     */
    private var mPep = "N"
    /**
     * Y when the user declares another tax residency, N otherwise. It picks between the
     * with-country and without-country submit paths and decides whether a holder record carries
     * taxRecords.
     */
    private var mTaxReg = "N"
    /**
     * The code chosen in the country-of-birth spinner by setCountry's listener. The submit calls
     * send it as the birth country, and createFatcaJson writes it to birthCountry, citizenship and
     * nationality alike.
     */
    private var birthCountrySpinnerCode = ""
    /**
     * Codes picked in the three residence-country dropdowns, one per row. They change only when a
     * suggestion is clicked. Text typed without picking a suggestion passes the non-empty checks
     * but leaves the earlier code in place, which is empty at first.
     */
    private var mCountryCode1 = ""
    private var mCountryCode3 = ""
    private var mCountryCode2 = ""
    /**
     * Document-type codes for the three tax rows, set only by the click listeners of setIdType1 to
     * setIdType3. As with the country codes, typed text without a click leaves the previous code.
     */
    private var mIdTypeCode1 = ""
    private var mIdTypeCode2 = ""
    private var mIdTypeCode3 = ""
    /**
     * PANs of the investor and up to two joint holders, filled from the temp-data result. They are
     * built with string templates, so an absent result gives the text "null". This is why every
     * presence test in the class checks both isNotEmpty and != "null".
     */
    private var mPanJh1 = ""
    private var mPanJh2 = ""
    private var mPanJh3 = ""
    /**
     * Birth countries are cached because the single input field is cleared between holders, and
     * the edit icons put these values back.
     */
    private var mbirthCountry1 = ""
    private var mbirthCountry2 = ""
    private var mbirthCountry3 = ""
    /**
     * Names matching those PANs, with the same "null" convention. onAddJh1Holder treats a joint
     * holder as present only when both the name and the PAN pass those tests.
     */
    private var mNameJh1 = ""
    private var mNameJh2 = ""
    private var mNameJh3 = ""
    /**
     * Occupation codes from Utils.occupation_code. Entry i + 1 belongs to label i of items, as the
     * mapping inside setOccupationList shows.
     */
    private lateinit var occupationCode: Array<String>
    /**
     * The occupation code put into holder records and into callSubmitBseApi. It is "01" until the
     * occupation spinner's listener stores a mapped code.
     */
    private var mOccupationSelectedCode = "01"
    private lateinit var placeOfBirth: Array<String>
    private lateinit var placeOfBirthCode: Array<String>
    /**
     * The source-of-wealth code, "01" to "08", set by setWealthSource's listener. It goes into
     * every holder record and into callSubmitBseApi as the wealth source.
     */
    private var mWealthSelectedCode = "01"
    private val fatcaObject = JSONObject()
    /**
     * The name given to the submit calls for "1" and "2". getDataFromBundle takes the result's
     * name, else its investorName, else the session's personName.
     */
    private var mInvestorName = ""
    /**
     * Labels of the occupation spinner. Their order must stay in step with occupationCode, whose
     * entry i + 1 belongs to label i. Inserting or reordering a label here shifts every code sent
     * after it.
     */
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
    /**
     * The adapter over mFatcaHolderList for the holders list. It is built anew on every successful
     * temp-data response.
     */
    private var mRvAdapter: FatcaHolderAdapter? = null
    /**
     * Holders whose PAN is usable. The list is cleared and refilled on each temp-data response, so
     * a repeated call does not duplicate rows.
     */
    private var mFatcaHolderList: ArrayList<FatcaHoldersModel> =
        ArrayList<FatcaHoldersModel>()
    /**
     * Holder n's record sits at index n - 1: each add tap, and each edit, puts that holder's
     * record in its place.
     */
    private var fatcaArrayForMfu = JSONArray()
    /**
     * The tax rows of the holder being added. proceedInvestorWithCountry makes it anew each time
     * validation passes, so each holder's record keeps its own rows.
     */
    private var taxRecordArray = JSONArray()
    /**
     * The radio listeners are kept as fields and registered in setListeners. Each only forwards to
     * its handler, which reads the fragment's view and session.
     */
    private val onCheckedChangeListener =
        RadioGroup.OnCheckedChangeListener { group, checkedId -> handleCheckedChange(group, checkedId) }
    private val onCheckedChangeTaxListener =
        RadioGroup.OnCheckedChangeListener { group, checkedId -> handleTaxCheckedChange(group, checkedId) }
    /**
     * Sent as the country payload by proceedWithOutOtherCountry when no other tax residency is
     * declared. Nothing in this class adds keys to it, so every such call receives an object with
     * no entries.
     */
    private val mEmptyFatca = JSONObject()
    /**
     * Made anew on each submit and filled with "country1" to "country3", so rows of an earlier
     * submit are not sent again.
     */
    private var fatcaJson: JSONObject = JSONObject()

    /**
     * The fields are filled only when the host is an OnBoardingActivity. The session comes from
     * AppSession.getInstance, so it holds the same exchangeNseBseMfu, stepNo and tokens that the
     * rest of the screen reads.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnBoardingActivity) {
            mActivity = context
            mContext = context
            mSession = AppSession.getInstance(context)
            mOnFragmentChangeListener = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_fatca, container, false)
        return rootView
    }

    /**
     * The order of setup matters. getDataFromBundle fills mDomainName, mIInId and the
     * mode-dependent defaults that the requests and listeners use. setFatcaStaticSpinners loads
     * the label arrays before setAddress and setWealthSource build on them. All the view lookups
     * rely on the view passed to this callback, which already exists at this point.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // This must come first. It may also start the temp-data request for "3", whose answer
        // later decides whether the add button replaces Next.
        getDataFromBundle()
        setFatcaStaticSpinners()
        setAddress()
        setWealthSource()
        // Starts an asynchronous request and returns at once. The country-of-birth spinner and the
        // three residence dropdowns receive their lists and listeners only when the response
        // arrives, and Next and Previous stay disabled until then.
        callCountryMasterApi()
        // Occupation and wealth source are hidden for "1" and shown for "2" and "3". Any other
        // value leaves the layout's default visibility, and the codes are still sent with their
        // defaults wherever a path uses them.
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
        // The document-type dropdowns need no network data, so they are wired here rather than in
        // the country response. Each fills its own mIdTypeCode field when a label is clicked.
        setIdType1()
        setIdType2()
        setIdType3()
        setListeners()
        setInComeSlab()

        // A stepNo of 4 means the step is open for input: the form is enabled and the edit icon
        // hidden. Any other value shows the form read-only with the edit icon. Tapping that icon
        // sets stepNo to 4, which is the same value the Next button checks before submitting.
        if (mSession?.stepNo == 4) {
            enableUi()
            view.findViewById<ImageView>(R.id.iv_fatca_form_edit).visibility = View.GONE
        } else {
            disableUi()
            view.findViewById<ImageView>(R.id.iv_fatca_form_edit).visibility = View.VISIBLE
        }
    }

    /**
     * Reads the bundle's result JSON and domain, picks the investor name, and then sets the
     * account id, holder-section visibility, relative PEP option and PEP default for the exchange
     * value. It must run after onAttach has set mSession and while the fragment's view exists,
     * because it both dereferences the session and changes view visibility.
     */
    private fun getDataFromBundle() {
        mBundle = arguments
        // The bundle's result string is parsed here, and the constructor throws JSONException if
        // it is not valid JSON. Everything later that reads firstHolderPAN, dob, email or the ids
        // depends on this object.
        mJsonObject = JSONObject(mBundle?.getString("result"))
        mDomainName = mBundle?.getString("domain_name").toString()
        // The literal text "null" counts as missing. A result without a usable name therefore
        // falls through to investorName, and then to the session's personName converted with
        // toString().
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

        mStepNoToProceed = mJsonObject.optInt("stepNo")

        // The when has no else branch. Any other exchange value sets none of these fields, so
        // mIInId stays empty and mPep stays "N".
        when (mSession!!.exchangeNseBseMfu) {
            "1" -> {
                view?.findViewById<LinearLayout>(R.id.ll_holders)?.visibility = View.GONE
                mIInId = mBundle?.getString("iinid").toString()
                view?.findViewById<RadioButton>(R.id.rb_relative)?.visibility = View.GONE
                mPep = "N"
            }
            "2" -> {
                view?.findViewById<LinearLayout>(R.id.ll_holders)?.visibility = View.GONE
                mIInId = mJsonObject.optString("bseid")
                // The id is bseid when that key exists, otherwise the bundle's iinid. The
                // assignment just above is overwritten by this one in every case.
                mIInId = if (mJsonObject.has("bseid")) {
                    mJsonObject.optString("bseid")
                } else {
                    mBundle?.getString("iinid").toString()
                }
                view?.findViewById<RadioButton>(R.id.rb_relative)?.visibility = View.VISIBLE
                mPep = "N"
            }
            "3" -> {
                // NA is the value handleCheckedChange stores for the no button under "3", so the
                // default already matches an untouched no answer.
                mPep = "NA"
                mIInId = if (mJsonObject.has("canid")) {
                    mJsonObject.optString("canid")
                } else {
                    mBundle?.getString("iinid").toString()
                }
                // The request starts before the holders section is shown, and its response arrives
                // later. Until then the joint-holder PANs are empty, both add buttons route to the
                // investor-only path, and Next stays in place.
                callMfuTempDataApi(mIInId)
                view?.findViewById<LinearLayout>(R.id.ll_holders)?.visibility = View.VISIBLE
                view?.findViewById<RadioButton>(R.id.rb_relative)?.visibility = View.VISIBLE
            }
        }
        mBankScreenMsg = mBundle?.getString("messageFromBankScree").toString()
        // occupationCode must be set before setOccupationList attaches a listener that indexes
        // into it.
        occupationCode = Utils.occupation_code
        setOccupationList()
    }

    /**
     * Builds the occupation spinner from items and maps each selection to a code by its label
     * text. setFatcaStaticSpinners later installs a new adapter with the same items on this
     * spinner. The listener set here stays attached, because setting an adapter does not remove a
     * spinner's item-selected listener.
     */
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
                // The label is read back from the spinner's selected item and then searched in
                // items. Because both adapters use the same list, this gives the same index as
                // position would.
                val selectedItemText =
                    this@Step5FatcaFragment.view?.findViewById<Spinner>(R.id.et_occupation_spinner)?.selectedItem.toString()

                // Set the background of the selected item
                val selectedView = parent?.getChildAt(0) as TextView
                selectedView.setBackgroundResource(R.drawable.spinner_selected_item)

                // Now, update based on the selected item. occupationCode[0] pairs with Step 2's
                // "Select", which this list lacks, so label i pairs with occupationCode[i + 1].
                for (i in 0 until items.size) {
                    // Worked case: "Retired" matches at i = 4, so occupationCode[5] is stored. A
                    // label that is not in items leaves the previous code untouched.
                    if (items[i] == selectedItemText) {
                        mOccupationSelectedCode = occupationCode[i + 1]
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
     * Builds one holder's record from the given name, PAN and birth city plus the current shared
     * selections: address type, birth country, wealth source, income slab, PEP, occupation and tax
     * flag. Those shared values are read at call time, so a record reflects whatever the form
     * shows at the moment of the tap. Changing a spinner after a holder is added does not alter
     * that holder's stored record.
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
        fatcaJson.put("netDate", mSelectedInComeSlab)
        fatcaJson.put("citizenship", birthCountrySpinnerCode)
        fatcaJson.put("nationality", birthCountrySpinnerCode)
        fatcaJson.put("taxResidenceFlag", mTaxReg)
        // The match ignores case. Without a declared tax residency the taxRecords key is left out
        // entirely, so whatever the passed array holds is not sent.
        if (mTaxReg.equals("y", ignoreCase = true)) {
            fatcaJson.put("taxRecords", fatcaJsonArray)
        }
        return fatcaJson
    }

    /**
     * Builds the same record as createFatcaJson, with identical keys and the same taxRecords rule.
     * onAddJh1Holder uses it for the holder in slot 1.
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
     * A third copy of the same record builder. onAddJh1Holder uses it only for slot 2, the last of
     * three holders.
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

    /**
     * This fragment handles the tax-residency step. The user enters a place of birth and up to three
     * rows of country, TIN and document type. Each filled row becomes one tax record.
     */
    // Validates the place of birth and up to three tax residency entries, then adds the
    // filled-in tax records for the investor or hands over to the joint holder step.
    private fun proceedInvestorWithCountry(
        isInvOnly: Boolean,
        isJh1Only: Boolean,
        isJh2Only: Boolean
    ) {
        // The checks run in a fixed order and stop at the first failure. First comes the place of
        // birth, then all three fields of row 1, then rows 2 and 3. In those rows a country needs
        // a TIN and a document, and a TIN or document needs a country. Each failure calls a helper
        // that shows its own label and hides the rest, and no record is written.
        if (view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).text.toString() == "") {
            onPlaceOfBirthValidate()
        } else {
            if (view!!.findViewById<AutoCompleteTextView>(R.id.et_country_1).text.toString() == "") {
                onCountry1Validate()
            } else if (view!!.findViewById<CustomEditText>(R.id.et_tin_1).text.toString() == "") {
                onTin1Validate()
            } else if (view!!.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_1).text.toString() == "") {
                onDoc1Validate(
                )
            }  else if (view!!.findViewById<AutoCompleteTextView>(R.id.et_country_2).text.toString().length>0 && view!!.findViewById<CustomEditText>(R.id.et_tin_2).text.toString() == "") {
                onTin2Validate()
            } else if (view!!.findViewById<AutoCompleteTextView>(R.id.et_country_2).text.toString().length>0 && view!!.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_2).text.toString() == "") {
                onDoc2Validate()
            }
            else if ((view!!.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_2).text.toString().length>0 || view!!.findViewById<CustomEditText>(R.id.et_tin_2).text.toString().length>0) && view!!.findViewById<AutoCompleteTextView>(R.id.et_country_2).text.toString() == "") {
                onCountry2Validate()
            } else if (view!!.findViewById<AutoCompleteTextView>(R.id.et_country_3).text.toString().length>0 && view!!.findViewById<CustomEditText>(R.id.et_tin_3).text.toString() == ""){
                onTin3Validate()}
            else if (view!!.findViewById<AutoCompleteTextView>(R.id.et_country_3).text.toString().length>0 && view!!.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_3).text.toString() == ""){
                onDoc3Validate()}
            else if ((view!!.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_3).text.toString().length>0 || view!!.findViewById<CustomEditText>(R.id.et_tin_3).text.toString().length>0) &&
                view!!.findViewById<AutoCompleteTextView>(R.id.et_country_3).text.toString() == "") {
                onCountry3Validate()
            } else {
                // Each holder's record gets its own list of the rows entered for it.
                taxRecordArray = JSONArray()
                // After validation, row 1 is complete and each of rows 2 and 3 is either complete
                // or blank. The four branches here therefore cover every case that reaches this
                // point: row 1 only, rows 1 and 2, rows 1 and 3, and all three rows.
                if (view!!.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_1).text.toString().length > 0 && view!!.findViewById<CustomEditText>(
                        R.id.et_tin_1
                    )
                        .text.toString().length > 0 && view!!.findViewById<AutoCompleteTextView>(R.id.et_country_1).text.toString().length > 0 &&
                    view!!.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_2).text.toString().length == 0 && view!!.findViewById<CustomEditText>(
                        R.id.et_tin_2
                    )
                        .text.toString().length == 0 &&
                    view!!.findViewById<AutoCompleteTextView>(R.id.et_country_2).text.toString().length == 0 && view!!.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_3).text.toString().length == 0 && view!!.findViewById<CustomEditText>(
                        R.id.et_tin_3
                    )
                        .text.toString().length == 0 && view!!.findViewById<AutoCompleteTextView>(R.id.et_country_3).text.toString().length == 0
                ) {

                    // The record takes its country and document codes from the fields set by the
                    // dropdown listeners, and the TIN from the text. The country and document
                    // texts were only checked for being non-empty.
                    val mJsonObject1 = JSONObject()
                    mJsonObject1.put("countryCode", mCountryCode1)
                    mJsonObject1.put("taxPayerIdNo", view!!.findViewById<CustomEditText>(R.id.et_tin_1).text.toString())
                    mJsonObject1.put("idDocType", mIdTypeCode1)
                    taxRecordArray.put(mJsonObject1)
                    // For the investor alone the record is appended without an index. The
                    // joint-holder flows instead hand off to onAddJh1Holder, which writes at the
                    // mClickCount slot and reads taxRecordArray as just filled. Both joint-holder
                    // flags lead to that same call.
                    if (isInvOnly) {
                        fatcaArrayForMfu.put(
                            createFatcaJson(
                                taxRecordArray,
                                mNameJh1,
                                mPanJh1,
                                view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).text.toString()
                            )
                        )
                    } else {
                        if (isJh1Only) {
                            onAddJh1Holder()
                        } else if (isJh2Only) {
                            onAddJh1Holder()
                        }
                    }
                } else if (view!!.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_1).text.toString().length > 0 && view!!.findViewById<CustomEditText>(
                        R.id.et_tin_1
                    )
                        .text.toString().length > 0 && view!!.findViewById<AutoCompleteTextView>(R.id.et_country_1).text.toString().length > 0 &&
                    view!!.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_2).text.toString().length > 0 && view!!.findViewById<CustomEditText>(
                        R.id.et_tin_2
                    )
                        .text.toString().length > 0 && view!!.findViewById<AutoCompleteTextView>(R.id.et_country_2).text.toString().length > 0 &&
                    view!!.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_3).text.toString().length == 0 && view!!.findViewById<CustomEditText>(
                        R.id.et_tin_3
                    )
                        .text.toString().length == 0 &&
                    view!!.findViewById<AutoCompleteTextView>(R.id.et_country_3).text.toString().length == 0
                ) {
                    val mJsonObject1 = JSONObject()
                    mJsonObject1.put("countryCode", mCountryCode1)
                    mJsonObject1.put("taxPayerIdNo", view!!.findViewById<CustomEditText>(R.id.et_tin_1).text.toString())
                    mJsonObject1.put("idDocType", mIdTypeCode1)

                    val mJsonObject2 = JSONObject()
                    mJsonObject2.put("countryCode", mCountryCode2)
                    mJsonObject2.put("taxPayerIdNo", view!!.findViewById<CustomEditText>(R.id.et_tin_2).text.toString())
                    mJsonObject2.put("idDocType", mIdTypeCode2)
                    taxRecordArray.put(mJsonObject1)
                    taxRecordArray.put(mJsonObject2)
                    if (isInvOnly) {
                        fatcaArrayForMfu.put(
                            createFatcaJson(
                                taxRecordArray,
                                mNameJh1,
                                mPanJh1,
                                view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).text.toString()
                            )
                        )
                    } else {
                        if (isJh1Only) {
                            onAddJh1Holder()
                        } else if (isJh2Only) {
                            onAddJh1Holder()
                        }
                    }
                } else if (view!!.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_1).text.toString().length > 0 && view!!.findViewById<CustomEditText>(
                        R.id.et_tin_1
                    )
                        .text.toString().length > 0 && view!!.findViewById<AutoCompleteTextView>(R.id.et_country_1).text.toString().length > 0 &&
                    view!!.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_2).text.toString().length == 0 && view!!.findViewById<CustomEditText>(
                        R.id.et_tin_2
                    )
                        .text.toString().length == 0 &&
                    view!!.findViewById<AutoCompleteTextView>(R.id.et_country_2).text.toString().length == 0 && view!!.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_3).text.toString().length > 0 && view!!.findViewById<CustomEditText>(
                        R.id.et_tin_3
                    )
                        .text.toString().length > 0 && view!!.findViewById<AutoCompleteTextView>(R.id.et_country_3).text.toString().length > 0
                ) {
                    val mJsonObject1 = JSONObject()
                    mJsonObject1.put("countryCode", mCountryCode1)
                    mJsonObject1.put("taxPayerIdNo", view!!.findViewById<CustomEditText>(R.id.et_tin_1).text.toString())
                    mJsonObject1.put("idDocType", mIdTypeCode1)

                    val mJsonObject2 = JSONObject()
                    // When row 2 is blank, row 3 becomes the second tax record. taxRecords thus
                    // holds two entries in row order with no empty slot between them.
                    mJsonObject2.put("countryCode", mCountryCode3)
                    mJsonObject2.put("taxPayerIdNo", view!!.findViewById<CustomEditText>(R.id.et_tin_3).text.toString())
                    mJsonObject2.put("idDocType", mIdTypeCode3)

                    taxRecordArray.put(mJsonObject1)
                    taxRecordArray.put(mJsonObject2)
                    if (isInvOnly) {
                        fatcaArrayForMfu.put(
                            createFatcaJson(
                                taxRecordArray,
                                mNameJh1,
                                mPanJh1,
                                view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).text.toString()
                            )
                        )
                    } else {
                        if (isJh1Only) {
                            onAddJh1Holder()
                        } else if (isJh2Only) {
                            onAddJh1Holder()
                        }
                    }
                } else if (view!!.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_1).text.toString().length > 0 && view!!.findViewById<CustomEditText>(
                        R.id.et_tin_1
                    )
                        .text.toString().length > 0 && view!!.findViewById<AutoCompleteTextView>(R.id.et_country_1).text.toString().length > 0 &&
                    view!!.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_2).text.toString().length > 0 && view!!.findViewById<CustomEditText>(
                        R.id.et_tin_2
                    )
                        .text.toString().length > 0 && view!!.findViewById<AutoCompleteTextView>(R.id.et_country_2).text.toString().length > 0 &&
                    view!!.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_3).text.toString().length > 0 && view!!.findViewById<CustomEditText>(
                        R.id.et_tin_3
                    )
                        .text.toString().length > 0 && view!!.findViewById<AutoCompleteTextView>(R.id.et_country_3).text.toString().length > 0
                ) {
                    val mJsonObject1 = JSONObject()
                    mJsonObject1.put("countryCode", mCountryCode1)
                    mJsonObject1.put("taxPayerIdNo", view!!.findViewById<CustomEditText>(R.id.et_tin_1).text.toString())
                    mJsonObject1.put("idDocType", mIdTypeCode1)

                    val mJsonObject2 = JSONObject()
                    mJsonObject2.put("countryCode", mCountryCode2)
                    mJsonObject2.put("taxPayerIdNo", view!!.findViewById<CustomEditText>(R.id.et_tin_2).text.toString())
                    mJsonObject2.put("idDocType", mIdTypeCode2)

                    val mJsonObject3 = JSONObject()
                    mJsonObject3.put("countryCode", mCountryCode3)
                    mJsonObject3.put("taxPayerIdNo", view!!.findViewById<CustomEditText>(R.id.et_tin_3).text.toString())
                    mJsonObject3.put("idDocType", mIdTypeCode3)

                    taxRecordArray.put(mJsonObject1)
                    taxRecordArray.put(mJsonObject2)
                    taxRecordArray.put(mJsonObject3)
                    if (isInvOnly) {
                        fatcaArrayForMfu.put(
                            createFatcaJson(
                                taxRecordArray,
                                mNameJh1,
                                mPanJh1,
                                view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).text.toString()
                            )
                        )
                    } else if (isJh1Only) {
                        onAddJh1Holder()
                    } else if (isJh2Only) {
                        onAddJh1Holder()
                    }
                }
            }
        }
    }

    /**
     * Only the place of birth is required when no other tax residency is declared. taxRecordArray
     * is passed as it stands, but createFatcaJson leaves taxRecords out whenever mTaxReg is not Y,
     * so rows kept from an earlier holder are not sent.
     */
    private fun proceedInvestorWithoutCountry(isInvOnly: Boolean, isJh1Only: Boolean, isJh2Only: Boolean) {
        if (requireView().findViewById<CustomEditText>(R.id.et_place_of_birth_spinner)
                .text.toString().isNotEmpty()
        ) {

            // GONE removes the label's space, unlike the INVISIBLE used by the validation helpers.
            requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_pob).visibility = View.GONE
            if (isInvOnly) {
                fatcaArrayForMfu.put(
                    createFatcaJson(
                        taxRecordArray,
                        mNameJh1,
                        mPanJh1,
                        requireView().findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).text.toString()
                    )
                )

            } else if (isJh1Only) {
                onAddJh1Holder()
            } else if (isJh2Only) {
                onAddJh1Holder()
            }
        } else {
            requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_pob).visibility = View.VISIBLE
            requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_pob).text = getString(R.string.error_place_of_birth)
        }
    }

    /**
     * The investor-only entry. It picks the with-country path when another tax residency is
     * declared, and either path appends exactly one record, or none if validation fails.
     */
    private fun proceedWithInvestorDataOnly() {
        if (mTaxReg.equals("Y", ignoreCase = true))
            proceedInvestorWithCountry(true, false, false)
        else proceedInvestorWithoutCountry(true, false, false)
    }


    /**
     * The two joint-holder entries differ only in the flag they pass. Each path ends in
     * onAddJh1Holder, so the slot written depends on mClickCount and not on which entry was
     * called.
     */
    private fun proceedWithJointHolder1Data(isPanJh1Available: Boolean) {
        if (mTaxReg.equals("Y", ignoreCase = true))
            proceedInvestorWithCountry(false, true, false)
        else proceedInvestorWithoutCountry(false, true, false)
    }

    private fun proceedWithJointHolder2Data(isPanJh2Available: Boolean) {
        if (mTaxReg.equals("Y", ignoreCase = true))
            proceedInvestorWithCountry(false, false, true)
        else proceedInvestorWithoutCountry(false, false, true)
    }

    /**
     * Wires Next, Previous, both add buttons, both radio groups, the form's edit icon and the
     * three per-holder edit icons. It uses requireView(), so it must run while the view exists, as
     * it does from onViewCreated.
     */
    private fun setListeners() {
        requireView().findViewById<CustomButton>(R.id.btn_next_fatca).setOnClickListener {
            // Outside stepNo 4 the form is read-only, and Next only shows a toast without
            // validating or sending anything.
            if (mSession?.stepNo == 4) {

                // For "1" and "2" a single submit covers the whole form, and the tax-residency
                // answer chooses which path validates and sends it.
                if ((mSession?.exchangeNseBseMfu == "1") || (mSession?.exchangeNseBseMfu == "2")) {
                    if (mTaxReg.equals("Y", ignoreCase = true))
                        proceedWithOtherCounty()
                    else proceedWithOutOtherCountry()

                } else if (mSession?.exchangeNseBseMfu == "3") {

                    // With joint holders, Next is hidden until the last add tap, and that tap
                    // leaves its holder's birth place in the field, so this check passes then. A
                    // two-holder trace: the first add writes slot 0 and clears the field; the
                    // second add writes slot 1, keeps the text and shows Next; Next then finds a
                    // length of 2 and submits without appending anything.
                    if (requireView().findViewById<CustomEditText>(R.id.et_place_of_birth_spinner)
                            .text.toString().isNotEmpty()
                    ) {
                        // The primary holder is added only when nothing is queued yet, through the
                        // same checks and tax rows as the add button. Repeated Next taps therefore
                        // never append a second copy, and a failed check sends nothing.
                        if (fatcaArrayForMfu.length() == 0) {
                            proceedWithInvestorDataOnly()
                        }
                        if (mActivity == null || fatcaArrayForMfu.length() == 0) return@setOnClickListener
                        // Sends 5, the account id and the whole record array. For three holders
                        // the array holds slots 0 to 2 as written by onAddJh1Holder, or as
                        // overwritten by later edits.
                        mActivity!!.callSubmitCanApi(5, mIInId, fatcaArrayForMfu)

                    } else {
                        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_pob).visibility =
                            View.VISIBLE
                        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_pob).text =
                            getString(R.string.error_place_of_birth)
                    }

                }
            } else {
                Toast.makeText(mContext, "DONE", Toast.LENGTH_LONG).show()
            }
        }

        // When opened from the profile, it returns through the activity's back handling. Otherwise
        // it asks the listener to show step 3 with the same bundle, so that step receives the
        // arguments this one was given.
        requireView().findViewById<CustomButton>(R.id.btn_prev_fatca).setOnClickListener {
            if (mBundle?.getString("cameFrom") == "profile")
                mActivity?.onBackPressed()
            else
                mOnFragmentChangeListener?.replaceFragments(3, mBundle)
        }

        // When any joint-holder PAN is present, the tap goes to a joint-holder path, and the
        // record lands at the mClickCount slot through onAddJh1Holder. When none is present, it
        // appends the investor's record. The validation inside those paths decides whether
        // anything is written at all.
        requireView().findViewById<CustomButton>(R.id.btn_add_jh1_fatca).setOnClickListener {
            if (mPanJh2.isNotEmpty() && mPanJh2 != "null" ||mPanJh3.isNotEmpty() && mPanJh3 != "null"){
                    if (mPanJh2.isEmpty() && mPanJh2 == "null" ||mPanJh3.isNotEmpty() && mPanJh3 != "null")
                        proceedWithJointHolder2Data(true)
                    else
                        proceedWithJointHolder1Data(true)
            }else{
                proceedWithInvestorDataOnly()
            }

        }

        // Routes the tap the same way as the first add button, but also handles the birth-place
        // cache and clears the field itself.
        requireView().findViewById<CustomButton>(R.id.btn_add_jh2_fatca).setOnClickListener {
            if (mPanJh2.isNotEmpty() && mPanJh2 != "null" || mPanJh3.isNotEmpty() && mPanJh3 != "null") {
                if (mPanJh2.isEmpty() && mPanJh2 == "null" || mPanJh3.isNotEmpty() && mPanJh3 != "null")
                    proceedWithJointHolder2Data(true)
                else {
                    proceedWithJointHolder1Data(true)
                    mbirthCountry1 = requireView().findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).text.toString()
                    mbirthCountry2 = requireView().findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).text.toString()
                    requireView().findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).setText("")
                }
            }else{
                // With no joint holder, the birth place is cached for the first edit icon before
                // the investor record is appended, and then the field is emptied.
                mbirthCountry1 = requireView().findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).text.toString()
                proceedWithInvestorDataOnly()
                requireView().findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).setText("")
            }
        }

        requireView().findViewById<RadioGroup>(R.id.rg_choose_pep).setOnCheckedChangeListener(onCheckedChangeListener)

        requireView().findViewById<RadioGroup>(R.id.rg_choose_tax).setOnCheckedChangeListener(onCheckedChangeTaxListener)

        // Unlocks the form and stores stepNo 4 in the session. From then on Next validates and
        // submits instead of showing the toast, here and on any later screen that reads stepNo
        // from the session.
        requireView().findViewById<ImageView>(R.id.iv_fatca_form_edit).setOnClickListener {
            enableUi()
            mSession?.stepNo = 4
        }

        // Each edit icon puts that holder's cached birth place back, points mClickCount at its
        // slot (0, 1 or 2) and shows the add button in place of Next. The next add tap overwrites
        // that slot. isEditable makes the slot-0 branches, and the three-holder slot-1 branch,
        // return to Next instead of moving on to the following holder.
        requireView().findViewById<ImageView>(R.id.imageView431).setOnClickListener {
            requireView().findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).setText(mbirthCountry1)
            mClickCount = 0
            requireView().findViewById<CustomButton>(R.id.btn_add_jh1_fatca).visibility = View.VISIBLE
            requireView().findViewById<CustomButton>(R.id.btn_next_fatca).visibility = View.GONE
            isEditable = true
        }
        requireView().findViewById<ImageView>(R.id.imageView432).setOnClickListener {
            requireView().findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).setText(mbirthCountry2)
            mClickCount = 1
            requireView().findViewById<CustomButton>(R.id.btn_add_jh1_fatca).visibility = View.VISIBLE
            requireView().findViewById<CustomButton>(R.id.btn_next_fatca).visibility = View.GONE
            isEditable = true
        }
        requireView().findViewById<ImageView>(R.id.imageView433).setOnClickListener {
            requireView().findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).setText(mbirthCountry3)
            mClickCount = 2
            requireView().findViewById<CustomButton>(R.id.btn_add_jh1_fatca).visibility = View.VISIBLE
            requireView().findViewById<CustomButton>(R.id.btn_next_fatca).visibility = View.GONE
            isEditable = true
        }


    }


    /**
     * Writes the current holder's record into fatcaArrayForMfu at index mClickCount and advances
     * the flow. It acts only when a second holder has both a name and a PAN: one branch handles
     * exactly two holders and one handles three. put with an index replaces any entry already
     * there, so edited or repeated taps update the array rather than grow it.
     */
    private fun onAddJh1Holder() {
        when {
            // Second holder present, third holder absent
            mPanJh2.isNotEmpty() && mPanJh2 != "null" && mNameJh2.isNotEmpty() && mNameJh2 != "null"
                    && mPanJh3.isEmpty() && mPanJh3 != "null" && mNameJh3.isEmpty() && mNameJh3 != "null" -> {
                when {
                    mClickCount == 0 -> {
                        // Slot 0 always carries the investor's name and PAN, together with the
                        // birth place currently typed into the field.
                        fatcaArrayForMfu.put(0,
                            createFatcaJson(
                                taxRecordArray, mNameJh1,
                                mPanJh1, view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).text.toString()
                            )
                        )

                        view!!.findViewById<CardView>(R.id.cv_fatca_holder_1).visibility=View.VISIBLE
                        view!!.findViewById<CardView>(R.id.cv_fatca_holder_2).visibility=View.VISIBLE
                        view!!.findViewById<ImageView>(R.id.imageView431).visibility=View.VISIBLE
                        // The birth place is cached before the field is cleared, so the first edit
                        // icon can restore it later.
                        mbirthCountry1 =view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).text.toString()

                        view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).setText("")
                        mClickCount++

                        if (isEditable) {
                            // After an edit of slot 0 the flow goes straight back to Next. The
                            // field gets holder 2's cached place back, mClickCount returns to 0,
                            // and slot 1 keeps its earlier record.
                            view!!.findViewById<CustomButton>(R.id.btn_add_jh1_fatca).visibility = View.GONE
                            view!!.findViewById<CustomButton>(R.id.btn_next_fatca).visibility = View.VISIBLE

                            view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).setText(mbirthCountry2)
                            mClickCount=0
                            mActivity?.let {
                                UtilityKotlin.onSnackSuccess(
                                    view!!.findViewById<View>(R.id.cv_fatca_holder_2),
                                    "FATCA detail modified added successfully", it)
                            }
                        } else {
                            // On a first pass the add button stays visible for holder 2, and
                            // mClickCount is now 1, so the next tap writes slot 1.
                            view!!.findViewById<CustomButton>(R.id.btn_add_jh1_fatca).visibility = View.VISIBLE
                            view!!.findViewById<CustomButton>(R.id.btn_next_fatca).visibility = View.GONE
                            view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).setText("")
                            mActivity?.let {
                                UtilityKotlin.onSnackSuccess(
                                    view!!.findViewById<View>(R.id.cv_fatca_holder_2),
                                    "Fatca detail added successfully", it
                                )
                            }
                        }

                    }

                    mClickCount == 1 -> {

                        // The second and last slot for two holders. The field is not cleared here,
                        // so the Next check on the place of birth passes with this value.
                        // mClickCount then returns to 0, ready for any later edit.
                        fatcaArrayForMfu.put(1,
                            createFatcaJson1(
                                taxRecordArray, mNameJh2,
                                mPanJh2, view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).text.toString()
                            )
                        )

                        view!!.findViewById<CardView>(R.id.cv_fatca_holder_1).visibility=View.VISIBLE
                        view!!.findViewById<CardView>(R.id.cv_fatca_holder_2).visibility=View.VISIBLE
                        view!!.findViewById<ImageView>(R.id.imageView431).visibility=View.VISIBLE
                        view!!.findViewById<ImageView>(R.id.imageView432).visibility=View.VISIBLE
                        mbirthCountry2 =view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).text.toString()
                        mClickCount = 0
                        view!!.findViewById<CustomButton>(R.id.btn_add_jh1_fatca).visibility = View.GONE
                        view!!.findViewById<CustomButton>(R.id.btn_next_fatca).visibility = View.VISIBLE

                        mActivity?.let {
                            UtilityKotlin.onSnackSuccess(
                                view!!.findViewById<View>(R.id.cv_fatca_holder_2),
                                "FATCA detail added successfully", it
                            )
                        }

                    }
                }

            }
            // Second and third holders present
            mPanJh2.isNotEmpty() && mPanJh2 != "null" && mNameJh2.isNotEmpty() && mNameJh2 != "null"
                    && mPanJh3.isNotEmpty() && mPanJh3 != "null" && mNameJh3.isNotEmpty() && mNameJh3 != "null" -> {
                when {
                    mClickCount == 0 -> {
                        // Slot 0 for three holders follows the same steps as in the two-holder
                        // branch. On a first pass mClickCount becomes 1, and the add button stays
                        // for holder 2.
                        fatcaArrayForMfu.put(0,
                            createFatcaJson(
                                taxRecordArray, mNameJh1,
                                mPanJh1, view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).text.toString()
                            )
                        )
                        view!!.findViewById<CardView>(R.id.cv_fatca_holder_1).visibility=View.VISIBLE
                        view!!.findViewById<CardView>(R.id.cv_fatca_holder_2).visibility=View.VISIBLE
                        view!!.findViewById<ImageView>(R.id.imageView431).visibility=View.VISIBLE
                        mbirthCountry1=view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).text.toString()
                        view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).setText("")
                        mClickCount++
                        if (isEditable) {
                            view!!.findViewById<CustomButton>(R.id.btn_add_jh1_fatca).visibility = View.GONE
                            view!!.findViewById<CustomButton>(R.id.btn_next_fatca).visibility = View.VISIBLE
                            view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).setText(mbirthCountry3)
                            mClickCount=0
                            mActivity?.let {
                                UtilityKotlin.onSnackSuccess(
                                    view!!.findViewById<View>(R.id.cv_fatca_holder_2),
                                    "FATCA detail modified added successfully", it
                                )
                            }
                        } else {
                            view!!.findViewById<CustomButton>(R.id.btn_add_jh1_fatca).visibility = View.VISIBLE
                            view!!.findViewById<CustomButton>(R.id.btn_next_fatca).visibility = View.GONE
                            view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).setText("")
                            mActivity?.let {
                                UtilityKotlin.onSnackSuccess(
                                    view!!.findViewById<View>(R.id.cv_fatca_holder_2),
                                    "Fatca detail added successfully", it
                                )
                            }
                        }

                    }

                    // The field holds the second holder's entry here.
                    mClickCount == 1 -> {

                        fatcaArrayForMfu.put(1,
                            createFatcaJson1(
                                taxRecordArray, mNameJh2,
                                mPanJh2, view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).text.toString()
                            )
                        )

                        // The third holder's card appears at this point, showing that one more add
                        // is needed. On a first pass mClickCount moves on to 2.
                        view!!.findViewById<CardView>(R.id.cv_fatca_holder_1).visibility=View.VISIBLE
                        view!!.findViewById<CardView>(R.id.cv_fatca_holder_2).visibility=View.VISIBLE
                        view!!.findViewById<CardView>(R.id.cv_fatca_holder_3).visibility=View.VISIBLE
                        view!!.findViewById<ImageView>(R.id.imageView431).visibility=View.VISIBLE
                        view!!.findViewById<ImageView>(R.id.imageView432).visibility=View.VISIBLE
                        mbirthCountry2=view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).text.toString()
                        view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).setText("")
                        mClickCount++

                        if (isEditable) {
                            view!!.findViewById<CustomButton>(R.id.btn_add_jh1_fatca).visibility = View.GONE
                            view!!.findViewById<CustomButton>(R.id.btn_next_fatca).visibility = View.VISIBLE
                            view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).setText(mbirthCountry3)
                            mClickCount=0
                            mActivity?.let {
                                UtilityKotlin.onSnackSuccess(
                                    view!!.findViewById<View>(R.id.cv_fatca_holder_2),
                                    "FATCA detail modified added successfully", it
                                )
                            }
                        } else {
                            view!!.findViewById<CustomButton>(R.id.btn_add_jh1_fatca).visibility = View.VISIBLE
                            view!!.findViewById<CustomButton>(R.id.btn_next_fatca).visibility = View.GONE
                            view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).setText("")
                            mActivity?.let {
                                UtilityKotlin.onSnackSuccess(
                                    view!!.findViewById<View>(R.id.cv_fatca_holder_2),
                                    "Fatca detail added successfully", it
                                )
                            }
                        }

                    }

                    // Final tap for three holders: holder 3 comes from the field.
                    mClickCount == 2 -> {



                        fatcaArrayForMfu.put(2,
                            createFatcaJson2(
                                taxRecordArray, mNameJh3,
                                mPanJh3, view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).text.toString()
                            )
                        )
                        // The birth place is cached after the write. Then all three cards and edit
                        // icons are shown, and Next replaces the add button. The field keeps its
                        // text, so the Next check on the place of birth passes.
                        mbirthCountry3=view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).text.toString()
                        view!!.findViewById<CardView>(R.id.cv_fatca_holder_1).visibility=View.VISIBLE
                        view!!.findViewById<CardView>(R.id.cv_fatca_holder_2).visibility=View.VISIBLE
                        view!!.findViewById<CardView>(R.id.cv_fatca_holder_3).visibility=View.VISIBLE
                        view!!.findViewById<ImageView>(R.id.imageView431).visibility=View.VISIBLE
                        view!!.findViewById<ImageView>(R.id.imageView432).visibility=View.VISIBLE
                        view!!.findViewById<ImageView>(R.id.imageView433).visibility=View.VISIBLE
                        view!!.findViewById<CustomButton>(R.id.btn_add_jh1_fatca).visibility = View.GONE
                        view!!.findViewById<CustomButton>(R.id.btn_next_fatca).visibility = View.VISIBLE

                        // Reset so that a later edit icon tap chooses its slot explicitly, and a
                        // plain add tap would start again at slot 0.
                        mClickCount=0

                        mActivity?.let {
                            UtilityKotlin.onSnackSuccess(
                                view!!.findViewById<View>(R.id.cv_fatca_holder_2),
                                "FATCA detail added successfully", it
                            )
                        }

                    }
                }

            }
        }
    }


    /**
     * Loads the label arrays and gives the address, wealth and occupation spinners plain adapters.
     * The listeners come from setAddress, setWealthSource and setOccupationList. setAddress and
     * setWealthSource then put equivalent adapters on their spinners again, built from the arrays
     * loaded here.
     */
    private fun setFatcaStaticSpinners() {
        addressType = resources.getStringArray(R.array.address_type)
        wealthScore = resources.getStringArray(R.array.wealth_score)
        placeOfBirth = Utils.place_of_birth
        placeOfBirthCode = Utils.place_of_birth_code

        Log.e("SIZE:", placeOfBirth.size.toString())
        Log.e("SIZE CODE:", placeOfBirthCode.size.toString())
        val address_type: ArrayAdapter<String>? =
            mContext?.let { ArrayAdapter<String>(it, R.layout.spinner_textview, addressType) }
        address_type?.setDropDownViewResource(R.layout.spinner_textview)
        view!!.findViewById<Spinner>(R.id.et_address_spinner).setAdapter(address_type)
        val adapterWealth: ArrayAdapter<String>? =
            mContext?.let { ArrayAdapter<String>(it, R.layout.spinner_textview, wealthScore) }
        adapterWealth?.setDropDownViewResource(R.layout.spinner_textview)
        view!!.findViewById<Spinner>(R.id.et_wealth_source_spinner).setAdapter(adapterWealth)

        val adapterOccupation: ArrayAdapter<String>? =
            mContext?.let { ArrayAdapter<String>(it, R.layout.spinner_textview, items) }
        adapterOccupation?.setDropDownViewResource(R.layout.spinner_textview)
        view!!.findViewById<Spinner>(R.id.et_occupation_spinner).setAdapter(adapterOccupation)
    }

    // Stores the PEP choice in the code format of the selected exchange and highlights the chosen button.
    private fun handleCheckedChange(group: RadioGroup, checkedId: Int) {
        // Does nothing once the fragment has lost its activity. The checked button is found
        // through the activity, and its position inside rg_choose_pep picks the value. The buttons
        // must therefore stay in yes, no, relative order as children of that group.
        if (activity != null) {
            if (mSession!!.exchangeNseBseMfu == "1") {
                // A cleared group reports id -1, and no view has that id. indexOfChild then
                // returns -1, no branch runs, and mPep keeps its last value.
                val radioButton = requireActivity().findViewById<View>(checkedId)
                val index: Int = view!!.findViewById<RadioGroup>(R.id.rg_choose_pep)
                    .indexOfChild(radioButton)
                when (index) {
                    0 ->  // first button
                    {
                        mPep = "Y"
                        view!!.findViewById<RadioButton>(R.id.rb_no).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorGrey_500
                            )
                        )
                        view!!.findViewById<RadioButton>(R.id.rb_yes).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorWhite
                            )
                        )
                    }
                    1 ->  // second button
                    {
                        mPep = "N"
                        view!!.findViewById<RadioButton>(R.id.rb_no).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorWhite
                            )
                        )
                        view!!.findViewById<RadioButton>(R.id.rb_yes).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorGrey_500
                            )
                        )
                    }
                }
            } else if (mSession!!.exchangeNseBseMfu == "2") {
                // The relative button is visible only for "2" and "3", so index 2 can occur only
                // in those branches. The chosen button turns white and the others grey.
                val radioButton = requireActivity().findViewById<View>(checkedId)
                val index: Int = view!!.findViewById<RadioGroup>(R.id.rg_choose_pep)
                    .indexOfChild(radioButton)
                when (index) {
                    0 ->  // first button
                    {
                        mPep = "Y"
                        view!!.findViewById<RadioButton>(R.id.rb_no).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorGrey_500
                            )
                        )
                        view!!.findViewById<RadioButton>(R.id.rb_yes).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorWhite
                            )
                        )
                        view!!.findViewById<RadioButton>(R.id.rb_relative).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorGrey_500
                            )
                        )
                    }
                    1 ->  // second button
                    {
                        mPep = "N"
                        view!!.findViewById<RadioButton>(R.id.rb_no).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorWhite
                            )
                        )
                        view!!.findViewById<RadioButton>(R.id.rb_yes).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorGrey_500
                            )
                        )
                        view!!.findViewById<RadioButton>(R.id.rb_relative).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorGrey_500
                            )
                        )
                    }

                    2 ->  // third button
                    {
                        mPep = "R"
                        view!!.findViewById<RadioButton>(R.id.rb_no).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorGrey_500
                            )
                        )
                        view!!.findViewById<RadioButton>(R.id.rb_yes).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorGrey_500
                            )
                        )
                        view!!.findViewById<RadioButton>(R.id.rb_relative).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorWhite
                            )
                        )

                    }
                }
            } else if (mSession?.exchangeNseBseMfu == "3") {
                // For "3" the stored words are PEP, NA and RPEP. NA matches the default that
                // getDataFromBundle sets, so leaving the no answer untouched and tapping it give
                // the same value.
                val radioButton = requireActivity().findViewById<View>(checkedId)
                val index: Int = view!!.findViewById<RadioGroup>(R.id.rg_choose_pep)
                    .indexOfChild(radioButton)
                when (index) {
                    0 ->  // first button
                    {
                        mPep = "PEP"
                        view!!.findViewById<RadioButton>(R.id.rb_no).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorGrey_500
                            )
                        )
                        view!!.findViewById<RadioButton>(R.id.rb_yes).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorWhite
                            )
                        )
                        view!!.findViewById<RadioButton>(R.id.rb_relative).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorGrey_500
                            )
                        )
                    }
                    1 ->  // second button
                    {
                        mPep = "NA"
                        view!!.findViewById<RadioButton>(R.id.rb_no).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorWhite
                            )
                        )
                        view!!.findViewById<RadioButton>(R.id.rb_yes).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorGrey_500
                            )
                        )
                        view!!.findViewById<RadioButton>(R.id.rb_relative).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorGrey_500
                            )
                        )
                    }

                    2 ->  // third button
                    {
                        mPep = "RPEP"
                        view!!.findViewById<RadioButton>(R.id.rb_no).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorGrey_500
                            )
                        )
                        view!!.findViewById<RadioButton>(R.id.rb_yes).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorGrey_500
                            )
                        )
                        view!!.findViewById<RadioButton>(R.id.rb_relative).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorWhite
                            )
                        )

                    }
                }
            }
        }
    }

    /**
     * Sets mTaxReg from the checked button's position in rg_choose_tax, where 0 is yes and 1 is
     * no, and shows or hides the tax rows to match. A cleared group gives index -1 and changes
     * nothing.
     */
    private fun handleTaxCheckedChange(group: RadioGroup, checkedId: Int) {
        if (activity != null) {
            val radioButton = requireActivity().findViewById<View>(checkedId)
            val index: Int = view!!.findViewById<RadioGroup>(R.id.rg_choose_tax)
                .indexOfChild(radioButton)
            when (index) {
                0 ->  // first button
                {
                    mTaxReg = "Y"
                    view!!.findViewById<RadioButton>(R.id.rb_no_tax).setTextColor(
                        ContextCompat.getColor(
                            requireActivity(),
                            R.color.colorGrey_500
                        )
                    )
                    view!!.findViewById<RadioButton>(R.id.rb_yes_tax).setTextColor(
                        ContextCompat.getColor(
                            requireActivity(),
                            R.color.colorWhite
                        )
                    )
                    // The tax rows become visible and slide up from an offset equal to the
                    // fragment view's height, over 500 ms. fillAfter keeps them in their final
                    // position when the animation ends.
                    view!!.findViewById<Group>(R.id.group_tax).setVisibility(View.VISIBLE)
                    val transitonY =
                        requireView().height
                            .toFloat()
                    val trnasition = TranslateAnimation(0f, 0f, transitonY, 0f)
                    trnasition.duration = 500
                    trnasition.fillAfter = true
                    view!!.findViewById<Group>(R.id.group_tax).startAnimation(trnasition)
                }
                1 ->  // second button
                {
                    mTaxReg = "N"
                    view!!.findViewById<RadioButton>(R.id.rb_no_tax).setTextColor(
                        ContextCompat.getColor(
                            requireActivity(),
                            R.color.colorWhite
                        )
                    )
                    view!!.findViewById<RadioButton>(R.id.rb_yes_tax).setTextColor(
                        ContextCompat.getColor(
                            requireActivity(),
                            R.color.colorGrey_500
                        )
                    )
                    // The rows are hidden first, and then the downward animation runs from 0 to
                    // the group's height. Values typed in the rows stay in their fields, but the
                    // without-country paths never read them while mTaxReg is N.
                    view!!.findViewById<Group>(R.id.group_tax).setVisibility(View.GONE)
                    val transitonY = view!!.findViewById<Group>(R.id.group_tax).getHeight()
                        .toFloat()
                    val trnasition = TranslateAnimation(0f, 0f, 0f, transitonY)
                    trnasition.duration = 500
                    trnasition.fillAfter = true
                    view!!.findViewById<Group>(R.id.group_tax).startAnimation(trnasition)
                }
            }
        }
    }

    /**
     * Chooses a label array and its matching code array by exchangeNseBseMfu: "1" and "3" share
     * one pair, and any other value uses the second pair. The selected position indexes the code
     * array directly, so each pair must have the same length and order. For example, position 2
     * stores element 2 of that code array.
     */
    private fun setInComeSlab() {
        if (mSession!!.exchangeNseBseMfu == "1" || mSession!!.exchangeNseBseMfu == "3") {
            val income_slab: ArrayAdapter<String>? = mContext?.let {
                ArrayAdapter<String>(
                    it,
                    R.layout.spinner_textview,
                    UtilityKotlin.mIncomeSlabNSEArray
                )
            }
            income_slab?.setDropDownViewResource(R.layout.spinner_textview)
            view!!.findViewById<Spinner>(R.id.spIncomeSlab).setAdapter(income_slab)
            view!!.findViewById<Spinner>(R.id.spIncomeSlab)!!.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View,
                        position: Int,
                        id: Long
                    ) {
                        // The code array is indexed by the spinner position without a label
                        // lookup, so a label array longer than its code array would overrun it.
                        mSelectedInComeSlab =
                            UtilityKotlin.mIncomeSlabCodeNSEArray[position]
                        (parent?.getChildAt(0) as TextView).setBackgroundResource(R.drawable.spinner_selected_item)
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
        } else {
            val income_slab: ArrayAdapter<String>? = mContext?.let {
                ArrayAdapter<String>(
                    it,
                    R.layout.spinner_textview,
                    UtilityKotlin.mIncomeSlabArray
                )
            }
            income_slab?.setDropDownViewResource(R.layout.spinner_textview)
            view!!.findViewById<Spinner>(R.id.spIncomeSlab).setAdapter(income_slab)
            view!!.findViewById<Spinner>(R.id.spIncomeSlab)!!.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View,
                        position: Int,
                        id: Long
                    ) {
                        mSelectedInComeSlab = UtilityKotlin.mIncomeSlabCodeArray[position]
                        (parent?.getChildAt(0) as TextView).setBackgroundResource(R.drawable.spinner_selected_item)
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
        }

    }



    /**
     * Maps the selected label text to the codes "1" to "5", ignoring case. The labels come from
     * R.array.address_type, so a label renamed there without updating this chain leaves
     * addressTypeCode at its last value for that choice.
     */
    private fun setAddress() {
        val adapter = mContext?.let { ArrayAdapter(it, R.layout.spinner_textview, addressType) }
        adapter?.setDropDownViewResource(R.layout.spinner_textview)
        view?.findViewById<Spinner>(R.id.et_address_spinner)!!.adapter = adapter //Setting the ArrayAdapter data on the Spinner

        view?.findViewById<Spinner>(R.id.et_address_spinner)!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(arg0: AdapterView<*>?, arg1: View, position: Int, id: Long) {
                val address = view?.findViewById<Spinner>(R.id.et_address_spinner)!!.selectedItem.toString()
                (arg0?.getChildAt(0) as TextView).setBackgroundResource(R.drawable.spinner_selected_item)
                // Whole-label comparisons, so "Residential or Business" gives "1" and is never
                // confused with the shorter "Residential" or "Business" labels.
                if (address.equals("Residential or Business", ignoreCase = true)) {
                    addressTypeCode = "1"
                }
                else if (address.equals("Residential", ignoreCase = true)) {
                    addressTypeCode = "2"
                }
                else if (address.equals("Business", ignoreCase = true)) {
                    addressTypeCode = "3"
                }
                else if (address.equals("Registered Office", ignoreCase = true)){
                    addressTypeCode = "4"
                }
                else if (address.equals("Unspecified", ignoreCase = true)) {
                    addressTypeCode = "5"
                }
            }
            override fun onNothingSelected(arg0: AdapterView<*>?) {}
        }
    }

    /**
     * Maps the selected wealth label to "01" to "08" by exact text, ignoring case. For example,
     * "Gift" stores "03". A label from R.array.wealth_score that matches none of these leaves the
     * previous code.
     */
    private fun setWealthSource() {
        val adapter = mContext?.let { ArrayAdapter(it, R.layout.spinner_textview, wealthScore) }
        adapter?.setDropDownViewResource(R.layout.spinner_textview)
        view?.findViewById<Spinner>(R.id.et_wealth_source_spinner)!!.adapter = adapter //Setting the ArrayAdapter data on the Spinner

        view?.findViewById<Spinner>(R.id.et_wealth_source_spinner)!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(arg0: AdapterView<*>?, arg1: View, position: Int, id: Long) {
                val wealthTitle = view?.findViewById<Spinner>(R.id.et_wealth_source_spinner)!!.selectedItem.toString()
                (arg0?.getChildAt(0) as TextView).setBackgroundResource(R.drawable.spinner_selected_item)
                if (wealthTitle.equals("Salary", ignoreCase = true)) {
                    mWealthSelectedCode = "01"
                }
                else if (wealthTitle.equals("Business Income", ignoreCase = true)) {
                    mWealthSelectedCode = "02"
                }
                else if (wealthTitle.equals("Gift", ignoreCase = true)) {
                    mWealthSelectedCode = "03"
                }
                else if (wealthTitle.equals("Ancestral Property", ignoreCase = true)) {
                    mWealthSelectedCode = "04"
                }
                else if (wealthTitle.equals("Rental Income", ignoreCase = true)) {
                    mWealthSelectedCode = "05"
                }
                else if (wealthTitle.equals("Prize Money", ignoreCase = true)) {
                    mWealthSelectedCode = "06"
                }
                else if (wealthTitle.equals("Royalty", ignoreCase = true)) {
                    mWealthSelectedCode = "07"
                }
                else if (wealthTitle.equals("Others", ignoreCase = true)) {
                    mWealthSelectedCode = "08"
                }
            }
            override fun onNothingSelected(arg0: AdapterView<*>?) {}
        }
    }

    /**
     * Fetches the country list for the active exchange. On status 0 it builds countryList with
     * India first, fills mCountryCode, mCountryName and mIndiaValue, and gives the lists to the
     * birth-country spinner and the three residence dropdowns. Next and Previous are disabled
     * until the request answers, so the user cannot submit before any country code can be picked.
     */
    private fun callCountryMasterApi() {
        // The progress bar is shown while the request runs. Both listeners hide it again,
        // whichever way the request ends.
        view?.findViewById<ProgressBar>(R.id.pb_cob)!!.visibility = View.VISIBLE
        view?.findViewById<Spinner>(R.id.et_country_birth_spinner)!!.isEnabled = !view?.findViewById<ProgressBar>(R.id.pb_cob)!!.isShown
        view?.findViewById<CustomButton>(R.id.btn_next_fatca)!!.isEnabled = false
        view?.findViewById<CustomButton>(R.id.btn_prev_fatca)!!.isEnabled = false
        // Any value other than "1" or "2" uses the third endpoint. All three URLs are built from
        // mDomainName and the session's hostingPath.
        val url = when (mSession!!.exchangeNseBseMfu) {
            "1" -> {
                "https://$mDomainName" + mSession!!.hostingPath + Config.GET_COUNTRY_MASTER_API
            }
            "2" -> {
                "https://$mDomainName" + mSession!!.hostingPath + Config.BSE_COUNTRY_MASTER_API
            }
            else -> {
                "https://$mDomainName" + mSession!!.hostingPath + Config.MFU_COUNTRY_MASTER_API
            }
        }
        // Request a string response from the provided URL.
        val stringRequest = object : StringRequest(
            Method.GET, url,
            label@{ response ->

                view?.findViewById<ProgressBar>(R.id.pb_cob)!!.visibility = View.GONE
                // The controls are enabled again before parsing begins, so a malformed body still
                // leaves the screen usable.
                view?.findViewById<Spinner>(R.id.et_country_birth_spinner)!!.isEnabled = true
                view?.findViewById<CustomButton>(R.id.btn_next_fatca)!!.isEnabled = true
                view?.findViewById<CustomButton>(R.id.btn_prev_fatca)!!.isEnabled = true
                try {
                    val countryList = ArrayList<String>()
                    // India is placed first by hand, and every response name, India included, is
                    // then appended after it. Example: a response of A then B gives India, A, B,
                    // so position 2 (B) matches mCountryCode[1].
                    countryList.add("India")
                    val responseJson = JSONObject(response)
                    // Status 0 marks success. Any other status shows the response's message as a
                    // toast, and no list is built.
                    if (responseJson.optInt("status") == 0) {
                        val jsonArray: JSONArray? = when (mSession!!.exchangeNseBseMfu) {
                            "3" -> {
                                responseJson.optJSONArray("result")
                            }
                            "2" -> {
                                // For "2" the result may be an object wrapping a data array, or
                                // the array itself. The choice rests on whether the serialized
                                // response contains the text data anywhere.
                                val myResponse = responseJson.toString()
                                if (myResponse.contains("data")) {
                                    responseJson.optJSONObject("result")?.optJSONArray("data")
                                } else {
                                    responseJson.optJSONArray("result")
                                }
                            }
                            "1" -> {
                                responseJson.optJSONArray("result")
                            }
                            else -> {
                                responseJson.optJSONArray("result")
                            }
                        }
                        if (jsonArray != null) {
                            mCountryCode = arrayOfNulls(jsonArray.length())
                            mCountryName = arrayOfNulls(jsonArray.length())
                            for (i in 0 until jsonArray.length()) {
                                val jsonObject = jsonArray.getJSONObject(i)
                                // getString throws JSONException when a key is missing. The catch
                                // below prints it, and the adapters built by setCountry and the
                                // setResCountryList methods are not installed for that response.
                                mCountryCode[i] = jsonObject.getString("countryCode")
                                mCountryName[i] = jsonObject.getString("countryName")
                                if (mCountryName[i] != null) {
                                    countryList.add(mCountryName[i]!!)
                                }
                                // The comparison ignores case and runs for every entry, so if
                                // several entries are named India, the last one's code wins.
                                if (mCountryName[i].equals("India", ignoreCase = true)) {
                                    mIndiaValue = jsonArray.optJSONObject(i).optString("countryCode")
                                }
                                // An adapter is set on each pass of the loop. setCountry later
                                // replaces it with the adapter that stays on the spinner, together
                                // with its selection listener.
                                val adapter = ArrayAdapter(mActivity!!, R.layout.spinner_item, countryList)
                                adapter.setDropDownViewResource(R.layout.spinner_textview)
                                view?.findViewById<Spinner>(R.id.et_country_birth_spinner)!!.adapter = adapter //Setting the ArrayAdapter data on the Spinner
                            }
                            // The birth-country spinner and residence dropdowns get their adapters
                            // and listeners only here, after mCountryCode has been filled. Their
                            // lookups therefore always find it initialised.
                            setCountry(countryList)
                            setResCountryList1(countryList)
                            setResCountryList2(countryList)
                            setResCountryList3(countryList)
                        }
                    } else {
                        view?.findViewById<ProgressBar>(R.id.pb_cob)!!.visibility = View.GONE
                        view?.findViewById<Spinner>(R.id.et_country_birth_spinner)!!.isEnabled = true
                        view?.findViewById<CustomButton>(R.id.btn_next_fatca)!!.isEnabled = true
                        view?.findViewById<CustomButton>(R.id.btn_prev_fatca)!!.isEnabled = true
                        val message = responseJson.optString("message")
                        Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                view?.findViewById<ProgressBar>(R.id.pb_cob)!!.visibility = View.GONE
                view?.findViewById<Spinner>(R.id.et_country_birth_spinner)!!.isEnabled = true
                view?.findViewById<CustomButton>(R.id.btn_next_fatca)!!.isEnabled = true
                view?.findViewById<CustomButton>(R.id.btn_prev_fatca)!!.isEnabled = true
                try {
                    // A server response body is shown as the toast text just as received. A lost
                    // connection shows the no_internet string, and any other error shows nothing.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        val jsonError = String(error.networkResponse.data)
                        val bodyAsObj = VolleyError(jsonError)
                        Toast.makeText(mActivity, bodyAsObj.message.toString(), Toast.LENGTH_LONG).show()
                    } else if (error is NoConnectionError) {
                        Toast.makeText(mActivity, this.resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }) {
            // Sends the session cookie built from serverToken and serverTokenID, and a Referer
            // made from the broker domain and hosting path.
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["User-Agent"] = "MintApp"
                // A null session token is inserted as the text "null", because the value is built
                // by string concatenation.
                headers["cookie"] = "connect.sid=" + mSession?.serverToken + "; c_ux=" + mSession?.serverTokenID
                // replace removes every api/ segment of the Referer, not only a trailing one.
                headers["Referer"] = ("https://" + mSession!!.userBrokerDomain.toString() + mSession!!.hostingPath).replace("api/", "")
                return headers
            }
        }

        // Sets a 50-second timeout. retry always rethrows, so Volley makes no second attempt, and
        // every failure reaches the error listener.
        stringRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            // Throwing here ends the request. A 401 also opens the shared dialog before the error
            // passes on.
            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // A 401 opens the shared dialog with the tag "sessionExpired" and stops the retries.
                if (error.networkResponse?.statusCode == 401) {
                    (requireActivity().application as AppApplication).showCommonDailog(activity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                }
                throw error
            }
        }

        // Add the request to the RequestQueue.
        mActivity?.let {
            // A new queue is created on the activity for this request. If the fragment has no
            // activity, nothing is sent, and Next and Previous stay disabled.
            Volley.newRequestQueue(it).add(stringRequest)
        }

    }


    /**
     * Loads the holder data for the given canid and shows a shimmer placeholder meanwhile. On
     * status 0 it fills the PAN and name fields, the holder labels and the holders list. A second
     * holder's PAN switches the bottom button from Next to add, which starts the per-holder
     * collection in onAddJh1Holder.
     */
    private fun callMfuTempDataApi(mCanId : String){
        // The shimmer card covers the holder area until the success listener stops it.
        requireView().findViewById<CardView>(R.id.cv_shimmer).visibility = View.VISIBLE
        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_fatca).startShimmerAnimation()
        val mRequestUrl = "https://$mDomainName${mSession!!.hostingPath}${Config.MFU_TEMP_DATA}?canid=$mCanId"
        val request: StringRequest = object : StringRequest(Method.GET, mRequestUrl, Response.Listener { response ->
            requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_fatca).stopShimmerAnimation()
            requireView().findViewById<CardView>(R.id.cv_shimmer).visibility = View.GONE
            try {
                val responseJson = JSONObject(response)
                // Status 0 marks success. Any other status shows the server's message, and the PAN
                // fields keep their empty defaults, so the single-investor flow stays in place.
                when (responseJson.optInt("status")) {
                    0 -> {
                        responseJson.let {
                            mFatcaTemJson = it.optJSONObject("result")
                            mPanJh1 = "${mFatcaTemJson?.optString("firstHolderPAN")}"
                            mPanJh2 = "${mFatcaTemJson?.optString("JH1PANNo")}"
                            mPanJh3 = "${mFatcaTemJson?.optString("JH2PANNo")}"
                            mNameJh1 = "${mFatcaTemJson?.optString("investorName")}"
                            mNameJh2 = "${mFatcaTemJson?.optString("JH1Name")}"
                            mNameJh3 = "${mFatcaTemJson?.optString("JH2Name")}"

                            requireView().findViewById<TextView>(R.id.tv_fatca_holder_name_1).text = "${mFatcaTemJson?.optString("investorName")}"
                            requireView().findViewById<TextView>(R.id.tv_pan_holders_1).text = "${mFatcaTemJson?.optString("firstHolderPAN")}"
                            requireView().findViewById<TextView>(R.id.tv_fatca_holder_name_2).text = "${mFatcaTemJson?.optString("JH1Name")}"
                            requireView().findViewById<TextView>(R.id.tv_pan_holders_2).text = "${mFatcaTemJson?.optString("JH1PANNo")}"
                            requireView().findViewById<TextView>(R.id.tv_fatca_holder_name_3).text = "${mFatcaTemJson?.optString("JH2Name")}"
                            requireView().findViewById<TextView>(R.id.tv_pan_holders_3).text = "${mFatcaTemJson?.optString("JH2PANNo")}"
                            // The loaded holders are listed through FatcaHolderAdapter.
                            mFatcaHolderList.clear()
                            // Only holders with a usable PAN are listed. For example, an investor
                            // with one joint holder produces two rows.
                            for ((name, pan) in listOf(mNameJh1 to mPanJh1, mNameJh2 to mPanJh2, mNameJh3 to mPanJh3)) {
                                if (pan.isNotEmpty() && pan != "null") mFatcaHolderList.add(FatcaHoldersModel(name, pan))
                            }
                            mRvAdapter = FatcaHolderAdapter(requireActivity(), mFatcaHolderList)
                            requireView().findViewById<RecyclerView>(R.id.rv_fatca_holders).adapter = mRvAdapter

                            // The add flow is needed only when a second holder exists. A single
                            // investor keeps Next, which then appends its record by itself.
                            if(mPanJh2.isNotEmpty() && mPanJh2!="null"){
                                requireView().findViewById<CustomButton>(R.id.btn_add_jh1_fatca).visibility = View.VISIBLE
                                requireView().findViewById<CustomButton>(R.id.btn_next_fatca).visibility = View.GONE
                            }
                        }
                    }
                    else -> {
                        Toast.makeText(mActivity,responseJson.optString("message") ,Toast.LENGTH_LONG).show()
                    }
                }

            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }, Response.ErrorListener { error ->
            if (error.networkResponse != null && error.networkResponse.data != null) {
                // The server body is decoded as UTF-8 and shown as the toast text. A lost
                // connection shows the no_internet string, and any other error shows nothing.
                val volleyError = VolleyError(String(error.networkResponse.data, Charsets.UTF_8))
                try {
                    Toast.makeText(mActivity,"${volleyError.message}" ,Toast.LENGTH_LONG).show()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else if (error is NoConnectionError) {
                Toast.makeText(mActivity, resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
            }
        }) {
            // Same cookie and Referer rules as the country request. The session values are read
            // when Volley asks for the headers, not when the request is built.
            override fun getHeaders(): MutableMap<String, String> {
                val header = HashMap<String, String>()
                header["User-Agent"] = "MintApp"
                header["cookie"] = "connect.sid=${mSession?.serverToken}; c_ux=${mSession?.serverTokenID}"
                header["Referer"] = "https://${mSession!!.userBrokerDomain}${mSession!!.hostingPath}".replace("api/","")
                return header
            }
        }
        // The same policy as the country request: a 50-second timeout, and no second attempt
        // because retry rethrows.
        request.retryPolicy = object : RetryPolicy{
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                val stausCode = error.networkResponse?.statusCode
                // A 401 raises the shared session-expired dialog that asks the user to log in
                // again, and stops the retries.
                if (stausCode == 401) {
                    (requireActivity().application as AppApplication)
                        .showCommonDailog(
                            activity, getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired"
                        )
                }
                throw error
            }

        }

        // The request is sent only while the fragment has an activity, through a queue created for
        // it.
        mActivity?.let { Volley.newRequestQueue(mActivity).add(request) }

    }
    /**
     * Gives the birth-country spinner its final adapter and turns each selection into
     * birthCountrySpinnerCode. The India label, whether the front item or a response entry, maps
     * to mIndiaValue. Any other position p maps to mCountryCode[p - 1] because of the India item
     * at the front. Example: with India, A, B, choosing A at position 1 reads mCountryCode[0].
     */
    private fun setCountry(mCountryList: ArrayList<String>) {
        val countrySpinnerAdapter = ArrayAdapter(mActivity!!,R.layout.spinner_textview,mCountryList)
        countrySpinnerAdapter.setDropDownViewResource(R.layout.spinner_textview)
        requireView().findViewById<Spinner>(R.id.et_country_birth_spinner).adapter = countrySpinnerAdapter
        requireView().findViewById<Spinner>(R.id.et_country_birth_spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                (parent?.getChildAt(0) as TextView).apply {
                    setBackgroundResource(R.drawable.spinner_selected_item)

                }
                // The label is read from the spinner, and the position indexes mCountryCode. A
                // spinner does not filter its list, so the position lines up with countryList.
                val selectedCountry = requireView().findViewById<Spinner>(R.id.et_country_birth_spinner).selectedItem.toString()
                birthCountrySpinnerCode = if (selectedCountry.equals("India",true)) "$mIndiaValue" else "${mCountryCode[position-1]}"
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }
    /**
     * Unlocks the main inputs and hides the edit icon. disableUi locks the same set and leaves the
     * icon's visibility to its caller.
     */
    private fun enableUi(){
        requireView().findViewById<Spinner>(R.id.et_address_spinner).isEnabled = true
        requireView().findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).isEnabled = true
        requireView().findViewById<Spinner>(R.id.et_country_birth_spinner).isEnabled = true
        requireView().findViewById<RadioButton>(R.id.rb_yes).isEnabled = true
        requireView().findViewById<RadioButton>(R.id.rb_no).isEnabled = true
        requireView().findViewById<RadioButton>(R.id.rb_yes_tax).isEnabled = true
        requireView().findViewById<RadioButton>(R.id.rb_no_tax).isEnabled = true
        requireView().findViewById<Spinner>(R.id.spIncomeSlab).isEnabled = true
        requireView().findViewById<ImageView>(R.id.iv_fatca_form_edit).visibility = View.GONE
        requireView().findViewById<Group>(R.id.group_tax).isEnabled = true
    }
    private fun disableUi(){
        requireView().findViewById<Spinner>(R.id.et_address_spinner).isEnabled = false
        requireView().findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).isEnabled = false
        requireView().findViewById<Spinner>(R.id.et_country_birth_spinner).isEnabled = false
        requireView().findViewById<RadioButton>(R.id.rb_yes).isEnabled = false
        requireView().findViewById<RadioButton>(R.id.rb_no).isEnabled = false
        requireView().findViewById<RadioButton>(R.id.rb_yes_tax).isEnabled = false
        requireView().findViewById<RadioButton>(R.id.rb_no_tax).isEnabled = false
        requireView().findViewById<Spinner>(R.id.spIncomeSlab).isEnabled = false
        requireView().findViewById<Group>(R.id.group_tax).isEnabled = false
    }
    /**
     * Attaches the document-type labels to the row-1 field and stores the code at the same index
     * of mValueIdType. The lookup goes by label text because the dropdown filters as the user
     * types, so the click position refers to the filtered list. Example: picking the label at
     * index 2 of mLabelIdType stores mValueIdType[2]. If labels repeat, the first match wins.
     */
    private fun setIdType1(){
        val adapterDocument: ArrayAdapter<String>? = mContext?.let {
            ArrayAdapter(
                it, R.layout.list_item,
                UtilityKotlin.mLabelIdType
            )
        }
        requireView().findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_1).setAdapter(adapterDocument)
        requireView().findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_1).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long
            ) {
                // getItemAtPosition reads from the filtered adapter, so it gives the clicked label
                // even when only part of the list is showing.
                val selectedItem = parent.getItemAtPosition(position) as String
                for (i in UtilityKotlin.mLabelIdType.indices) {
                    if (UtilityKotlin.mLabelIdType[i] == selectedItem) {
                        mIdTypeCode1 = UtilityKotlin.mValueIdType[i]
                        break
                    }
                }
            }
        }
    }
    /**
     * Same as setIdType1 for row 2, writing mIdTypeCode2. mLabelIdType and mValueIdType must stay
     * parallel in length and order.
     */
    private fun setIdType2(){
        val adapterDocument: ArrayAdapter<String>? = mContext?.let {
            ArrayAdapter(
                it, R.layout.list_item,
                UtilityKotlin.mLabelIdType
            )
        }
        requireView().findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_2).setAdapter(adapterDocument)
        requireView().findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_2).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long
            ) {
                val selectedItem = parent.getItemAtPosition(position) as String
                for (i in UtilityKotlin.mLabelIdType.indices) {
                    if (UtilityKotlin.mLabelIdType[i] == selectedItem) {
                        mIdTypeCode2 = UtilityKotlin.mValueIdType[i]
                        break
                    }
                }
            }
        }
    }


    // The FATCA dropdowns (ID type and up to three residence countries) get their
    // adapters here, and each selection is mapped to its matching code.
    private fun setIdType3() {
        val adapter = mContext?.let { ArrayAdapter(it, R.layout.list_item, UtilityKotlin.mLabelIdType) }
        view?.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_3)
        view?.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_3)!!.setAdapter(adapter)
        view?.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_3)!!
            .setOnItemClickListener { adapterView, view, i, l ->

                val item = adapterView.getItemAtPosition(i) as String
                // Same label-to-value lookup as the other rows, writing mIdTypeCode3. A label
                // missing from mLabelIdType leaves the previous code.
                for (j in UtilityKotlin.mLabelIdType.indices) {
                    if (UtilityKotlin.mLabelIdType[j] == item) {
                        mIdTypeCode3 = UtilityKotlin.mValueIdType[j]
                        break
                    }
                }

            }
    }

    /**
     * Matches by text for the same reason as the document fields: the click position belongs to
     * the filtered suggestions, not to countryList.
     */
    private fun setResCountryList1(countryList:ArrayList<String>) {
        val adapter = mContext?.let { ArrayAdapter(it, R.layout.list_item, countryList) }
        view?.findViewById<AutoCompleteTextView>(R.id.et_country_1)
        view?.findViewById<AutoCompleteTextView>(R.id.et_country_1)!!.setAdapter(adapter)
        view?.findViewById<AutoCompleteTextView>(R.id.et_country_1)!!
            .setOnItemClickListener { adapterView, view, i, l ->

                val item = adapterView.getItemAtPosition(i) as String
                // The first match wins, so an India entry from the response, which also appears
                // later in the list, resolves to j = 0 and stores mIndiaValue.
                for (j in countryList.indices) {
                    if (countryList[j] == item) {
                        // countryList starts with "India", so entry j pairs with mCountryCode[j - 1]
                        // (India with mIndiaValue). A null entry becomes the string "null".
                        mCountryCode1 = if (j == 0) "$mIndiaValue" else mCountryCode[j - 1].toString()
                        break
                    }
                }
            }
    }

    /**
     * Same lookup as setResCountryList1, storing row 2's code. Example: with India, A, B, clicking
     * B finds j = 2 and stores mCountryCode[1].
     */
    private fun setResCountryList2(countryList:ArrayList<String>) {
        val adapter = mContext?.let { ArrayAdapter(it, R.layout.list_item, countryList) }
        view?.findViewById<AutoCompleteTextView>(R.id.et_country_2)
        view?.findViewById<AutoCompleteTextView>(R.id.et_country_2)!!.setAdapter(adapter)
        view?.findViewById<AutoCompleteTextView>(R.id.et_country_2)!!
            .setOnItemClickListener { adapterView, view, i, l ->

                val item = adapterView.getItemAtPosition(i) as String
                for (j in countryList.indices) {
                    if (countryList[j] == item) {
                        mCountryCode2 = if (j == 0) "$mIndiaValue" else mCountryCode[j - 1].toString()
                        break
                    }
                }
            }
    }

    /**
     * Same lookup for row 3, storing mCountryCode3. The list is the one built by the most recent
     * successful country response.
     */
    private fun setResCountryList3(countryList:ArrayList<String>) {
        val adapter = mContext?.let { ArrayAdapter(it, R.layout.list_item, countryList) }
        view?.findViewById<AutoCompleteTextView>(R.id.et_country_3)
        view?.findViewById<AutoCompleteTextView>(R.id.et_country_3)!!.setAdapter(adapter)
        view?.findViewById<AutoCompleteTextView>(R.id.et_country_3)!!
            .setOnItemClickListener { adapterView, view, i, l ->

                val item = adapterView.getItemAtPosition(i) as String
                for (j in countryList.indices) {
                    if (countryList[j] == item) {
                        mCountryCode3 = if (j == 0) "$mIndiaValue" else mCountryCode[j - 1].toString()
                        break
                    }
                }
            }
    }

    /**
     * Onboarding step that collects FATCA details. These are place of birth and up to three
     * tax-residency rows, each holding a country, a TIN and an ID document type. It passes them to
     * OnBoardingActivity for submission.
     */
    // Checks the FATCA form fields in order and then submits the matching NSE or BSE request.
    private fun proceedWithOtherCounty() {
        fatcaJson = JSONObject()
        // The checks mirror proceedInvestorWithCountry: the first failure shows its label and
        // stops. When all pass, row 1 is complete and each optional row is complete or blank,
        // which leaves only the four submit shapes below.
        if (view?.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner)!!.text.toString() == "") {
            onPlaceOfBirthValidate()
        } else if (view?.findViewById<AutoCompleteTextView>(R.id.et_country_1)!!.text.toString() == "") {
            onCountry1Validate()
        } else if (view?.findViewById<CustomEditText>(R.id.et_tin_1)!!.text.toString() == "") {
            onTin1Validate()
        } else if (view?.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_1)!!.text.toString() == "") {
            onDoc1Validate()
        } else if (view?.findViewById<AutoCompleteTextView>(R.id.et_country_2)!!.text.toString().isNotEmpty()
            && view?.findViewById<CustomEditText>(R.id.et_tin_2)!!.text.toString() == ""
        ) {
            onTin2Validate()
        } else if (view?.findViewById<AutoCompleteTextView>(R.id.et_country_2)!!.text.toString().isNotEmpty()
            && view?.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_2)!!.text.toString() == ""
        ) {
            onDoc2Validate()
        } else if ((view?.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_2)!!.text.toString().isNotEmpty()
                    || view?.findViewById<CustomEditText>(R.id.et_tin_2)!!.text.toString().isNotEmpty())
            && view?.findViewById<AutoCompleteTextView>(R.id.et_country_2)!!.text.toString() == ""
        ) {
            onCountry2Validate()
        } else if (view?.findViewById<AutoCompleteTextView>(R.id.et_country_3)!!.text.toString().isNotEmpty()
            && view?.findViewById<CustomEditText>(R.id.et_tin_3)!!.text.toString() == ""
        ) {
            onTin3Validate()
        } else if (view?.findViewById<AutoCompleteTextView>(R.id.et_country_3)!!.text.toString().isNotEmpty()
            && view?.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_3)!!.text.toString() == ""
        ) {
            onDoc3Validate()
        } else if ((view?.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_3)!!.text.toString().isNotEmpty()
                    || view?.findViewById<CustomEditText>(R.id.et_tin_3)!!.text.toString().isNotEmpty())
            && view?.findViewById<AutoCompleteTextView>(R.id.et_country_3)!!.text.toString() == ""
        ) {
            onCountry3Validate()
        } else if (view?.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_1)!!.text.toString().isNotEmpty()
            && view?.findViewById<CustomEditText>(R.id.et_tin_1)!!.text.toString().isNotEmpty()
            && view?.findViewById<AutoCompleteTextView>(R.id.et_country_1)!!.text.toString().isNotEmpty()
            && view?.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_2)!!.text.toString().isEmpty()
            && view?.findViewById<CustomEditText>(R.id.et_tin_2)!!.text.toString().isEmpty()
            && view?.findViewById<AutoCompleteTextView>(R.id.et_country_2)!!.text.toString().isEmpty()
            && view?.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_3)!!.text.toString().isEmpty()
            && view?.findViewById<CustomEditText>(R.id.et_tin_3)!!.text.toString().isEmpty()
            && view?.findViewById<AutoCompleteTextView>(R.id.et_country_3)!!.text.toString().isEmpty()
        ) {
            val countryJson: JSONObject = JSONObject()
            // For "1" each row uses the keys countryTaxResidency, taxPayerIdentityno and idType,
            // and the call also sends dob and email from the result JSON. For "2" and "3" the keys
            // are countryCode, taxPayerIdNo and idDocType, and the call sends the wealth source
            // and occupation instead.
            if (mSession!!.exchangeNseBseMfu == "1") {
                countryJson.put("countryTaxResidency", mCountryCode1)
                countryJson.put("taxPayerIdentityno", view?.findViewById<CustomEditText>(R.id.et_tin_1)!!.text.toString())
                countryJson.put("idType", mIdTypeCode1)
                fatcaJson.put("country1", countryJson)
                mActivity?.let {
                    it.callSubmitNseApi(
                        mIInId,
                        addressTypeCode,
                        view?.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner)!!.text.toString(),
                        birthCountrySpinnerCode,
                        mSelectedInComeSlab,
                        mPep,
                        mInvestorName,
                        mJsonObject.optString("firstHolderPAN"),
                        mJsonObject.optString("dob"),
                        mJsonObject.optString("email"),
                        mTaxReg,
                        fatcaJson
                    )
                }
            } else if (mSession!!.exchangeNseBseMfu == "2") {
                // Only the single-row shape has a branch for "3". The multi-row shapes below
                // handle "1" and "2".
                countryJson.put("countryCode", mCountryCode1)
                countryJson.put("taxPayerIdNo", view?.findViewById<CustomEditText>(R.id.et_tin_1)!!.text.toString())
                countryJson.put("idDocType", mIdTypeCode1)
                fatcaJson.put("country1", countryJson)
                mActivity?.let {
                    it.callSubmitBseApi(
                        mIInId,
                        addressTypeCode,
                        view?.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner)!!.text.toString(),
                        birthCountrySpinnerCode,
                        mSelectedInComeSlab,
                        mPep,
                        mInvestorName,
                        mJsonObject.optString("firstHolderPAN"),
                        mWealthSelectedCode,
                        mTaxReg,
                        mOccupationSelectedCode,
                        fatcaJson
                    )
                }
            }else if (mSession!!.exchangeNseBseMfu == "3") {
                countryJson.put("countryCode", mCountryCode1)
                countryJson.put("taxPayerIdNo", view?.findViewById<CustomEditText>(R.id.et_tin_1)!!.text.toString())
                countryJson.put("idDocType", mIdTypeCode1)
                fatcaJson.put("country1", countryJson)
                mActivity?.let {
                    it.callSubmitBseApi(
                        mIInId,
                        addressTypeCode,
                        view?.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner)!!.text.toString(),
                        birthCountrySpinnerCode,
                        mSelectedInComeSlab,
                        mPep,
                        mInvestorName,
                        mJsonObject.optString("firstHolderPAN"),
                        mWealthSelectedCode,
                        mTaxReg,
                        mOccupationSelectedCode,
                        fatcaJson
                    )
                }
            }
        }else if (view?.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_1)!!.text.toString().isNotEmpty()
            && view?.findViewById<CustomEditText>(R.id.et_tin_1)!!.text.toString().isNotEmpty()
            && view?.findViewById<AutoCompleteTextView>(R.id.et_country_1)!!.text.toString().isNotEmpty()
            && view?.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_2)!!.text.toString().isNotEmpty()
            && view?.findViewById<CustomEditText>(R.id.et_tin_2)!!.text.toString().isNotEmpty()
            && view?.findViewById<AutoCompleteTextView>(R.id.et_country_2)!!.text.toString().isNotEmpty()
            && view?.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_3)!!.text.toString().isEmpty()
            && view?.findViewById<CustomEditText>(R.id.et_tin_3)!!.text.toString().isEmpty()
            && view?.findViewById<AutoCompleteTextView>(R.id.et_country_3)!!.text.toString().isEmpty()
        ) {
            val countryJson: JSONObject = JSONObject()
            if (mSession!!.exchangeNseBseMfu == "1") {
                countryJson.put("countryTaxResidency", mCountryCode1)
                countryJson.put("taxPayerIdentityno", view?.findViewById<CustomEditText>(R.id.et_tin_1)!!.text.toString())
                countryJson.put("idType", mIdTypeCode1)
                fatcaJson.put("country1", countryJson)
                val countryJson2 = JSONObject()
                countryJson2.put("countryTaxResidency", mCountryCode2)
                countryJson2.put("taxPayerIdentityno", view?.findViewById<CustomEditText>(R.id.et_tin_2)!!.text.toString())
                countryJson2.put("idType", mIdTypeCode2)
                fatcaJson.put("country2", countryJson2)

                mActivity?.let {
                    it.callSubmitNseApi(
                        mIInId,
                        addressTypeCode,
                        view?.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner)!!.text.toString(),
                        birthCountrySpinnerCode,
                        mSelectedInComeSlab,
                        mPep,
                        mInvestorName,
                        mJsonObject.optString("firstHolderPAN"),
                        mJsonObject.optString("dob"),
                        mJsonObject.optString("email"),
                        mTaxReg,
                        fatcaJson
                    )
                }
            } else if (mSession!!.exchangeNseBseMfu == "2") {
                countryJson.put("countryCode", mCountryCode1)
                countryJson.put("taxPayerIdNo", view?.findViewById<CustomEditText>(R.id.et_tin_1)!!.text.toString())
                countryJson.put("idDocType", mIdTypeCode1)
                fatcaJson.put("country1", countryJson)

                val countryJson2 = JSONObject()
                countryJson2.put("countryCode", mCountryCode2)
                countryJson2.put("taxPayerIdNo", view?.findViewById<CustomEditText>(R.id.et_tin_2)!!.text.toString())
                countryJson2.put("idDocType", mIdTypeCode2)
                fatcaJson.put("country2", countryJson2)

                mActivity?.let {
                    it.callSubmitBseApi(
                        mIInId,
                        addressTypeCode,
                        view?.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner)!!.text.toString(),
                        birthCountrySpinnerCode,
                        mSelectedInComeSlab,
                        mPep,
                        mInvestorName,
                        mJsonObject.optString("firstHolderPAN"),
                        mWealthSelectedCode,
                        mTaxReg,
                        mOccupationSelectedCode,
                        fatcaJson
                    )
                }
            }
        }else if (view?.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_1)!!.text.toString().isNotEmpty()
            && view?.findViewById<CustomEditText>(R.id.et_tin_1)!!.text.toString().isNotEmpty()
            && view?.findViewById<AutoCompleteTextView>(R.id.et_country_1)!!.text.toString().isNotEmpty()
            && view?.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_2)!!.text.toString().isEmpty()
            && view?.findViewById<CustomEditText>(R.id.et_tin_2)!!.text.toString().isEmpty()
            && view?.findViewById<AutoCompleteTextView>(R.id.et_country_2)!!.text.toString().isEmpty()
            && view?.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_3)!!.text.toString().isNotEmpty()
            && view?.findViewById<CustomEditText>(R.id.et_tin_3)!!.text.toString().isNotEmpty()
            && view?.findViewById<AutoCompleteTextView>(R.id.et_country_3)!!.text.toString().isNotEmpty()
        )
        {
            val countryJson: JSONObject = JSONObject()
            if (mSession!!.exchangeNseBseMfu == "1") {
                countryJson.put("countryTaxResidency", mCountryCode1)
                countryJson.put("taxPayerIdentityno", view?.findViewById<CustomEditText>(R.id.et_tin_1)!!.text.toString())
                countryJson.put("idType", mIdTypeCode1)
                fatcaJson.put("country1", countryJson)
                val countryJson2 = JSONObject()
                // Row 3 is sent under country2 when row 2 is blank, so the keys run country1,
                // country2 with no gap. Only the all-rows shape uses country3.
                countryJson2.put("countryTaxResidency", mCountryCode3)
                countryJson2.put("taxPayerIdentityno", view?.findViewById<CustomEditText>(R.id.et_tin_3)!!.text.toString())
                countryJson2.put("idType", mIdTypeCode3)
                fatcaJson.put("country2", countryJson2)
                mActivity?.let {
                    it.callSubmitNseApi(
                        mIInId,
                        addressTypeCode,
                        view?.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner)!!.text.toString(),
                        birthCountrySpinnerCode,
                        mSelectedInComeSlab,
                        mPep,
                        mInvestorName,
                        mJsonObject.optString("firstHolderPAN"),
                        mJsonObject.optString("dob"),
                        mJsonObject.optString("email"),
                        mTaxReg,
                        fatcaJson
                    )
                }
            } else if (mSession!!.exchangeNseBseMfu == "2") {
                countryJson.put("countryCode", mCountryCode1)
                countryJson.put("taxPayerIdNo", view?.findViewById<CustomEditText>(R.id.et_tin_1)!!.text.toString())
                countryJson.put("idDocType", mIdTypeCode1)
                fatcaJson.put("country1", countryJson)

                val countryJson2 = JSONObject()
                countryJson2.put("countryCode", mCountryCode3)
                countryJson2.put("taxPayerIdNo", view?.findViewById<CustomEditText>(R.id.et_tin_3)!!.text.toString())
                countryJson2.put("idDocType", mIdTypeCode3)
                fatcaJson.put("country2", countryJson2)

                mActivity?.let {
                    it.callSubmitBseApi(
                        mIInId,
                        addressTypeCode,
                        view?.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner)!!.text.toString(),
                        birthCountrySpinnerCode,
                        mSelectedInComeSlab,
                        mPep,
                        mInvestorName,
                        mJsonObject.optString("firstHolderPAN"),
                        mWealthSelectedCode,
                        mTaxReg,
                        mOccupationSelectedCode,
                        fatcaJson
                    )

                }
            }
        }
        else if (view?.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_1)!!.text.toString().isNotEmpty()
            && view?.findViewById<CustomEditText>(R.id.et_tin_1)!!.text.toString().isNotEmpty()
            && view?.findViewById<AutoCompleteTextView>(R.id.et_country_1)!!.text.toString().isNotEmpty()
            && view?.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_2)!!.text.toString().isNotEmpty()
            && view?.findViewById<CustomEditText>(R.id.et_tin_2)!!.text.toString().isNotEmpty()
            && view?.findViewById<AutoCompleteTextView>(R.id.et_country_2)!!.text.toString().isNotEmpty()
            && view?.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_3)!!.text.toString().isNotEmpty()
            && view?.findViewById<CustomEditText>(R.id.et_tin_3)!!.text.toString().isNotEmpty()
            && view?.findViewById<AutoCompleteTextView>(R.id.et_country_3)!!.text.toString().isNotEmpty()
        )
        {
            if (mSession!!.exchangeNseBseMfu == "1") {
                val countryJson: JSONObject = JSONObject()
                countryJson.put("countryTaxResidency", mCountryCode1)
                countryJson.put("taxPayerIdentityno", view?.findViewById<CustomEditText>(R.id.et_tin_1)!!.text.toString())
                countryJson.put("idType", mIdTypeCode1)
                fatcaJson.put("country1", countryJson)

                val countryJson2 = JSONObject()
                countryJson2.put("countryTaxResidency", mCountryCode2)
                countryJson2.put("taxPayerIdentityno", view?.findViewById<CustomEditText>(R.id.et_tin_2)!!.text.toString())
                countryJson2.put("idType", mIdTypeCode2)
                fatcaJson.put("country2", countryJson2)

                val countryJson3 = JSONObject()
                countryJson3.put("countryTaxResidency", mCountryCode3)
                countryJson3.put("taxPayerIdentityno", view?.findViewById<CustomEditText>(R.id.et_tin_3)!!.text.toString())
                countryJson3.put("idType", mIdTypeCode3)
                fatcaJson.put("country3", countryJson3)
                mActivity?.let {
                    it.callSubmitNseApi(
                        mIInId,
                        addressTypeCode,
                        view?.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner)!!.text.toString(),
                        birthCountrySpinnerCode,
                        mSelectedInComeSlab,
                        mPep,
                        mInvestorName,
                        mJsonObject.optString("firstHolderPAN"),
                        mJsonObject.optString("dob"),
                        mJsonObject.optString("email"),
                        mTaxReg,
                        fatcaJson
                    )
                }
            } else if (mSession!!.exchangeNseBseMfu == "2") {
                val countryJson: JSONObject = JSONObject()
                countryJson.put("countryCode", mCountryCode1)
                countryJson.put("taxPayerIdNo", view?.findViewById<CustomEditText>(R.id.et_tin_1)!!.text.toString())
                countryJson.put("idDocType", mIdTypeCode1)
                fatcaJson.put("country1", countryJson)

                val countryJson2 = JSONObject()
                countryJson2.put("countryCode", mCountryCode2)
                countryJson2.put("taxPayerIdNo", view?.findViewById<CustomEditText>(R.id.et_tin_2)!!.text.toString())
                countryJson2.put("idDocType", mIdTypeCode2)
                fatcaJson.put("country2", countryJson2)

                val countryJson3 = JSONObject()
                countryJson3.put("countryCode", mCountryCode3)
                countryJson3.put("taxPayerIdNo", view?.findViewById<CustomEditText>(R.id.et_tin_3)!!.text.toString())
                countryJson3.put("idDocType", mIdTypeCode3)
                fatcaJson.put("country3", countryJson3)

                mActivity?.let {
                    it.callSubmitBseApi(
                        mIInId,
                        addressTypeCode,
                        view?.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner)!!.text.toString(),
                        birthCountrySpinnerCode,
                        mSelectedInComeSlab,
                        mPep,
                        mInvestorName,
                        mJsonObject.optString("firstHolderPAN"),
                        mWealthSelectedCode,
                        mTaxReg,
                        mOccupationSelectedCode,
                        fatcaJson
                    )
                }
            }
        }
    }


    // FATCA onboarding step: validation and submission helpers for the
    // place-of-birth, country and TIN error fields.
    private fun proceedWithOutOtherCountry() {
        // Requires only a place of birth, and sends mEmptyFatca as the country payload. Only "1"
        // and "2" submit; for any other value a filled field just hides the error.
        val mPlaceOfBirth = view?.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner)?.text.toString()
        when {
            mPlaceOfBirth.isNotEmpty() -> {
                view?.findViewById<CustomTextViewRegular>(R.id.tv_err_pob)?.visibility = View.GONE
                // Both calls send the same birth country, income slab, PEP answer and tax flag as
                // the with-country path. Only the country payload and the absence of row
                // validation differ.
                if (mSession!!.exchangeNseBseMfu == "1") {
                    val activity: OnBoardingActivity? = mActivity
                    if (activity != null) {
                        activity.callSubmitNseApi(
                            mIInId, addressTypeCode, mPlaceOfBirth, birthCountrySpinnerCode,
                            mSelectedInComeSlab, mPep, mInvestorName, mJsonObject.optString("firstHolderPAN"),
                            mJsonObject.optString("dob"), mJsonObject.optString("email"), mTaxReg, mEmptyFatca
                        )
                    }
                } else if (mSession!!.exchangeNseBseMfu == "2") {
                    val activity: OnBoardingActivity? = mActivity
                    if (activity != null) {
                        activity.callSubmitBseApi(
                            mIInId, addressTypeCode, mPlaceOfBirth, birthCountrySpinnerCode,
                            mSelectedInComeSlab, mPep, mInvestorName, mJsonObject.optString("firstHolderPAN"),
                            mWealthSelectedCode, mTaxReg, mOccupationSelectedCode, mEmptyFatca
                        )
                    }
                }

            }
            else -> {
                view?.findViewById<CustomTextViewRegular>(R.id.tv_err_pob)?.apply {
                    visibility = View.VISIBLE
                    text = getString(R.string.error_place_of_birth)
                }
            }

        }

    }

    /**
     * Each validation helper shows one error label and hides all the others, so only the first
     * failing field is flagged. INVISIBLE keeps the hidden labels' space, so the form does not
     * shift as the error moves between fields.
     */
    private fun onPlaceOfBirthValidate() {
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_pob)?.apply {
            visibility = View.VISIBLE
            text = getString(R.string.error_place_of_birth)
        }
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_1)?.visibility = View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_2)?.visibility = View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_3)?.visibility = View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_1)?.visibility = View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_2)?.visibility = View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_3)?.visibility = View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_country_1)?.visibility = View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_country_2)?.visibility = View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_country_3)?.visibility = View.INVISIBLE
    }

    /**
     * Used when row 1's country is empty. A declared tax residency always needs that row complete.
     */
    private fun onCountry1Validate() {
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_pob)?.visibility = View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_country_1)?.apply {
            text = getString(R.string.personal_details_error_empty_country)
        }
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_1)?.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_2)?.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_3)?.visibility =
            View.INVISIBLE

        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_1)?.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_2)?.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_3)?.visibility =
            View.INVISIBLE

        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_country_1)?.visibility = View.VISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_country_2)?.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_country_3)?.visibility =
            View.INVISIBLE
    }

    /**
     * Used when row 2 has a TIN or document but no country. The other two row-2 errors are raised
     * only when the country is present.
     */
    private fun onCountry2Validate() {
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_pob)?.visibility = View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_country_2)?.apply {
            text = getString(R.string.personal_details_error_empty_country)
        }
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_1)?.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_2)?.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_3)?.visibility =
            View.INVISIBLE

        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_1)?.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_2)?.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_3)?.visibility =
            View.INVISIBLE

        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_country_1)?.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_country_2)?.visibility =
            View.VISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_country_3)?.visibility =
            View.INVISIBLE
    }

    /**
     * The row-3 counterpart: a TIN or document is present, but the country is empty.
     */
    private fun onCountry3Validate() {
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_pob)?.visibility = View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_country_3)?.apply {
            text = getString(R.string.personal_details_error_empty_country)
        }
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_1)?.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_2)?.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_3)?.visibility =
            View.INVISIBLE

        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_1)?.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_2)?.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_3)?.visibility =
            View.INVISIBLE

        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_country_1)?.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_country_2)?.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_country_3)?.visibility =
            View.VISIBLE
    }


    /**
     * Row 1's TIN is required whenever a tax residency is declared and its country is filled.
     */
    private fun onTin1Validate() {
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_pob)?.visibility = View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_1)?.apply {
            text = getString(R.string.personal_details_error_empty_tin)
        }
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_1)?.visibility = View.VISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_2)?.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_3)?.visibility =
            View.INVISIBLE

        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_1)?.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_2)?.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_3)?.visibility =
            View.INVISIBLE

        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_country_1)?.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_country_2)?.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_country_3)?.visibility =
            View.INVISIBLE
    }


    /**
     * Raised when row 2 has a country but no TIN. The check for a missing document comes after
     * this one.
     */
    private fun onTin2Validate() {
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_pob)?.visibility = View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_2)?.apply {
            text = getString(R.string.personal_details_error_empty_tin)
        }
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_1)?.visibility = View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_2)?.visibility = View.VISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_3)?.visibility =
            View.INVISIBLE

        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_1)?.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_2)?.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_3)?.visibility =
            View.INVISIBLE

        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_country_1)?.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_country_2)?.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_country_3)?.visibility =
            View.INVISIBLE
    }


    /**
     * Raised when row 3 has a country but no TIN.
     */
    private fun onTin3Validate() {
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_pob)?.visibility = View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_3)?.apply {
            text = getString(R.string.personal_details_error_empty_tin)
        }
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_1)?.visibility = View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_2)?.visibility = View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_3)?.visibility = View.VISIBLE

        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_1)?.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_2)?.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_3)?.visibility =
            View.INVISIBLE

        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_country_1)?.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_country_2)?.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_country_3)?.visibility =
            View.INVISIBLE
    }




    // Validation helpers that show the error label for one of the three FATCA documents
    // and hide the other error labels.
    private fun onDoc1Validate() {

        // These helpers look views up with requireView(), which throws when the fragment has no
        // view. The earlier helpers use view? and silently skip instead.
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_pob).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_doc_1).setText(getString(R.string.personal_details_error_empty_doc))
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_tin_1).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_tin_2).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_tin_3).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_doc_1).visibility = View.VISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_doc_2).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_doc_3).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_country_1).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_country_2).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_country_3).visibility = View.INVISIBLE
    }


    /**
     * Raised when row 2 has a country and a TIN but no document type.
     */
    private fun onDoc2Validate() {

        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_pob).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_doc_2).setText(getString(R.string.personal_details_error_empty_doc))
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_tin_1).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_tin_2).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_tin_3).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_doc_1).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_doc_2).visibility = View.VISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_doc_3).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_country_1).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_country_2).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_country_3).visibility = View.INVISIBLE
    }


    /**
     * Raised when row 3 has a country and a TIN but no document type.
     */
    private fun onDoc3Validate() {

        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_pob).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_doc_3).setText(getString(R.string.personal_details_error_empty_doc))
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_tin_1).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_tin_2).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_tin_3).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_doc_1).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_doc_2).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_doc_3).visibility = View.VISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_country_1).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_country_2).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_country_3).visibility = View.INVISIBLE
    }

}
