/*
 * Runs the first onboarding step, where the user enters name, email, mobile, date of birth and
 * PAN, has the PAN's KYC status checked over the network, and hands the form to the host activity.
 * The fragment JSON in the arguments fills the fields first, with session values used where the
 * JSON has none. Text watchers clear the error labels, and once the PAN reaches ten characters
 * they post a verify request whose reply sets mKycStatus and locks or unlocks the name field. The
 * session's stepNo picks between an editable form that is checked and submitted and a locked form
 * that the edit icon reopens. The session's exchange value picks the gender row, the mobile length
 * limit and which activity method gets the data.
 */
package lorvabex.common.onboarding

import android.app.DatePickerDialog
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley

import lorvabex.activity.AppApplication
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.OnFragmentChangeListener
import lorvabex.utils.Utils
import lorvabex.utils.customView.CustomEditText
import lorvabex.utils.customView.CustomTextInputEditText
import lorvabex.utils.customView.CustomTextViewRegular

import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date
import java.util.HashSet
import java.util.Locale
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.fragment_pan_kyc.*
import kotlinx.android.synthetic.main.fragment_pan_kyc.view.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import tvs.moneycount.R

/**
 * Has to be hosted by OnBoardingActivity: onAttach takes the session, the activity and the
 * fragment-change listener from it only in that case, and many methods dereference mSession with
 * !!.
 */
class Step1PanKycFragment : Fragment() {

    /**
     * Root view from onCreateView; the validators and watchers read their fields through it, so
     * they work only after inflation.
     */
    private lateinit var mView: View

    /**
     * The host activity, kept for the three submit calls, toasts and colour lookups; it stays null
     * if the host is any other type.
     */
    private var mActivity: OnBoardingActivity? = null
    private var mContext: Context? = null
    /**
     * Gives stepNo, which picks the editable or locked mode, and the exchange value, which picks
     * the per-exchange branches.
     */
    var mSession: AppSession? = null
    /**
     * Used to move to fragment 1 without a request when the KYC status allows it; onDetach clears
     * it.
     */
    private var onFragmentChangeListener: OnFragmentChangeListener? = null

    private var mDomainName = ""
    private var mAppId = ""

    private lateinit var mJSONObject:JSONObject
    private var mStepNoToProceed=0
    private var mPanNo = ""
    /**
     * Empty until a PAN verify reply sets it; "0" and "-1" are the values the code checks, and
     * each submit call receives it.
     */
    private var mKycStatus = ""
    /**
     * Default "M" matches the first gender radio button; only the gender listener changes it, and
     * only the "2" exchange submit sends it.
     */
    private var mGender = "M"

    private var mBundle: Bundle? = null

    /**
     * Inflates the layout and keeps it in mView before onViewCreated runs, because setListeners
     * and the prefill both write through mView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_pan_kyc, container, false)
        return mView
    }

    /**
     * Listeners are attached before the prefill, so text set by initiateUiSetup already goes
     * through the watchers. For example, a prefilled birth date runs the date watcher's check
     * against today.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListeners()
        getDataFromBundle()

        // stepNo 0 means the form is being filled in: the fields open up and the edit icon is
        // hidden. Any other step shows the saved data locked, with the icon as the only way back
        // into edit mode.
        if (mSession?.stepNo == 0){
            enableUi()
            view.findViewById<ImageView>(R.id.iv_pan_form_edit).visibility = View.GONE
        } else {
            disableUi()
            view.findViewById<ImageView>(R.id.iv_pan_form_edit).visibility = View.VISIBLE
        }
    }

    /**
     * Sets up the form for the session's exchange value. "1" and "3" hide the gender row and cap
     * mobile at 10 digits. "2" shows the gender row, allows 13 digits and wires the gender
     * listener. Any other value only hides the gender row and leaves the mobile filters as they
     * are.
     */
    private fun bseUiView() {
        when(mSession!!.getExchangeNseBseMfu()){

            "1" -> { // NSE
                group_gender.visibility = View.GONE
                // The digit filter is repeated here because setting filters replaces the whole
                // array, so dropping it would let letters back into the mobile field.
                et_mobile.filters = arrayOf(filter, InputFilter.LengthFilter(10))
            }
            "2" -> { // BSE
                group_gender.visibility = View.VISIBLE
                et_mobile.filters = arrayOf(filter, InputFilter.LengthFilter(13))
                rg_choose_gender.setOnCheckedChangeListener(onCheckedChangeListener)
            }
            "3" -> { // MFU
                group_gender.visibility = View.GONE
                et_mobile.filters = arrayOf(filter, InputFilter.LengthFilter(10))
            }
            else -> {
                group_gender.visibility = View.GONE
            }
        }
    }

