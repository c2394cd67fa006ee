/*
 * Runs the second onboarding screen, which collects address details and, in one mode, the details
 * of joint holders. getDataFromBundle reads the "result" JSON and the fragment arguments, picks a
 * layout by the session's getExchangeNseBseMfu() value ("1", "2" or "3") and prefills the fields.
 * The Next button then validates the input and passes the values to one of the hosting
 * OnBoardingActivity's callCreate…StepTwoApi methods. Volley lookups fill fields in the
 * background: PIN master, state master and the PAN KYC check. Their callbacks return early when
 * the view is gone, and they write shared fields such as mJh1Kyc, mStateName and
 * mSelectedHoldingCode, which the proceed methods read later. onAttach must find an
 * OnBoardingActivity before onViewCreated runs, because onViewCreated dereferences mSession with
 * !!.
 */
package lorvabex.common.onboarding

import android.app.DatePickerDialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

import lorvabex.activity.AppApplication
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.OnFragmentChangeListener
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.Utils
import lorvabex.utils.customView.CustomButton
import lorvabex.utils.customView.CustomEditText
import lorvabex.utils.customView.CustomTextInputEditText
import lorvabex.utils.customView.CustomTextViewRegular

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.Locale

import kotlin.text.Charsets

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import tvs.moneycount.R

/**
 * The host must be an OnBoardingActivity: onAttach sets mActivity, mContext, mSession and the
 * listener only in that case, and nearly every later path reads mSession with !!.
 */
class Step2PersonalInfoFragment : Fragment() {
    private var mActivity: OnBoardingActivity? = null
    /**
     * The occupation code sent in mode "2"; it stays "01" until the occupation spinner's listener
     * replaces it with an entry of occupationCode.
     */
    private var mOccupationSelectedCode: String = "01"
    private var mContext: Context? = null
    private var mSession: AppSession? = null
    /**
     * Holds the parsed "result" argument, set once in getDataFromBundle. The verify-PAN link
     * handlers read email, mobileNo and investorName from it long after that.
     */
    private lateinit var mJsonObject: JSONObject
    private var mDomainName: String = ""
    private var mBundle: Bundle? = null
    private var mStepNoToProceed = 0
    private var mAppId = ""
    private var mIInId = ""
    /**
     * Starts as the bundle's "mKycStatus" value and decides what the Prev button does.
     * callVerifyPanApi also overwrites it with each PAN check's status, so after a check Prev
     * follows the last response rather than the bundle.
     */
    private var mKycStatus = ""
    private var onFragmentChangeListener: OnFragmentChangeListener? = null
    private lateinit var occupationCode: Array<String>
    private lateinit var holding: Array<String>
    private lateinit var holdingCode: Array<String>
    private var stateCode = ""
    private var countryCode = ""
    /**
     * Holds the first holder's KYC flag as it is sent to callCreateCanStepTwoApi: the raw JH1KYC
     * text from the JSON, or "Y"/"N" after a PAN check. mJh1Kyc holds the "0"/"-1" form that is
     * used only for gating.
     */
    private var mJointH1Kyc = ""
    /**
     * Holds the second holder's KYC flag in the same sent form as mJointH1Kyc: the raw JH2KYC text
     * or "Y"/"N".
     */
    private var mJointH2Kyc = ""
    private var mRequestCount = 0
    /**
     * A single calendar is shared by both date pickers, so after a date is picked for one holder,
     * the other holder's picker opens on that same date.
     */
    val myCalendar: Calendar = Calendar.getInstance()
    /**
     * Holds one of "SI", "JO" or "AS", set from the JSON holdingCode or from the holding spinner.
     * Only "SI" skips the joint-holder checks in proceedWithMfuData.
     */
    private var mSelectedHoldingCode: String = ""
    /**
     * Holds the first holder's KYC status as "0", "-1", a server value or "". proceedWithMfuData
     * blocks Next while it is "" or "-1".
     */
    private var mJh1Kyc: String = ""
    private var mJh2Kyc: String = ""
    /**
     * Parallel to mStateNameArray and to the spinner's list: index i of each describes the same
     * state row of the state master response.
     */
    private lateinit var mStateCodeArray: Array<String?>
    private lateinit var mStateNameArray: Array<String?>
    private var mStateCode: String = ""
    /**
     * Stays empty until the state spinner reports a selection. In mode "2", proceed refuses to
     * continue while it is empty.
     */
    private var mStateName: String = ""

    /**
     * The position in this list is the index into occupationCode, so Utils.occupation_code must
     * have an entry for every index here, "Select" at 0 included.
     */
    private val items = listOf("Select", "Business", "Services", "Professional", "Agriculture", "Retired", "Housewife", "Student", "Others")