    /**
     * Maps the checked button's position in the group to a gender and swaps the text colours so
     * the chosen option is shown in white. Position 0 gives "M" and 1 gives "F"; any other
     * position changes nothing.
     */
    private val onCheckedChangeListener = RadioGroup.OnCheckedChangeListener { radioGroup, checkedId ->
        if (activity != null) {
            // Looks the checked id up in the activity's views and then finds its index in the
            // group, so a -1 id (selection cleared) matches neither branch.
            when (rg_choose_gender.indexOfChild(requireActivity().findViewById(checkedId))) {
                0 -> {
                    rb_female.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorGrey_500))
                    rb_male.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorWhite))
                    mGender = "M"
                }
                1 -> {
                    rb_female.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorWhite))
                    rb_male.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorGrey_500))
                    mGender = "F"
                }
            }
        }
    }

    /**
     * Reads the arguments passed in by the activity; with no arguments, mJSONObject stays
     * uninitialised and no prefill happens.
     */
    private fun getDataFromBundle() {
         mBundle = arguments

        if (mBundle != null) {

            // Parses the "result" string as JSON unless it is empty or the text "null" in any
            // case, which both give an empty object. The prefill then falls back to session
            // values.
            mJSONObject = if (!TextUtils.isEmpty(mBundle!!.getString("result")) && (mBundle!!.getString("result"))?.equals("null",true) != true) JSONObject((mBundle!!.getString("result")).toString()) else JSONObject()
            mAppId = mJSONObject.optString("appid")
            // toString on a missing key gives the text "null", and that text becomes the host part
            // of the verify URL.
            mDomainName = mBundle!!.getString("domain_name").toString()
            mStepNoToProceed = mJSONObject.optInt("stepNo")
            initiateUiSetup(mJSONObject)
        }

    }

    /**
     * Takes the session, activity and listener only when the context is an OnBoardingActivity, so
     * a different host leaves all four null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnBoardingActivity) {
            this.mActivity = context
            this.mContext = context
            mSession = AppSession.getInstance(context)
            onFragmentChangeListener = context
        }
    }

    // Accepts digits only
    var filter = InputFilter { source, start, end, dest, dstart, dend ->
        for (i in start until end) {
            // Checks each inserted character on its own. One non-digit rejects the whole
            // insertion: returning "" drops it, while returning null keeps the source as typed.
            // For example, pasting "98a" adds nothing.
            if (!Pattern.compile("[1234567890]*").matcher(source[i].toString()).matches()) {
                return@InputFilter ""
            }
        }
        null
    }

    /**
     * Runs the checks in form order and stops at the first failure, so only one error label is
     * filled per press. Each failing check writes its own label as a side effect.
     */
    private fun isValidViews(): Boolean {
        if (!isValidName()) return false
        if (!isValidMail()) return false
        if (!isValidMobile()) return false
        if (!isValidDOB()) return false
        if (!isValidPan()) return false

        return true
    }

    /**
     * Starts at the current date and keeps the last picked date, so the picker reopens on the
     * previous choice.
     */
    val myCalendar = Calendar.getInstance()
    /**
     * Copies the picked year, month (zero-based, as Calendar uses it) and day into myCalendar and
     * writes the label. Writing the label fires the date watcher, which checks the date against
     * today.
     */
    val date = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
        myCalendar[Calendar.YEAR] = year
        myCalendar[Calendar.MONTH] = monthOfYear
        myCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth
        updateLabel()
    }


    /**
     * Writes the picked date as dd-MM-yyyy, e.g. 5 March 1990 becomes "05-03-1990", the same
     * layout that compareDates, isValidDOB and the submit parsing expect.
     */
    private fun updateLabel() {
        val sdf = SimpleDateFormat("dd-MM-yyyy", Locale.US)
        mView.dateofBirth!!.setText(sdf.format(myCalendar.time))
    }

    /**
     * d1 is the birth date and d2 is today, both dd-MM-yyyy. The DOB error is shown when d1 is the
     * same as or later than d2 and cleared when d1 is earlier. For example, "01-01-2000" against
     * today clears the label. The result is left only in the label's visibility, which isValidDOB
     * reads.
     */
    private fun compareDates(d1: String,  d2: String) {
        val sdf = SimpleDateFormat("dd-MM-yyyy")
        val mStartDate = sdf.parse(d1)
        val mEndDate = sdf.parse(d2)

        // Parsing without a time gives midnight, so equal calendar days compare as 0 and fall into
        // the last branch, which shows the error.
        if (mStartDate.compareTo(mEndDate) > 0) {
            getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob)?.text = getString(R.string.ivalid_dob)
            getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob)?.visibility = View.VISIBLE
        } else if (mStartDate.compareTo(mEndDate) < 0) {
            getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob)?.text = ""
            getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob)?.visibility = View.INVISIBLE
        } else if (mStartDate.compareTo(mEndDate) == 0) {
            getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob)?.text = getString(R.string.ivalid_dob)
            getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob)?.visibility = View.VISIBLE
        }
    }
    /**
     * Checks only that the PAN is present and at least ten characters long; the server reply
     * decides the rest.
     */
    private fun isValidPan(): Boolean {
        if (TextUtils.isEmpty(mView.et_pan.text.toString())){
            mView.tv_error_pan.text = resources.getString(R.string.person_details_error_pan)
            mView.tv_error_pan.visibility = View.VISIBLE
            return false
        }
        if (mView.et_pan.text.toString().length < 10){
            mView.tv_error_pan.text = resources.getString(R.string.person_details_error_pan_invalid)
            mView.tv_error_pan.visibility = View.VISIBLE
            return false
        }
        return true
    }

    private fun isValidName(): Boolean {
        if (TextUtils.isEmpty(mView.et_name.text.toString())){
            mView.tv_error_name.text = resources.getString(R.string.person_details_error_name)
            mView.tv_error_name.visibility = View.VISIBLE
            return false
        }
        return true
    }

    /**
     * Accepts 10 or more digits. The filters set in bseUiView cap the upper end at 10 or 13
     * depending on the exchange.
     */
    private fun isValidMobile(): Boolean {
        if (TextUtils.isEmpty(mView.et_mobile.text.toString())){
            mView.tv_error_mobile.text = resources.getString(R.string.person_details_error_mobile)
            mView.tv_error_mobile.visibility = View.VISIBLE
            return false
        }
        if (mView.et_mobile.text.toString().length < 10) {
            mView.tv_error_mobile.text = resources.getString(R.string.person_details_error_mobile_invalid)
            mView.tv_error_mobile.visibility = View.VISIBLE
            return false
        }
        return true
    }

    private fun isValidMail(): Boolean {
        if (TextUtils.isEmpty(mView.et_mail.text.toString())){
            mView.tv_error_mail.text = resources.getString(R.string.person_details_error_email)
            mView.tv_error_mail.visibility = View.VISIBLE
            return false
        }
        // Uses the platform's email address pattern, checked after the empty check so each case
        // gets its own message.
        if (!Patterns.EMAIL_ADDRESS.matcher(mView.et_mail.text.toString()).matches()){
            mView.tv_error_mail.text = resources.getString(R.string.person_details_error_email_invalid)
            mView.tv_error_mail.visibility = View.VISIBLE
            return false
        }
        return true
    }

    /**
     * Empty text and the "DD-MM-YYYY" placeholder in any case fail right away. Other text goes to
     * compareDates, whose label visibility gives the result.
     */
    private fun isValidDOB(): Boolean {
        if (TextUtils.isEmpty(mView.dateofBirth.text.toString())){
            mView.tv_error_dob.text = resources.getString(R.string.personal_form_error_invalid_date)
            mView.tv_error_dob.visibility = View.VISIBLE
            return false
        } else if (mView.dateofBirth.text.toString().equals("DD-MM-YYYY", true)){
            mView.tv_error_dob.text = resources.getString(R.string.personal_form_error_invalid_date)
            mView.tv_error_dob.visibility = View.VISIBLE
            return false
        }
        // A birth date of today or later fails too, with the error the date watcher shows for it
        compareDates(mView.dateofBirth.text.toString().trim(), SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Date()))
        // The label may also still be showing from the date watcher, and any visible label counts
        // as a failure here.
        return mView.tv_error_dob.visibility != View.VISIBLE
    }


    /**
     * Prefills the form from the step JSON. Treats a missing key, an empty string and the text
     * "null" as absent, and falls back along a chain: investorName, then name, then the session's
     * person name. Email falls back to the session email, and mobile goes mobileNo, then mobile,
     * then the session number.
     */
    private fun initiateUiSetup(mJsonViewData: JSONObject) {
        if (TextUtils.isEmpty(mJsonViewData.optString("investorName")) || mJsonViewData.optString("investorName").equals("null",true)) {
            if (TextUtils.isEmpty(mJsonViewData.optString("name")) || mJsonViewData.optString("name").equals("null",true)) {
                mView.et_name.setText(mSession?.personName)
            } else {
                mView.et_name.setText(mJsonViewData.optString("name"))
            }
        } else {
            mView.et_name.setText(mJsonViewData.optString("investorName"))
        }

        if (TextUtils.isEmpty(mJsonViewData.optString("email")) || mJsonViewData.optString("email").equals("null",true)) {
            mView.et_mail.setText(mSession?.email)
        } else {
            mView.et_mail.setText(mJsonViewData.optString("email"))
        }

        // Any "+91" is stripped from the mobile value before display, e.g. "+919876543210" becomes
        // "9876543210", so the number fits the 10-digit length filter and the minimum-length
        // check.
        if (TextUtils.isEmpty(mJsonViewData.optString("mobileNo")) || mJsonViewData.optString("mobileNo").equals("null",true)) {
            if (TextUtils.isEmpty(mJsonViewData.optString("mobile")) || mJsonViewData.optString("mobile").equals("null",true)) {

                if(mSession?.userMob?.contains("+91") == true){
                    mView.et_mobile.setText(mSession?.userMob!!.replace("+91",""))
                }else{
                    mView.et_mobile.setText(mSession?.userMob)
                }

            } else {
                if(mJsonViewData.optString("mobile").contains("+91") == true){
                    mView.et_mobile.setText(mJsonViewData.optString("mobile").replace("+91",""))
                }else{
                    mView.et_mobile.setText(mJsonViewData.optString("mobile"))
                }

            }
        } else {
            if(mJsonViewData.optString("mobileNo").contains("+91") == true){
                mView.et_mobile.setText(mJsonViewData.optString("mobileNo").replace("+91",""))
            }else{
                mView.et_mobile.setText(mJsonViewData.optString("mobileNo"))
            }

        }

        // The server date is expected as an ISO timestamp such as "1990-03-05T00:00:00.000Z" and
        // is shown as "05-03-1990". Text in another layout makes both branches throw.
        if (!TextUtils.isEmpty(mJsonViewData.optString("dob")) && !mJsonViewData.optString("dob").equals("null",true)){

            // On API 26 and later it uses java.time and keeps only the date part. Older versions
            // parse with SimpleDateFormat in the default time zone, which treats the literal 'Z'
            // as plain text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val currentDate = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

                val formatter1 =
                    DateTimeFormatter.ofPattern(currentDate, Locale.ENGLISH)

                val formatter =
                    DateTimeFormatter.ofPattern("dd-MM-yyyy", Locale.ENGLISH)

                val date =
                    LocalDate.parse(mJsonViewData.optString("dob"), formatter1)

                mView.dateofBirth.setText(formatter.format(date))
            }
            else {
                val mCurrentDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                val mFormater = SimpleDateFormat("dd-MM-yyyy")

                val date = mCurrentDate.parse(mJsonViewData.optString("dob"))
                mView.dateofBirth.setText(mFormater.format(date!!))
            }

        }

        if(mSession!!.getExchangeNseBseMfu() == "1") {

        }else if(mSession!!.getExchangeNseBseMfu() == "2") {

        }

        // Runs last so the exchange-specific filters and gender row apply to the form after it has
        // been filled in.
        bseUiView()
    }

    /**
     * Runs from onViewCreated, after onCreateView has stored the root, so the view lookups here
     * and in the edit-icon handler find their views.
     */
    private fun setListeners() {
        mView.et_pan.addTextChangedListener(mPanTextWatcher)
        mView.et_name.addTextChangedListener(mTextWatcher)

        // The date field has its own watcher, which checks the date against today on each change
        // as well as clearing the error labels.
        mView.dateofBirth.addTextChangedListener(mDateTextWatcher)

        // Opens a picker set to myCalendar's date; the picked date comes back through the date
        // listener. Nothing happens if the fragment has no context.
        mView.dateofBirth.setOnClickListener {
            mContext?.let { it1 ->
                DatePickerDialog(
                    it1, date, myCalendar[Calendar.YEAR], myCalendar[Calendar.MONTH],
                    myCalendar[Calendar.DAY_OF_MONTH]
                ).show()
            }
        }

        mView.et_mail.addTextChangedListener(mTextWatcher)
        mView.et_mobile.addTextChangedListener(mTextWatcher)

        // In step 0, Next validates the form and submits it through the activity method for the
        // exchange. In other steps, a KYC status of "0" or a status not yet fetched moves straight
        // to fragment 1 with the same arguments. Any other status validates and submits the same
        // way.
        mView.btn_next_pan.setOnClickListener {

            // The date is sent as yyyy-MM-dd, e.g. "05-03-1990" becomes "1990-03-05". Exchange "1"
            // and "2" each have their own call, and every other value goes to the third call; only
            // "2" also sends gender.
            if(mSession?.stepNo == 0) {

                if (isValidViews()) {
                    val dateBeforeString = mView.dateofBirth.text.toString()
                    val formatter =
                        SimpleDateFormat("dd-MM-yyyy")
                    val date: Date = formatter.parse(dateBeforeString)
                    // Converts dd-MM-yyyy to yyyy-MM-dd for the API. isValidViews rules out empty
                    // text, the placeholder and dates from today on; other text that doesn't match
                    // the format throws in its date check.
                    val selectedDate = SimpleDateFormat("yyyy-MM-dd").format(date)
                    if(mSession!!.getExchangeNseBseMfu() == "1") { //NSE
                        mActivity?.callCreateIiNStepApi(1, selectedDate,mView.et_name.text.toString(),mView.et_mail.text.toString(),mView.et_pan.text.toString(),mView.et_mobile.text.toString(), mKycStatus)
                    }else if(mSession?.getExchangeNseBseMfu() == "2") { //BSE
                        mActivity?.callCreateUccStepOneApi(1,selectedDate,mView.et_name.text.toString(),mView.et_mail.text.toString(),mView.et_pan.text.toString(),mView.et_mobile.text.toString(), mKycStatus, mGender)
                    }else { //MFU
                        mActivity?.callCreateCanStepOneApi(1, selectedDate,mView.et_name.text.toString(),mView.et_mail.text.toString(),mView.et_pan.text.toString(),mView.et_mobile.text.toString(), mKycStatus)
                    }
                }

            }else {

                // mKycStatus is empty until a verify reply arrives, and in the locked mode the PAN
                // watcher sends no request, so this branch covers a screen that was never
                // re-verified.
                if (mKycStatus.equals("0", true) || mKycStatus == "") {
                    onFragmentChangeListener?.replaceFragments(1, mBundle)
                } else {
                    if (isValidViews()) {
                        val dateBeforeString = mView.dateofBirth.text.toString()
                        val formatter =
                            SimpleDateFormat("dd-MM-yyyy")
                        val date: Date = formatter.parse(dateBeforeString)
                        val selectedDate = SimpleDateFormat("yyyy-MM-dd").format(date)
                        if (mSession!!.getExchangeNseBseMfu() == "1") { //NSE
                            mActivity?.callCreateIiNStepApi(
                                1,
                                selectedDate,
                                mView.et_name.text.toString(),
                                mView.et_mail.text.toString(),
                                mView.et_pan.text.toString(),
                                mView.et_mobile.text.toString(),
                                mKycStatus
                            )
                        } else if (mSession?.getExchangeNseBseMfu() == "2") { //BSE
                            mActivity?.callCreateUccStepOneApi(
                                1,
                                selectedDate,
                                mView.et_name.text.toString(),
                                mView.et_mail.text.toString(),
                                mView.et_pan.text.toString(),
                                mView.et_mobile.text.toString(),
                                mKycStatus,
                                mGender
                            )
                        } else { //MFU
                            mActivity?.callCreateCanStepOneApi(
                                1,
                                selectedDate,
                                mView.et_name.text.toString(),
                                mView.et_mail.text.toString(),
                                mView.et_pan.text.toString(),
                                mView.et_mobile.text.toString(),
                                mKycStatus
                            )
                        }
                    }
                }

            }
        }

        // The edit icon reopens the form and, if the PAN already has ten or more characters,
        // checks it again for step 0 or 1. It then sets stepNo to 0, so the next Next press
        // validates and submits instead of skipping ahead.
        view?.findViewById<ImageView>(R.id.iv_pan_form_edit)?.setOnClickListener {
            enableUi()
            if ((view?.findViewById<CustomTextInputEditText>(R.id.et_pan)?.text).toString().length > 9) {
                if (mSession?.stepNo == 0) {
                    callVerifyPanApi((view?.findViewById<CustomTextInputEditText>(R.id.et_pan)?.text).toString())
                } else if (mSession?.stepNo == 1) {
                    callVerifyPanApi((view?.findViewById<CustomTextInputEditText>(R.id.et_pan)?.text).toString())
                }
            }
            mSession?.stepNo = 0
        }
    }

    /**
     * Opens the PAN, mobile, email and date fields and hides the edit icon. The name field's state
     * is left to the KYC reply, which unlocks it only for status "-1".
     */
    private fun enableUi() {
        view?.findViewById<CustomEditText>(R.id.et_name)?.setEnabled(false)
        view?.findViewById<CustomTextInputEditText>(R.id.et_pan)?.setEnabled(true)
        view?.findViewById<CustomEditText>(R.id.et_mobile)?.setEnabled(true)
        view?.findViewById<CustomEditText>(R.id.et_mail)?.setEnabled(true)
        view?.findViewById<EditText>(R.id.dateofBirth)?.setEnabled(true)
        view?.findViewById<ImageView>(R.id.iv_pan_form_edit)?.visibility = View.GONE
    }

    /**
     * Locks every field for the read-only mode; the edit icon, shown by onViewCreated, leads back
     * through enableUi.
     */
    private fun disableUi() {
        view?.findViewById<CustomEditText>(R.id.et_name)?.setEnabled(false)
        view?.findViewById<CustomTextInputEditText>(R.id.et_pan)?.setEnabled(false)
        view?.findViewById<CustomEditText>(R.id.et_mobile)?.setEnabled(false)
        view?.findViewById<CustomEditText>(R.id.et_mail)?.setEnabled(false)
        view?.findViewById<EditText>(R.id.dateofBirth)?.setEnabled(false)
    }

    /**
     * Shared by name, email and mobile: any change clears all five error labels, not only the one
     * for the edited field.
     */
    private val mTextWatcher: TextWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            clearErrorMessage()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun afterTextChanged(s: Editable) {

        }
    }
    /**
     * Once the text is ten characters long and is not the placeholder, it is compared with today.
     * Any other length, or the placeholder, shows the invalid-date error at once, so a partly
     * typed date shows an error until it is complete.
     */
    private val mDateTextWatcher: TextWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            clearErrorMessage()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun afterTextChanged(s: Editable) {

                val mCurrentDate: String = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(
                    Date()
                )

            if (mView.findViewById<EditText>(R.id.dateofBirth).text.toString().trim().length == 10){
                if (!mView.findViewById<EditText>(R.id.dateofBirth).text.toString().equals("DD-MM-YYYY", true)) {

                    compareDates(mView.findViewById<EditText>(R.id.dateofBirth).text.toString().trim(), mCurrentDate.trim())

                }else{
                    getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob)?.text = getString(R.string.ivalid_dob)
                    getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob)?.visibility = View.VISIBLE
                }
            }else{
                getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob)?.text =
                    getString(R.string.ivalid_dob)
                getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob)?.visibility =
                    View.VISIBLE
            }

        }
    }

    /**
     * Hides Next on every PAN change, so the form can't be sent before a verify reply shows it
     * again. In step 0, each change that leaves ten or more characters sends one verify request.
     */
    private val mPanTextWatcher: TextWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            clearErrorMessage()
            mView.btn_next_pan.visibility = View.GONE
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun afterTextChanged(s: Editable) {
            if ((view?.findViewById<CustomTextInputEditText>(R.id.et_pan)?.text).toString().length > 9 ) {
                if (mSession?.stepNo == 0){
                    callVerifyPanApi(s.toString())
                }
            }
        }
    }

    /**
     * Also resets the text of tv_error_pan but not its colour, so a green or red colour from an
     * earlier KYC reply carries over to the next message in that label.
     */
    private fun clearErrorMessage() {
        mView.tv_error_mail.text = ""
        mView.tv_error_mail.visibility = View.INVISIBLE

        mView.tv_error_mobile.text = ""
        mView.tv_error_mobile.visibility = View.INVISIBLE

        mView.tv_error_dob.text = ""
        mView.tv_error_dob.visibility = View.INVISIBLE

        mView.tv_error_pan.text = ""
        mView.tv_error_pan.visibility = View.INVISIBLE

        mView.tv_error_name.text = ""
        mView.tv_error_name.visibility = View.INVISIBLE
    }

    /**
     * Sends the PAN as a one-item "panNo" array to the check endpoint and shows a progress bar
     * while it waits. Progress, the PAN field and the Next button are restored in the callbacks,
     * except that the error path and a non-zero status leave Next hidden.
     */
    private fun callVerifyPanApi(mPan : String) {
        mView.pb_pan.visibility = View.VISIBLE
        // isShown is true only when the bar and all its ancestors are visible, so the PAN field is
        // disabled only while the bar is actually on screen.
        mView.et_pan.isEnabled = !mView.pb_pan.isShown
        mView.btn_next_pan.visibility = View.GONE

        val mErrorTextView = mView.findViewById<TextView>(R.id.tv_error_pan)

        val url = StringBuilder()
        url.append("https://")
        url.append(mDomainName)
        url.append(mSession!!.hostingPath)
        url.append(Config.POST_CHECK_PAN_KYC_API)

        // The PAN goes through a set and Utils.convert, and the resulting strings are added to the
        // JSON array that forms the request body.
        val mPanList: MutableSet<String> = HashSet()
        mPanList.add(mPan)
        val mPanListArray = JSONArray()
        for (string in Utils.convert(mPanList)) mPanListArray.put(string)

        val jsonObject = JSONObject()
        jsonObject.putOpt("panNo", mPanListArray)

        val jsonRequest =
            JsonObjectRequest(
                Request.Method.POST,
                url.toString(),
                jsonObject,
                Response.Listener { response ->
                    mView.pb_pan.visibility = View.GONE
                    mView.et_pan.isEnabled = true
                    mView.btn_next_pan.visibility = View.VISIBLE

                    try {
                        // Status 0 is success: the first entry of result.data gives panNo and
                        // Kyc_Status, and a non-empty AppName other than "null" replaces the typed
                        // name. Any exception in handling the reply is caught and printed.
                        if (response.optInt("status") == 0) {
                            val mResultJSONObject = response.optJSONObject("result")
                            val mDataSameArray =
                                if (mResultJSONObject != null) mResultJSONObject.optJSONArray("data") else JSONArray()

                            if (mDataSameArray.length() > 0) {
                                val resultData: JSONObject = mDataSameArray[0] as JSONObject
                                mPanNo = resultData.optString("panNo")
                                mKycStatus = resultData.optString("Kyc_Status")

                                if(resultData.has("AppName") && !TextUtils.isEmpty(resultData.optString("AppName")) && resultData.optString("AppName").equals("null",true) != true){
                                    getView()?.findViewById<CustomEditText>(R.id.et_name)?.setText(resultData.optString("AppName"))
                                }

                            }


                            // "0" shows a green "KYC Verified" and locks the name, "-1" shows a
                            // red "KYC Not Verified" and unlocks it, and any other status changes
                            // neither the label nor the name field.
                            if (mKycStatus == "0") {
                                mView.tv_error_pan.text = "KYC Verified"
                                if (mActivity != null) {
                                    mErrorTextView.setTextColor(
                                        ContextCompat.getColor(
                                            mActivity!!, R.color.colorVerifiedGreen
                                        )
                                    )
                                }
                                mView.tv_error_pan.visibility = View.VISIBLE
                                getView()?.findViewById<CustomEditText>(R.id.et_name)?.setEnabled(false)
                            } else if(mKycStatus == "-1") {
                                mView.tv_error_pan.text = "KYC Not Verified"
                                mErrorTextView.setTextColor(Color.RED)
                                mView.tv_error_pan.visibility = View.VISIBLE
                                getView()?.findViewById<CustomEditText>(R.id.et_name)?.setEnabled(true)
                            }
                        } else {
                            // A non-zero status shows the server's "message" in a toast, and the
                            // Next button stays hidden.
                            mView.pb_pan.visibility = View.GONE
                            mView.et_pan.isEnabled = true
                            Toast.makeText(
                                mActivity,
                                response.optString("message"),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->
                    mView.pb_pan.visibility = View.GONE
                    mView.et_pan.isEnabled = true
                    // An error with a body has the body parsed as JSON, and its "error" field is
                    // shown; a body that isn't JSON is only printed. With no body, only a
                    // connection failure gets the no-internet toast, and other errors pass
                    // silently.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        val mError = VolleyError(String(error.networkResponse.data))
                        try {
                            if (mError.message != null) {
                                Toast.makeText(
                                    mActivity,
                                    JSONObject(mError.message!!).optString("error"),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        } catch (ex: JSONException) {
                            ex.printStackTrace()
                        }
                    } else if (error is NoConnectionError) {
                        Toast.makeText(
                            mActivity,
                            resources.getString(R.string.no_internet),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                })
        // Each try waits up to 50 seconds. retry always throws the error it gets, so Volley gives
        // up after the first failure instead of trying again.
        jsonRequest.retryPolicy = object : RetryPolicy {
            @Throws(VolleyError::class)
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // On HTTP 401 it first opens the app-wide session-expired dialog, then throws like
                // any other failure.
                if (error.networkResponse?.statusCode == 401) {
                    (activity!!.application as AppApplication).showCommonDailog(activity, getString(R.string.txt_session_expired),getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                }
                throw error
            }
        }
        // A new Volley queue is created for each verify call, using the host activity as its
        // context.
        Volley.newRequestQueue(mActivity).add(jsonRequest)
    }

    /**
     * Drops the listener when the fragment leaves the activity; the activity and session fields
     * stay set.
     */
    override fun onDetach() {
        super.onDetach()
        onFragmentChangeListener = null
    }


}