    /**
     * Stores the picked date in myCalendar and lets updateLabel write it into et_jh1_dob. That
     * write fires mDateTextWatcher, which then checks the date against today.
     */
    val date = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
        myCalendar.set(Calendar.YEAR, year)
        myCalendar.set(Calendar.MONTH, monthOfYear)
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        updateLabel()
    }

    /**
     * The same flow for the second holder: updateLabel2 writes et_jh2_dob, which fires
     * mDateTextWatcher2.
     */
    val date2 = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
        myCalendar.set(Calendar.YEAR, year)
        myCalendar.set(Calendar.MONTH, monthOfYear)
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        updateLabel2()
    }

    /**
     * Keeps the activity both as the concrete OnBoardingActivity, for its step-two calls, and as
     * the change listener. A host of any other type leaves all four fields null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnBoardingActivity) {
            mActivity = context
            mContext = context
            mSession = AppSession.getInstance(context)
            onFragmentChangeListener = context
        }
    }

    /**
     * Must run after the view exists, since every branch uses requireView(), and before
     * setListener. The prefilling setText calls below therefore happen while no text watcher is
     * attached yet, so a prefilled PIN or PAN does not start a lookup.
     */
    private fun getDataFromBundle() {
        mBundle = arguments
        // The "result" argument must hold the text of a JSON object; stepNo, ids, joint-holder
        // data and address fields are all read from it.
        mJsonObject = JSONObject(mBundle?.getString("result"))
        // Kotlin's toString on a null String? gives the text "null". A missing argument therefore
        // becomes "null", which is why the Prev handler tests mKycStatus against "null".
        mDomainName = mBundle?.getString("domain_name").toString()
        mStepNoToProceed = mJsonObject.optInt("stepNo")
        mAppId = mBundle?.getString("appid").toString()
        mKycStatus = mBundle?.getString("mKycStatus").toString()
        occupationCode = Utils.occupation_code
        holding = Utils.holding_name
        holdingCode = Utils.holding_code

        val adapter: ArrayAdapter<String>? = mContext?.let { ArrayAdapter<String>(it, R.layout.simple_spinner_item, items) }
        adapter?.setDropDownViewResource(android.R.layout.simple_spinner_item)
        requireView().findViewById<Spinner>(R.id.et_occupation_spinner).adapter = adapter

        val adapter1: ArrayAdapter<String>? = mContext?.let { ArrayAdapter<String>(it, R.layout.spinner_textview, holding) }
        adapter1?.setDropDownViewResource(R.layout.spinner_textview)
        requireView().findViewById<Spinner>(R.id.et_holding_spinner).adapter = adapter1

        // Both helpers assign the spinners' adapters again and attach the selection listeners that
        // turn the chosen text into mOccupationSelectedCode and mSelectedHoldingCode.
        setOccupationList()
        setHoldingList()

        // Mode "1" shows the free-text state and country fields and hides the occupation spinner,
        // the state spinner and the MFU view. The id always comes from the bundle's "iinid".
        if (mSession!!.getExchangeNseBseMfu() == "1") {
            requireView().findViewById<ConstraintLayout>(R.id.cl_mfu_view).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.cl_nse_bse_parent).visibility = View.VISIBLE
            requireView().findViewById<Group>(R.id.grp_occupation).visibility = View.GONE
            mIInId = mBundle?.getString("iinid").toString()
            requireView().findViewById<LinearLayout>(R.id.ll_nse_state_view).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_nse_country_view).visibility = View.VISIBLE
            requireView().findViewById<Group>(R.id.grp_bse_state).visibility = View.GONE
        } else if (mSession!!.getExchangeNseBseMfu() == "2") {
            requireView().findViewById<ConstraintLayout>(R.id.cl_mfu_view).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.cl_nse_bse_parent).visibility = View.VISIBLE
            requireView().findViewById<Group>(R.id.grp_occupation).visibility = View.VISIBLE

            requireView().findViewById<LinearLayout>(R.id.ll_nse_state_view).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_nse_country_view).visibility = View.GONE
            requireView().findViewById<Group>(R.id.grp_bse_state).visibility = View.VISIBLE

            // has() is true even when the value is JSON null, in which case optString returns the
            // text "null". Any uccid key therefore wins over the bundle id.
            mIInId = if (mJsonObject.has("uccid"))
                mJsonObject.optString("uccid")
            else
                mBundle?.getString("iinid").toString()

            // Each prefill below checks both emptiness and the literal "null", because optString
            // returns "" for a missing key and "null" for a JSON null value.
            if (!TextUtils.isEmpty(mJsonObject.optString("stateCode"))) {
                if (!mJsonObject.optString("stateCode").equals("null", true)) {
                    mStateCode = mJsonObject.optString("stateCode")
                }
            }
        } else if (mSession!!.getExchangeNseBseMfu() == "3") {
            requireView().findViewById<ConstraintLayout>(R.id.cl_mfu_view).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.cl_nse_bse_parent).visibility = View.GONE
            mIInId =
                if (mJsonObject.has("canid"))
                    mJsonObject.optString("canid")
                else
                    mBundle?.getString("iinid").toString()

            if (!TextUtils.isEmpty(mJsonObject.optString("holdingCode"))) {
                if (!mJsonObject.optString("holdingCode").equals("null", true)) {
                    mSelectedHoldingCode = mJsonObject.optString("holdingCode")
                    // These positions assume Utils.holding_name lists its entries in the order SI,
                    // JO, AS. Any other code leaves the spinner where it is.
                    when (mSelectedHoldingCode) {
                        "SI" -> requireView().findViewById<Spinner>(R.id.et_holding_spinner).setSelection(0)
                        "JO" -> requireView().findViewById<Spinner>(R.id.et_holding_spinner).setSelection(1)
                        "AS" -> requireView().findViewById<Spinner>(R.id.et_holding_spinner).setSelection(2)
                    }
                }
            }

            if (!TextUtils.isEmpty(mJsonObject.optString("JH1Name"))) {
                if (!mJsonObject.optString("JH1Name").equals("null", true)) {
                    requireView().findViewById<CustomEditText>(R.id.et_jh1_name).setText(mJsonObject.optString("JH1Name"))
                }
            }

            if (!TextUtils.isEmpty(mJsonObject.optString("JH1PANNo"))) {
                if (!mJsonObject.optString("JH1PANNo").equals("null", true)) {
                    requireView().findViewById<CustomTextInputEditText>(R.id.et_pan).setText(mJsonObject.optString("JH1PANNo"))
                }
            }

            if (!TextUtils.isEmpty(mJsonObject.optString("JH2Name"))) {
                if (!mJsonObject.optString("JH2Name").equals("null", true)) {
                    requireView().findViewById<CustomEditText>(R.id.et_jh2_name).setText(mJsonObject.optString("JH2Name"))
                }
            }

            // A JSON value of "y", in any case, counts as verified ("0") and anything else as
            // "-1". A holder prefilled as verified therefore passes the KYC gate without a new PAN
            // check, while the raw text is kept for sending.
            if (!TextUtils.isEmpty(mJsonObject.optString("JH1KYC"))) {
                if (!mJsonObject.optString("JH1KYC").equals("null", true)) {
                    mJointH1Kyc = mJsonObject.optString("JH1KYC")
                    if (mJsonObject.optString("JH1KYC").equals("y", true))
                        mJh1Kyc = "0"
                    else
                        mJh1Kyc = "-1"
                }
            }

            if (!TextUtils.isEmpty(mJsonObject.optString("JH2KYC"))) {
                if (!mJsonObject.optString("JH2KYC").equals("null", true)) {
                    mJointH2Kyc = mJsonObject.optString("JH2KYC")
                    if (mJsonObject.optString("JH2KYC").equals("y", true))
                        mJh2Kyc = "0"
                    else
                        mJh2Kyc = "-1"
                }
            }

            if (!TextUtils.isEmpty(mJsonObject.optString("JH2PANNo"))) {
                if (!mJsonObject.optString("JH2PANNo").equals("null", true)) {
                    requireView().findViewById<CustomTextInputEditText>(R.id.et_pan_2).setText(mJsonObject.optString("JH2PANNo"))
                }
            }
        }

        // Fills the address fields from the same JSON. Because setListener has not yet attached
        // mPinTextWatcher, a prefilled six-digit pincode does not call the PIN master API.
        initiateUiDataViaBundle(mJsonObject)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflates the screen without attaching it. The container adds it, and requireView() works
        // only after this returns.
        return inflater.inflate(R.layout.fragment_personal_info, container, false)
    }

    /**
     * The order matters: fields and layout come first, then the listeners, then the state list.
     * Only after that does the session's stepNo choose between an editable form and a read-only
     * form with an edit icon.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getDataFromBundle()
        setListener()
        if (mSession!!.getExchangeNseBseMfu() == "2") {
            // Only mode "2" shows the state spinner, so only that mode loads the state master
            // list.
            callStateMasterApi()
        }
        // stepNo 1 means the form is editable. Any other value, or a missing session, disables the
        // address fields and shows the pencil icon that re-enables them.
        val showEdit = mSession != null && mSession!!.stepNo == 1
        if (!showEdit) {
            disableUi()
            requireView().findViewById<ImageView>(R.id.iv_personal_form_edit).visibility = View.VISIBLE
        } else {
            enableUi()
            requireView().findViewById<ImageView>(R.id.iv_personal_form_edit).visibility = View.GONE
        }
    }

    /**
     * Maps the selected label to a holding code and toggles the joint-holder groups. A label other
     * than Single, Joint or Survivor changes neither the code nor the views.
     */
    private fun setHoldingList() {
        val adapter: ArrayAdapter<String>? = mContext?.let { ArrayAdapter<String>(it, R.layout.spinner_textview, holding) }
        adapter?.setDropDownViewResource(R.layout.spinner_textview)
        requireView().findViewById<Spinner>(R.id.et_holding_spinner).adapter = adapter
        requireView().findViewById<Spinner>(R.id.et_holding_spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                val holding = requireView().findViewById<Spinner>(R.id.et_holding_spinner).selectedItem.toString()
                (parent?.getChildAt(0) as TextView).setBackgroundResource(R.drawable.spinner_selected_item)
                when {
                    holding.equals("Single", ignoreCase = true) -> {
                        mSelectedHoldingCode = "SI"
                        mfuSingleView()
                    }
                    holding.equals("Joint", ignoreCase = true) -> {
                        mSelectedHoldingCode = "JO"
                        mfuJointView()
                    }
                    holding.equals("Survivor", ignoreCase = true) -> {
                        mSelectedHoldingCode = "AS"
                        // "Survivor" shows the same two joint-holder groups as "Joint"; only the
                        // stored code differs.
                        mfuJointView()
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    /**
     * Hides the date, name and PAN inputs of both joint holders; their contents and any KYC flags
     * stay as they were.
     */
    private fun mfuSingleView() {
        requireView().findViewById<Group>(R.id.grp_dob_jh1).visibility = View.GONE
        requireView().findViewById<Group>(R.id.grp_jh1_name).visibility = View.GONE
        requireView().findViewById<CoordinatorLayout>(R.id.cod_pan_jh1_container).visibility = View.GONE
        requireView().findViewById<Group>(R.id.grp_dob_jh2).visibility = View.GONE
        requireView().findViewById<Group>(R.id.grp_name_jh2).visibility = View.GONE
        requireView().findViewById<CoordinatorLayout>(R.id.cod_pan_jh2_container).visibility = View.GONE
    }

    /**
     * Shows the date, name and PAN inputs of both joint holders, the second holder included, for
     * both "JO" and "AS".
     */
    private fun mfuJointView() {
        requireView().findViewById<Group>(R.id.grp_dob_jh1).visibility = View.VISIBLE
        requireView().findViewById<Group>(R.id.grp_jh1_name).visibility = View.VISIBLE
        requireView().findViewById<CoordinatorLayout>(R.id.cod_pan_jh1_container).visibility = View.VISIBLE
        requireView().findViewById<Group>(R.id.grp_dob_jh2).visibility = View.VISIBLE
        requireView().findViewById<Group>(R.id.grp_name_jh2).visibility = View.VISIBLE
        requireView().findViewById<CoordinatorLayout>(R.id.cod_pan_jh2_container).visibility = View.VISIBLE
    }

    private fun setListener() {
        // Both branches of stepNo take the same route: modes "1" and "2" go to proceed(), and
        // every other mode goes to proceedWithMfuData().
        requireView().findViewById<CustomButton>(R.id.btn_next_personal).setOnClickListener {
            val step = mSession != null && mSession!!.stepNo == 1
            if (!step)
                if (mSession!!.getExchangeNseBseMfu() == "1" || mSession!!.getExchangeNseBseMfu() == "2")
                    proceed()
                else
                    proceedWithMfuData()
            else {
                if (mSession!!.getExchangeNseBseMfu() == "1" || mSession!!.getExchangeNseBseMfu() == "2")
                    proceed()
                else
                    proceedWithMfuData()

            }
        }
        requireView().findViewById<CustomButton>(R.id.btn_prev_personal).setOnClickListener {
            // A status of "0", empty or the text "null" (from a missing argument) finishes the
            // activity. Any other value returns to fragment 0 with the same bundle.
            if (mKycStatus.equals("0", true) || mKycStatus == "" || mKycStatus.equals("null", true))
                mActivity?.finish()
            else
                mActivity?.replaceFragments(0, mBundle)
        }
        // Attached only here, after the prefill, so the PIN lookup starts only from the user's own
        // edits.
        requireView().findViewById<CustomEditText>(R.id.et_pin).addTextChangedListener(mPinTextWatcher)

        // Writing stepNo = 1 to the session keeps the form editable the next time onViewCreated
        // runs.
        requireView().findViewById<ImageView>(R.id.iv_personal_form_edit).setOnClickListener {
            enableUi()
            mSession?.stepNo = 1
        }

        requireView().findViewById<EditText>(R.id.et_jh1_dob).addTextChangedListener(mDateTextWatcher)

        // Opens the picker on myCalendar's date, which is today at first and otherwise the last
        // date picked for either holder.
        requireView().findViewById<EditText>(R.id.et_jh1_dob).setOnClickListener {
            if (mActivity != null)
                DatePickerDialog(mActivity as Context, date, myCalendar.get(Calendar.YEAR), myCalendar
                        .get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show()
        }

        requireView().findViewById<EditText>(R.id.et_jh2_dob).addTextChangedListener(mDateTextWatcher2)

        requireView().findViewById<EditText>(R.id.et_jh2_dob).setOnClickListener {
            if (mActivity != null)
                DatePickerDialog(mActivity as Context, date2, myCalendar.get(Calendar.YEAR), myCalendar
                        .get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show()
        }

        requireView().findViewById<CustomTextInputEditText>(R.id.et_pan).addTextChangedListener(mPanTextJh1Watcher)
        requireView().findViewById<CustomTextInputEditText>(R.id.et_pan_2).addTextChangedListener(mPanTextJh2Watcher)
    }

    /**
     * Validates the first holder's date as it is typed or set. Any edit clears all three
     * first-holder errors, the PAN KYC label included.
     */
    private val mDateTextWatcher: TextWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            clearErrorJh1Message()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun afterTextChanged(editable: Editable) {
            val mFirstName: String = requireView().findViewById<EditText>(R.id.et_jh1_dob).text.toString()
            // Only a trimmed text of exactly 10 characters is compared with today. For example,
            // "2001-05-14" reaches compareDates, while "2001-5-14" (9 characters) shows the
            // invalid-date error.
            if (mFirstName.trim().length == 10) {
                val isEqual = requireView().findViewById<EditText>(R.id.et_jh1_dob).text.toString().equals("yyyy-MM-dd", true)
                if (!isEqual) {
                    // Today is formatted to the same pattern and parsed back in compareDates, so
                    // both dates fall at midnight and a pick of today compares as equal.
                    val strDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
                    compareDates(requireView().findViewById<EditText>(R.id.et_jh1_dob).text.toString().trim(), strDate)
                } else {
                    requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_jh1_dob).text = getString(R.string.ivalid_dob)
                    requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_jh1_dob).visibility = View.VISIBLE
                }
            } else {
                requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_jh1_dob).text = getString(R.string.ivalid_dob)
                requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_jh1_dob).visibility = View.VISIBLE
            }
        }
    }

    /**
     * The same check for the second holder, except that the text compared against as a placeholder
     * is "DD-MM-YYYY".
     */
    private val mDateTextWatcher2: TextWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            clearErrorJh2Message()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun afterTextChanged(editable: Editable) {
            val mFirstName: String = requireView().findViewById<EditText>(R.id.et_jh2_dob).text.toString()
            if (mFirstName.trim().length == 10) {
                val isEqual = requireView().findViewById<EditText>(R.id.et_jh2_dob).text.toString().equals("DD-MM-YYYY", true)
                if (!isEqual) {
                    val strDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
                    compareDates2(requireView().findViewById<EditText>(R.id.et_jh2_dob).text.toString().trim(), strDate)
                } else {
                    requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_jh2_dob).text = getString(R.string.ivalid_dob)
                    requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_jh2_dob).visibility = View.VISIBLE
                }
            } else {
                requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_jh2_dob).text = getString(R.string.ivalid_dob)
                requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_jh2_dob).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Starts a KYC lookup once the text reaches 10 or more characters. Each further edit at that
     * length sends another request for the whole current text.
     */
    private val mPanTextJh1Watcher: TextWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            clearErrorJh1Message()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun afterTextChanged(editable: Editable) {
            // The lookup disables this field while its progress bar is shown, which limits further
            // edits until a response or error arrives.
            if (requireView().findViewById<CustomTextInputEditText>(R.id.et_pan).text.toString().length > 9) {
                //call verify PAN api
                callVerifyPanApi(editable.toString(), "jh1")
            }
        }
    }


    private val mPanTextJh2Watcher: TextWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            clearErrorJh2Message()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun afterTextChanged(editable: Editable) {
            if (requireView().findViewById<CustomTextInputEditText>(R.id.et_pan_2).text.toString().length > 9) {
                //call verify PAN api
                callVerifyPanApi(editable.toString(), "jh2")
            }
        }
    }

    /**
     * Used by both first-holder watchers, so editing the date also clears the PAN label, "KYC
     * Verified" included, until the next PAN check sets it again.
     */
    private fun clearErrorJh1Message() {
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_jh1_dob).text = ""
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_jh1_dob).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pan_jh1).text = ""
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pan_jh1).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_jh1).text = ""
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_jh1).visibility = View.INVISIBLE
    }

    private fun clearErrorJh2Message() {
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_jh2_dob).text = ""
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_jh2_dob).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pan_2).text = ""
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pan_2).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_jh2).text = ""
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_jh2).visibility = View.INVISIBLE
    }

    /**
     * Formats with Locale.US so the digits written into the field always match the "yyyy-MM-dd"
     * pattern that compareDates parses.
     */
    private fun updateLabel() {

        val myFormat = "yyyy-MM-dd"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        requireView().findViewById<EditText>(R.id.et_jh1_dob).setText(sdf.format(myCalendar.time))
    }

    private fun updateLabel2() {
        val myFormat = "yyyy-MM-dd"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        requireView().findViewById<EditText>(R.id.et_jh2_dob).setText(sdf.format(myCalendar.time))
    }

    /**
     * Checks the second holder's date against today: a date after today or equal to it shows the
     * invalid-date error, and an earlier date clears it.
     */
    private fun compareDates2(mStartDate: String, mEndDate: String) {
        //input date is start date
        //current date is end date

        val dateFormat = SimpleDateFormat("yyyy-MM-dd")

        val startDate = dateFormat.parse(mStartDate)
        val endDate = dateFormat.parse(mEndDate)

        val res = startDate.compareTo(endDate)

        if (res > 0) {
            //startDate is greater than endDate
            requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_jh2_dob).text = getString(R.string.ivalid_dob)
            requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_jh2_dob).visibility = View.VISIBLE
        } else if (startDate.compareTo(endDate) < 0) {
            //Date is smaller than current date
            requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_jh2_dob).text = ""
            requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_jh2_dob).visibility = View.INVISIBLE
        } else if (startDate.compareTo(endDate) == 0) {
            //Same date
            requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_jh2_dob).text = getString(R.string.ivalid_dob)
            requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_jh2_dob).visibility = View.VISIBLE
        }
    }

    /**
     * Next handler for mode "3". A single holding skips every joint-holder check. Otherwise the
     * first holder must pass validation, and the KYC gate then covers both holders or only the
     * first, depending on whether the second holder's data is valid.
     */
    private fun proceedWithMfuData() {
        if (mSelectedHoldingCode == "SI") {
            if (mActivity != null) {
                // For "SI", the call gets empty strings for the PAN and date arguments and passes
                // mJh1Kyc and mJh2Kyc in the KYC positions.
                mActivity?.callCreateCanStepTwoApi(2, mIInId, "", mSelectedHoldingCode, mJh1Kyc, "", "", "", mJh2Kyc, requireView().findViewById<CustomEditText>(R.id.et_jh1_name).text.toString(), requireView().findViewById<CustomTextInputEditText>(R.id.et_pan_2).text.toString())
            }
        } else {
            if (isValidMfuJh1Data()) {
                // When the second holder's name, PAN and date also validate, the KYC status of
                // both holders must be known and not "-1" before the request is sent.
                if (isValidMfuJh1Data() && isValidJh2Data()) {
                    requireView().findViewById<CustomTextViewRegular>(R.id.tv_verify_pan_2).visibility = View.GONE
                    // The check only rejects "" and "-1", so "0" and any other status the server
                    // returned let the request go ahead.
                    if (mJh1Kyc == "" || mJh1Kyc == "-1" || mJh2Kyc == "" || mJh2Kyc == "-1") {
                        if (mActivity != null) {
                            UtilityKotlin.onSnackFailureWithoutAction(requireView().findViewById(R.id.ll_step_2), "Please Verify PAN", mActivity as Context)
                        }
                        requireView().findViewById<CustomTextViewRegular>(R.id.tv_verify_pan_2).visibility = View.VISIBLE
                        // The listener is set again on each rejected Next. A tap opens the
                        // activity's KYC dialog with the stored contact details and the original
                        // bundle, and does nothing when either the bundle or the activity is
                        // missing.
                        requireView().findViewById<CustomTextViewRegular>(R.id.tv_verify_pan_2).setOnClickListener { view ->
                            if (mBundle != null) {
                                if (mActivity != null) {
                                    (mActivity as OnBoardingActivity).callKYCDialog(mJsonObject.optString("email"),
                                            mJsonObject.optString("mobileNo"),
                                            mBundle?.getString("appid").toString(),
                                            mJsonObject.optString("investorName"),
                                            mBundle?.getString("mRedirectUrl").toString(),
                                            mBundle?.getString("result").toString(),
                                            mBundle)
                                }
                            }
                        }
                    } else {
                        if (mActivity != null)
                            // Sends the trimmed first-holder PAN together with the "Y"/"N" or raw
                            // JSON flags, not the "0"/"-1" gating values.
                            mActivity?.callCreateCanStepTwoApi(2, mIInId, requireView().findViewById<CustomTextInputEditText>(R.id.et_pan).text.toString().trim(), mSelectedHoldingCode, mJointH1Kyc, requireView().findViewById<EditText>(R.id.et_jh1_dob).text.toString(), requireView().findViewById<CustomEditText>(R.id.et_jh2_name).text.toString(), requireView().findViewById<EditText>(R.id.et_jh2_dob).text.toString(), mJointH2Kyc, requireView().findViewById<CustomEditText>(R.id.et_jh1_name).text.toString(), requireView().findViewById<CustomTextInputEditText>(R.id.et_pan_2).text.toString())
                    }
                } else {
                    // Reached when the second holder's data is incomplete. The errors that
                    // isValidJh2Data just showed are hidden again, and only the first holder's KYC
                    // gates the request.
                    requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_jh2).visibility = View.GONE
                    requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_jh2_dob).visibility = View.GONE
                    if (mJh1Kyc == "" || mJh1Kyc == "-1") {
                        if (mActivity != null) {
                            UtilityKotlin.onSnackFailureWithoutAction(requireView().findViewById(R.id.ll_step_2), "Please Verify PAN", mActivity as Context)
                        }
                        requireView().findViewById<CustomTextViewRegular>(R.id.tv_verify_pan).visibility = View.VISIBLE
                        requireView().findViewById<CustomTextViewRegular>(R.id.tv_verify_pan).setOnClickListener { view ->
                            if (mBundle != null) {
                                if (mActivity != null) {
                                    (mActivity as OnBoardingActivity).callKYCDialog(mJsonObject.optString("email"),
                                            mJsonObject.optString("mobileNo"),
                                            mBundle?.getString("appid").toString(),
                                            mJsonObject.optString("investorName"),
                                            mBundle?.getString("mRedirectUrl").toString(),
                                            mBundle?.getString("result").toString(),
                                            mBundle
                                    )
                                }
                            }
                        }
                    } else {
                        requireView().findViewById<CustomTextViewRegular>(R.id.tv_verify_pan).visibility = View.GONE
                        if (mActivity != null)
                            mActivity?.callCreateCanStepTwoApi(2, mIInId, requireView().findViewById<CustomTextInputEditText>(R.id.et_pan).text.toString().trim(), mSelectedHoldingCode, mJointH1Kyc, requireView().findViewById<EditText>(R.id.et_jh1_dob).text.toString(), requireView().findViewById<CustomEditText>(R.id.et_jh2_name).text.toString(), requireView().findViewById<EditText>(R.id.et_jh2_dob).text.toString(), mJointH2Kyc, requireView().findViewById<CustomEditText>(R.id.et_jh1_name).text.toString(), requireView().findViewById<CustomTextInputEditText>(R.id.et_pan_2).text.toString())
                    }
                }
            }
        }
    }

    /**
     * Checks one PAN. It shows that holder's progress bar and posts {"panNo": [pan]} to the KYC
     * endpoint. The response sets that holder's name, KYC label and both of its KYC fields.
     */
    private fun callVerifyPanApi(mPan: String, mKycView: String) {
        if (mKycView == "jh1") {
            requireView().findViewById<ProgressBar>(R.id.pb_pan_jh1).visibility = View.VISIBLE
            // isShown is true only when the bar and all of its ancestors are visible, so the field
            // is disabled only while the progress bar can actually be seen.
            requireView().findViewById<CustomTextInputEditText>(R.id.et_pan).isEnabled = !requireView().findViewById<ProgressBar>(R.id.pb_pan_jh1).isShown
        } else {
            requireView().findViewById<ProgressBar>(R.id.pb_pan_jh2).visibility = View.VISIBLE
            requireView().findViewById<CustomTextInputEditText>(R.id.et_pan_2).isEnabled = !requireView().findViewById<ProgressBar>(R.id.pb_pan_jh2).isShown
        }
        val mUrl: String = "https://" + mDomainName + mSession!!.hostingPath + Config.POST_CHECK_PAN_KYC_API
        // The single PAN goes through a set and Utils.convert into an array, and each element is
        // then copied into the JSON array sent as "panNo".
        val mPanNo: Array<String?> = Utils.convert(HashSet(mutableListOf(mPan)))
        val mPanArray = JSONArray()
        for (i in mPanNo.indices) {
            mPanArray.put(mPanNo[i])
        }

        val mParams = JSONObject()
        mParams.putOpt("panNo", mPanArray)

        // Unlike the PIN and state requests, this request sets no cookie or Referer header of its
        // own.
        val jsonRequest = JsonObjectRequest(Request.Method.POST, mUrl, mParams, Response.Listener { response ->
            // The screen may be gone (left before the answer came): nothing to show it on
            if (view == null) return@Listener
            // The progress bar is hidden and the field re-enabled before the body is parsed, so
            // the exception handler below does not need to restore them.
            if (mKycView == "jh1") {
                requireView().findViewById<ProgressBar>(R.id.pb_pan_jh1).visibility = View.GONE
                requireView().findViewById<CustomTextInputEditText>(R.id.et_pan).isEnabled = true
            } else {
                requireView().findViewById<ProgressBar>(R.id.pb_pan_jh2).visibility = View.GONE
                requireView().findViewById<CustomTextInputEditText>(R.id.et_pan_2).isEnabled = true
            }
            try {
                if (response.optInt("status") == 0) {
                    val mResult = response.optJSONObject("result")
                    var mData = JSONArray()
                    if (mResult != null) {
                        mData = mResult.optJSONArray("data") ?: JSONArray()
                    }
                    // If data is empty or missing, this holder's status is unknown (""), not the
                    // bundle's or an earlier check's, and that is what mJh1Kyc or mJh2Kyc get below.
                    mKycStatus = ""
                    if (mData.length() > 0) {
                        // Only the first entry of data is read. An entry that is not a JSONObject
                        // throws here, and the catch below only prints it.
                        val mObject = mData[0] as JSONObject
                        mKycStatus = mObject.optString("Kyc_Status")
                        if (mObject.has("AppName")) {
                            if (!TextUtils.isEmpty(mObject.optString("AppName"))) {
                                if (!mObject.optString("AppName").equals("null", true)) {
                                    if (mKycView == "jh1")
                                        requireView().findViewById<CustomEditText>(R.id.et_jh1_name).setText(mObject.optString("AppName"))
                                    else
                                        requireView().findViewById<CustomEditText>(R.id.et_jh2_name).setText(mObject.optString("AppName"))
                                }
                            }
                        }
                    }
                    // mJh1Kyc takes the status even when it is neither "0" nor "-1". In that case
                    // the label and mJointH1Kyc stay unchanged, and the label is still blank from
                    // the watcher's clear.
                    if (mKycView == "jh1") {
                        mJh1Kyc = mKycStatus
                        when {
                            mKycStatus == "0" -> {
                                requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pan_jh1).text = "KYC Verified"
                                if (mActivity != null) {
                                    val colorGreen = ContextCompat.getColor(mActivity as Context, R.color.colorVerifiedGreen)
                                    requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pan_jh1).setTextColor(colorGreen)
                                }
                                requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pan_jh1).visibility = View.VISIBLE
                                // A verified holder's name, which AppName may just have filled in,
                                // is locked. A "-1" result unlocks it again for manual entry.
                                requireView().findViewById<CustomEditText>(R.id.et_jh1_name).isEnabled = false
                                mJointH1Kyc = "Y"
                            }
                            mKycStatus == "-1" -> {
                                requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pan_jh1).text = "KYC Not Verified"
                                requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pan_jh1).setTextColor(Color.RED)
                                requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pan_jh1).visibility = View.VISIBLE
                                requireView().findViewById<CustomEditText>(R.id.et_jh1_name).isEnabled = true
                                mJointH1Kyc = "N"

                            }
                        }
                    } else {
                        mJh2Kyc = mKycStatus
                        when {
                            mKycStatus == "0" -> {
                                requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pan_2).text = "KYC Verified"
                                if (mActivity != null) {
                                    val colorGreen = ContextCompat.getColor(mActivity as Context, R.color.colorVerifiedGreen)
                                    requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pan_2).setTextColor(colorGreen)
                                }
                                requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pan_2).visibility = View.VISIBLE
                                requireView().findViewById<CustomEditText>(R.id.et_jh2_name).isEnabled = false
                                mJointH2Kyc = "Y"
                            }
                            mKycStatus == "-1" -> {
                                requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pan_2).text = "KYC Not Verified"
                                requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pan_2).setTextColor(Color.RED)
                                requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pan_2).visibility = View.VISIBLE
                                requireView().findViewById<CustomEditText>(R.id.et_jh2_name).isEnabled = true
                                mJointH2Kyc = "N"
                            }
                        }
                    }
                } else {
                    // A non-zero status restores the field and shows the server message; the KYC
                    // fields keep their earlier values.
                    if (mKycView == "jh1") {
                        requireView().findViewById<ProgressBar>(R.id.pb_pan_jh1).visibility = View.GONE
                        requireView().findViewById<CustomTextInputEditText>(R.id.et_pan).isEnabled = true
                    } else {
                        requireView().findViewById<ProgressBar>(R.id.pb_pan_jh2).visibility = View.GONE
                        requireView().findViewById<CustomTextInputEditText>(R.id.et_pan_2).isEnabled = true
                    }
                    Toast.makeText(mActivity, response.optString("message"), Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, Response.ErrorListener { error: VolleyError ->
            if (view == null) return@ErrorListener
            if (mKycView == "jh1") {
                requireView().findViewById<ProgressBar>(R.id.pb_pan_jh1).visibility = View.GONE
                requireView().findViewById<CustomTextInputEditText>(R.id.et_pan).isEnabled = true
            } else {
                requireView().findViewById<ProgressBar>(R.id.pb_pan_jh2).visibility = View.GONE
                requireView().findViewById<CustomTextInputEditText>(R.id.et_pan_2).isEnabled = true
            }
            // Without a response body, only a NoConnectionError is reported. Other failures, such
            // as a timeout, just restore the field silently.
            if (error.networkResponse == null || error.networkResponse.data == null) {
                if (error is NoConnectionError)
                    Toast.makeText(mActivity, resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
            } else {
                val res = error.networkResponse.data
                val errorString = String(res, Charsets.UTF_8)
                val mError = VolleyError(errorString)
                try {
                    if (mError.message != null)
                        // Shows the "error" member of a JSON error body. A body that is not JSON
                        // throws JSONException, which is caught, so nothing is shown.
                        Toast.makeText(mActivity, JSONObject(errorString).optString("error"), Toast.LENGTH_LONG).show()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
        // Each attempt may wait 50000 ms. retry() rethrows at once, so Volley hands the first
        // failure straight to the error listener without trying again.
        jsonRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                throw error
            }
        }
        // Volley.newRequestQueue creates and starts a new queue on every call.
        Volley.newRequestQueue(mActivity).add(jsonRequest)
    }

    /**
     * Checks name, PAN and date in that order and stops at the first failure, so at most one
     * first-holder error is raised per call.
     */
    private fun isValidMfuJh1Data(): Boolean {
        if (!isValidJh1Name())
            return false

        if (!isValidJh1Pan())
            return false

        if (!isValidJh1DOB())
            return false

        return true
    }

    /**
     * Checks the second holder's name, PAN and date in the same order, stopping at the first
     * failure.
     */
    private fun isValidJh2Data(): Boolean {
        if (!isValidJh2Name())
            return false

        if (!isValidJh2Pan())
            return false

        if (!isValidJh2DOB())
            return false

        return true
    }

    /**
     * Checks the first holder's date against today: after today or equal to it shows the
     * invalid-date error, and before today clears it. Example: "2001-05-14" against today gives
     * res < 0, so the error is hidden.
     */
    private fun compareDates(mStartDate: String, mEndDate: String) {
        //input date is start date
        //current date is end date

        val dateFormat = SimpleDateFormat("yyyy-MM-dd")

        val startDate = mStartDate.let { dateFormat.parse(it) }
        val endDate = dateFormat.parse(mEndDate)

        startDate?.let {
            val res = startDate.compareTo(endDate)

            if (res > 0) {
                //startDate is greater than endDate
                requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_jh1_dob).text = getString(R.string.ivalid_dob)
                requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_jh1_dob).visibility = View.VISIBLE
            } else if (startDate.compareTo(endDate) < 0) {
                //Date is smaller than current date
                requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_jh1_dob).text = ""
                requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_jh1_dob).visibility = View.INVISIBLE
            } else if (startDate.compareTo(endDate) == 0) {
                //Same date
                requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_jh1_dob).text = getString(R.string.ivalid_dob)
                requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_jh1_dob).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Rejects only an empty text or the placeholder "DD-MM-YYYY". The date's range is checked
     * separately by mDateTextWatcher as the text changes.
     */
    private fun isValidJh1DOB(): Boolean {
        if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_jh1_dob).text.toString())) {
            requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_jh1_dob).text = resources.getString(R.string.personal_form_error_invalid_date)
            requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_jh1_dob).visibility = View.VISIBLE
            return false
        } else {
            val isEqual = requireView().findViewById<EditText>(R.id.et_jh1_dob).text.toString().equals("DD-MM-YYYY", true)
            if (isEqual) {
                requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_jh1_dob).text = resources.getString(R.string.personal_form_error_invalid_date)
                requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_jh1_dob).visibility = View.VISIBLE
                return false
            }
        }
        return true
    }

    /**
     * Rejects only an empty second-holder date or the placeholder "DD-MM-YYYY".
     */
    private fun isValidJh2DOB(): Boolean {
        if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_jh2_dob).text.toString())) {
            requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_jh2_dob).text = resources.getString(R.string.personal_form_error_invalid_date)
            requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_jh2_dob).visibility = View.VISIBLE
            return false
        } else {
            val isEqual = requireView().findViewById<EditText>(R.id.et_jh2_dob).text.toString().equals("DD-MM-YYYY", true)
            if (isEqual) {
                requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_jh2_dob).text = resources.getString(R.string.personal_form_error_invalid_date)
                requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_jh2_dob).visibility = View.VISIBLE
                return false
            }
        }
        return true
    }

    /**
     * Requires at least 10 characters and checks nothing else about them. For example, "ABC" gives
     * the invalid-PAN message, and an empty field gives the missing-PAN message.
     */
    private fun isValidJh1Pan(): Boolean {
        if (TextUtils.isEmpty(requireView().findViewById<CustomTextInputEditText>(R.id.et_pan).text.toString())) {
            requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pan_jh1).text = resources.getString(R.string.person_details_error_pan)
            requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pan_jh1).visibility = View.VISIBLE
            return false
        } else {
            if (requireView().findViewById<CustomTextInputEditText>(R.id.et_pan).text.toString().length < 10) {
                requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pan_jh1).text = resources.getString(R.string.person_details_error_pan_invalid)
                requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pan_jh1).visibility = View.VISIBLE
                return false
            }
        }
        return true
    }

    /**
     * Applies the same rules to the second holder's PAN: empty gives one message, and fewer than
     * 10 characters gives the other.
     */
    private fun isValidJh2Pan(): Boolean {
        if (TextUtils.isEmpty(requireView().findViewById<CustomTextInputEditText>(R.id.et_pan_2).text.toString())) {
            requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pan_2).text = resources.getString(R.string.person_details_error_pan)
            requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pan_2).visibility = View.VISIBLE
            return false
        } else {
            if (requireView().findViewById<CustomTextInputEditText>(R.id.et_pan_2).text.toString().length < 10) {
                requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pan_2).text = resources.getString(R.string.person_details_error_pan_invalid)
                requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pan_2).visibility = View.VISIBLE
                return false
            }
        }
        return true
    }

    /**
     * Only emptiness is checked; any non-empty name passes.
     */
    private fun isValidJh1Name(): Boolean {
        if (TextUtils.isEmpty(requireView().findViewById<CustomEditText>(R.id.et_jh1_name).text.toString())) {
            requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_jh1).text = resources.getString(R.string.person_details_error_name)
            requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_jh1).visibility = View.VISIBLE
            return false
        }
        return true
    }

    private fun isValidJh2Name(): Boolean {
        if (TextUtils.isEmpty(requireView().findViewById<CustomEditText>(R.id.et_jh2_name).text.toString())) {
            requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_jh2).text = resources.getString(R.string.person_details_error_name)
            requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_jh2).visibility = View.INVISIBLE
            return false
        }
        return true
    }

    /**
     * Checks run in the order address, PIN present, PIN of at least 6 characters, city, and each
     * failure shows only its own error. The street is not checked. The checks compare the raw text
     * while the values sent are trimmed, so an address of only spaces passes and is sent as "".
     */
    private fun proceed() {
        if (requireView().findViewById<CustomEditText>(R.id.et_address).text.toString() == "") {
            onAddressValidate()
        } else if (requireView().findViewById<CustomEditText>(R.id.et_pin).text.toString() == "") {
            onPinValidate()
        } else if (requireView().findViewById<CustomEditText>(R.id.et_pin).text.toString().length < 6) {
            onInvalidPinValidate()
        }
        else if (requireView().findViewById<CustomEditText>(R.id.tv_city).text.toString() == "")
            onCityValidate()
        else {
            // Mode "1" takes state and country from the free-text fields, which the PIN lookup may
            // have filled in.
            if (mSession!!.getExchangeNseBseMfu() == "1") {
                if (requireView().findViewById<CustomEditText>(R.id.et_country).text.toString() == "") {
                    onCountryValidate()
                } else if (requireView().findViewById<CustomEditText>(R.id.et_state).text.toString() == "")
                    onStateValidate()
                else {
                    if (mActivity != null) {
                        mActivity!!.callCreateIiNStepTwoApi(2,
                            mIInId,
                            requireView().findViewById<CustomEditText>(R.id.et_pin).text.toString().trim(),
                            requireView().findViewById<CustomEditText>(R.id.tv_city).text.toString().trim(), requireView().findViewById<CustomEditText>(R.id.et_state).text.toString().trim(),
                            requireView().findViewById<CustomEditText>(R.id.et_country).text.toString().trim(),
                            requireView().findViewById<CustomEditText>(R.id.et_address).text.toString().trim(),
                            requireView().findViewById<CustomEditText>(R.id.et_street).text.toString().trim())
                    }
                }
            } else if (mSession!!.getExchangeNseBseMfu() == "2") {
                // Mode "2" takes the state name and code from the state spinner's last selection,
                // and the occupation code from the occupation spinner.
                if (mStateName == "") {
                    onStateSpinnerValidate()
                } else {
                    if (mActivity != null) {
                        mActivity!!.callCreateUccStepTwoApi(
                            2,
                            mIInId,
                            requireView().findViewById<CustomEditText>(
                                R.id.et_pin
                            )
                                .text.toString().trim(),
                            requireView().findViewById<CustomEditText>(
                                R.id.tv_city
                            )
                                .text.toString().trim(),
                            mStateName,
                            mStateCode,
                            requireView().findViewById<CustomEditText>(
                                R.id.et_address
                            )
                                .text.toString().trim(),
                            requireView().findViewById<CustomEditText>(
                                R.id.et_street
                            )
                                .text.toString().trim(), mOccupationSelectedCode
                        )
                    }
                }
            }
        }
    }

    /**
     * Loads the state list for mode "2" with the session cookie and a Referer header. Both
     * callbacks run on the main thread through Volley and check that the view still exists.
     */
    private fun callStateMasterApi() {
        val mUrl: String = "https://" + mDomainName + mSession!!.getHostingPath() + Config.BSE_STATE_MASTER_API

        val stringRequest: StringRequest = object : StringRequest(Method.GET, mUrl, Response.Listener { s -> callStateMasterApiSuccess(s) }, Response.ErrorListener { error -> callStateMasterApiError(error) }) {
            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["User-Agent"] = "MintApp"
                headers["cookie"] = "connect.sid=${mSession?.getServerToken()}; c_ux=${mSession?.getServerTokenID()}"

                val userBrokerEncodeString: String = mSession!!.getUserBrokerDomain().toString()
                headers["Referer"] = ("https://" + userBrokerEncodeString + mSession!!.getHostingPath()).replace("api/", "")

                return headers
            }
        }

        stringRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // A 401 response opens the application's session-expired dialog before the error
                // is rethrown to callStateMasterApiError.
                if (error.networkResponse?.statusCode == 401) {
                    (activity!!.application as AppApplication).showCommonDailog(activity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                }
                throw error
            }
        }
        // When mActivity is null, no queue is created and the request is never sent.
        mActivity?.let {
            Volley.newRequestQueue(it)
        }?.add(stringRequest)
    }

    /**
     * With status 0, this fills the parallel code and name arrays and the spinner list from
     * "result". A row missing stateCode or stateName throws JSONException, which stops the whole
     * fill, and the spinner then stays without an adapter.
     */
    private fun callStateMasterApiSuccess(mResponseMe: String) {
        if (view == null) return
        try {
            val stateArrayList: ArrayList<String> = ArrayList<String>()
            val tempResponse = JSONObject(mResponseMe)
            if (tempResponse.optInt("status") == 0) {
                val states = tempResponse.optJSONArray("result")!!
                val count = states.length()
                mStateCodeArray = arrayOfNulls(count)
                mStateNameArray = arrayOfNulls(count)
                for (i in 0 until count) {
                    val state: JSONObject = states.getJSONObject(i)
                    mStateCodeArray[i] = state.getString("stateCode")
                    mStateNameArray[i] = state.getString("stateName")
                    mStateNameArray[i]?.let {
                        // getString never yields null, so every row is added and each list
                        // position equals its index in the two arrays.
                        stateArrayList.add(it)
                    }
                }
                setStateList(stateArrayList)
            } else {
                Toast.makeText(
                    mActivity, tempResponse.optString("message"),
                    Toast.LENGTH_LONG
                ).show()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Reports the raw response body as a toast, or a no-internet message when there was no
     * connection and no body.
     */
    private fun callStateMasterApiError(error: VolleyError) {
        if (view == null) return
        if (error.networkResponse == null || error.networkResponse.data == null) {
            if (error is NoConnectionError) Toast.makeText(
                mActivity,
                resources.getString(R.string.no_internet),
                Toast.LENGTH_LONG
            ).show()
        } else {
            val res = error.networkResponse.data
            val errorString = String(res, Charsets.UTF_8)
            val mError = VolleyError(errorString)
            try {
                Toast.makeText(
                    mActivity,
                    mError.message.toString(),
                    Toast.LENGTH_LONG
                ).show()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Binds the state names to the spinner. On each selection, the chosen name is looked up by
     * text to set mStateCode and mStateName.
     */
    private fun setStateList(stateArrayList: java.util.ArrayList<String>) {
        val adapter: ArrayAdapter<String>? = mContext?.let { ArrayAdapter<String>(it, R.layout.simple_spinner_item, stateArrayList) }
        adapter?.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.et_bse_state_spinner).adapter = adapter

        requireView().findViewById<Spinner>(R.id.et_bse_state_spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                val selectedState = requireView().findViewById<Spinner>(R.id.et_bse_state_spinner).selectedItem.toString()
                for (i in 0 until stateArrayList.size) {
                    // The first match wins, so if two rows share a name, the first row's code is
                    // used.
                    if (stateArrayList[i] == selectedState) {
                        mStateCode = mStateCodeArray[i].toString()
                        mStateName = mStateNameArray[i].toString()
                        break
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    /**
     * Clears and hides the six address error labels. The state spinner's label tv_err_bse_state is
     * not touched.
     */
    private fun clearErrorMessage() {
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_address).text = ""
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_street).text = ""
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pin).text = ""
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_city).text = ""
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_state).text = ""
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_country).text = ""
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_address).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_street).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pin).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_city).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_state).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_country).visibility = View.INVISIBLE
    }

    /**
     * Each on*Validate method shows its own label and hides the others, so only the latest failed
     * check is visible.
     */
    private fun onAddressValidate() {
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_address).text = resources.getString(R.string.personal_details_error_empty_address)
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_address).visibility = View.VISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_street).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pin).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_city).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_state).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_country).visibility = View.INVISIBLE
    }

    private fun onStreetValidate() {
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_street).text = resources.getString(R.string.personal_details_error_empty_street_name)
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_address).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_street).visibility = View.VISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pin).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_city).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_state).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_country).visibility = View.INVISIBLE
    }

    private fun onCityValidate() {
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_city).text = resources.getString(R.string.personal_details_error_empty_city)
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_address).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_street).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pin).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_city).visibility = View.VISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_state).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_country).visibility = View.INVISIBLE
    }

    private fun onStateValidate() {
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_state).text = resources.getString(R.string.personal_details_error_empty_state)
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_address).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_street).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pin).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_city).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_state).visibility = View.VISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_country).visibility = View.INVISIBLE
    }

    /**
     * Uses the spinner's own label tv_err_bse_state in place of tv_error_state, and hides the
     * other address labels.
     */
    private fun onStateSpinnerValidate() {
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_bse_state).text = resources.getString(R.string.personal_details_error_empty_state)
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_address).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_street).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pin).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_city).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_bse_state).visibility = View.VISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_country).visibility = View.INVISIBLE
    }

    private fun onCountryValidate() {
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_country).text = resources.getString(R.string.personal_details_error_empty_country)
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_address).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_street).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pin).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_city).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_state).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_country).visibility = View.VISIBLE
    }

    private fun onPinValidate() {
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pin).text = resources.getString(R.string.personal_details_error_empty_pin)
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_address).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_street).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pin).visibility = View.VISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_city).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_state).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_country).visibility = View.INVISIBLE
    }

    private fun onInvalidPinValidate() {
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pin).text = resources.getString(R.string.personal_details_error_invalid_pin)
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_address).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_street).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_pin).visibility = View.VISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_city).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_state).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_error_country).visibility = View.INVISIBLE
    }

    /**
     * Enables only the six address fields; the joint-holder inputs are not affected.
     */
    private fun enableUi() {
        requireView().findViewById<CustomEditText>(R.id.et_address).isEnabled = true
        requireView().findViewById<CustomEditText>(R.id.et_street).isEnabled = true
        requireView().findViewById<CustomEditText>(R.id.et_pin).isEnabled = true
        requireView().findViewById<CustomEditText>(R.id.tv_city).isEnabled = true
        requireView().findViewById<CustomEditText>(R.id.et_state).isEnabled = true
        requireView().findViewById<CustomEditText>(R.id.et_country).isEnabled = true
        requireView().findViewById<ImageView>(R.id.iv_personal_form_edit).visibility = View.GONE
    }

    /**
     * Disables only the six address fields. The edit icon is shown by the caller, onViewCreated.
     */
    private fun disableUi() {
        requireView().findViewById<CustomEditText>(R.id.et_address).isEnabled = false
        requireView().findViewById<CustomEditText>(R.id.et_street).isEnabled = false
        requireView().findViewById<CustomEditText>(R.id.et_pin).isEnabled = false
        requireView().findViewById<CustomEditText>(R.id.tv_city).isEnabled = false
        requireView().findViewById<CustomEditText>(R.id.et_state).isEnabled = false
        requireView().findViewById<CustomEditText>(R.id.et_country).isEnabled = false
    }

    /**
     * Any PIN edit clears the address errors. The PIN master lookup runs only when the text has
     * exactly 6 characters, so "56001" does nothing and "560012" starts the lookup.
     */
    private val mPinTextWatcher: TextWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            clearErrorMessage()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun afterTextChanged(editable: Editable) {
            if (editable.toString().length == 6)
                callPinMasterApi(editable.toString())
        }
    }

    /**
     * Copies address1, address2, pincode, city, state and country from the step JSON, skipping
     * empty and "null" values.
     */
    private fun initiateUiDataViaBundle(mJsonViewData: JSONObject) {
        if (!TextUtils.isEmpty(mJsonViewData.optString("address1"))) {
            if (!mJsonViewData.optString("address1").equals("null", true))
                requireView().findViewById<CustomEditText>(R.id.et_address).setText(mJsonViewData.optString("address1"))
        }

        if (!TextUtils.isEmpty(mJsonViewData.optString("address2"))) {
            if (!mJsonViewData.optString("address2").equals("null", true))
                requireView().findViewById<CustomEditText>(R.id.et_street).setText(mJsonViewData.optString("address2"))
        }

        if (!TextUtils.isEmpty(mJsonViewData.optString("pincode"))) {
            if (!mJsonViewData.optString("pincode").equals("null", true))
                requireView().findViewById<CustomEditText>(R.id.et_pin).setText(mJsonViewData.optString("pincode"))
        }
        if (!TextUtils.isEmpty(mJsonViewData.optString("city"))) {
            if (!mJsonViewData.optString("city").equals("null", true))
                requireView().findViewById<CustomEditText>(R.id.tv_city).setText(mJsonViewData.optString("city"))
        }

        if (!TextUtils.isEmpty(mJsonViewData.optString("state"))) {
            if (!mJsonViewData.optString("state").equals("null", true))
                requireView().findViewById<CustomEditText>(R.id.et_state).setText(mJsonViewData.optString("state"))
        }

        if (!TextUtils.isEmpty(mJsonViewData.optString("country"))) {
            if (!mJsonViewData.optString("country").equals("null", true))
                requireView().findViewById<CustomEditText>(R.id.et_country).setText(mJsonViewData.optString("country"))
        }
    }

    /**
     * Takes city, stateName and countryName from a PIN master row and overwrites whatever is in
     * those fields, skipping empty and "null" values.
     */
    private fun initiateUiData(mJsonViewData: JSONObject) {
        if (!TextUtils.isEmpty(mJsonViewData.optString("city"))) {
            if (!mJsonViewData.optString("city").equals("null", true))
                requireView().findViewById<CustomEditText>(R.id.tv_city).setText(mJsonViewData.optString("city"))
        }

        if (!TextUtils.isEmpty(mJsonViewData.optString("stateName"))) {
            if (!mJsonViewData.optString("stateName").equals("null", true))
                requireView().findViewById<CustomEditText>(R.id.et_state).setText(mJsonViewData.optString("stateName"))
        }

        if (!TextUtils.isEmpty(mJsonViewData.optString("countryName"))) {
            if (!mJsonViewData.optString("countryName").equals("null", true))
                requireView().findViewById<CustomEditText>(R.id.et_country).setText(mJsonViewData.optString("countryName"))
        }
    }

    /**
     * Disables the PIN field while its progress bar is visible. It requests the places for one
     * pincode with the same cookie, Referer and retry setup as the state master request.
     */
    fun callPinMasterApi(mPin: String) {
        requireView().findViewById<ProgressBar>(R.id.progressBar_pin).visibility = View.VISIBLE
        requireView().findViewById<CustomEditText>(R.id.et_pin).isEnabled = !requireView().findViewById<ProgressBar>(R.id.progressBar_pin).isShown
        val mUrl: String = "https://" + mDomainName + mSession!!.getHostingPath() + Config.GET_PIN_MASTER_API + "?pincode=" + mPin

        val stringRequest: StringRequest = object : StringRequest(Method.GET, mUrl, Response.Listener { s -> callPinMasterApiSuccess(s) }, Response.ErrorListener { error -> callPinMasterApiError(error) }) {
            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["User-Agent"] = "MintApp"
                headers["cookie"] = "connect.sid=${mSession?.getServerToken()}; " + "c_ux=${mSession?.getServerTokenID()}"

                val userBrokerEncodeString: String = mSession!!.getUserBrokerDomain().toString()
                headers["Referer"] = ("https://" + userBrokerEncodeString + mSession!!.getHostingPath()).replace("api/", "")

                return headers
            }
        }

        stringRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                if (error.networkResponse?.statusCode == 401) {
                    (activity!!.application as AppApplication).showCommonDailog(activity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                }
                throw error
            }
        }
        mActivity?.let {
            Volley.newRequestQueue(it)
        }?.add(stringRequest)
    }

    /**
     * Re-enables the PIN field on every response. When status is 0 and at least one place is
     * returned, it fills the city, state and country from the first place and stores its state and
     * country codes.
     */
    private fun callPinMasterApiSuccess(mResponseMe: String) {
        if (view == null) return
        requireView().findViewById<ProgressBar>(R.id.progressBar_pin).visibility = View.GONE
        requireView().findViewById<CustomEditText>(R.id.et_pin).isEnabled = true
        try {
            val tempResponse = JSONObject(mResponseMe)
            if (tempResponse.optInt("status") == 0) {
                val places = tempResponse.optJSONArray("result")
                if (places != null)
                    if (places.length() > 0) {
                        val place: JSONObject = places.getJSONObject(0)
                        initiateUiData(place)
                        stateCode = place.optString("stateCode")
                        countryCode = place.optString("countryCode")
                    }
            } else {
                requireView().findViewById<ProgressBar>(R.id.progressBar_pin).visibility = View.GONE
                requireView().findViewById<CustomEditText>(R.id.et_pin).isEnabled = true
                Toast.makeText(mActivity, tempResponse.optString("message"), Toast.LENGTH_LONG).show()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Restores the PIN field, then shows either the no-internet message or the raw error body.
     */
    private fun callPinMasterApiError(error: VolleyError) {
        if (view == null) return
        requireView().findViewById<ProgressBar>(R.id.progressBar_pin).visibility = View.GONE
        requireView().findViewById<CustomEditText>(R.id.et_pin).isEnabled = true
        if (error.networkResponse == null || error.networkResponse.data == null) {
            if (error is NoConnectionError) Toast.makeText(
                mActivity, resources.getString(R.string.no_internet),
                Toast.LENGTH_LONG
            ).show()
        } else {
            val res = error.networkResponse.data
            val errorString = String(res, Charsets.UTF_8)
            val mError = VolleyError(errorString)
            try {
                Toast.makeText(mActivity, mError.message.toString(), Toast.LENGTH_LONG).show()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Maps the chosen occupation text back to its index in items and stores the code at the same
     * index of occupationCode; choosing "Select" stores occupationCode[0].
     */
    private fun setOccupationList() {
        val adapter: ArrayAdapter<String>? = mContext?.let { ArrayAdapter<String>(it, R.layout.simple_spinner_item, items) }
        adapter?.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.et_occupation_spinner).adapter = adapter

        requireView().findViewById<Spinner>(R.id.et_occupation_spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                val occupation = requireView().findViewById<Spinner>(R.id.et_occupation_spinner).selectedItem.toString()
                for (i in items.indices) {
                    if (items[i] == occupation) {
                        mOccupationSelectedCode = occupationCode[i]
                        break
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }
}
