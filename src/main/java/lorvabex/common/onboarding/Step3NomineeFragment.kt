/*
 * Collects the nominees for one onboarding step and hands them to the hosting OnBoardingActivity,
 * which makes the step-three API call. The form depends on mSession.exchangeNseBseMfu. Values "1"
 * and "3" use a single-nominee form that proceed() validates and sends. Value "2" uses up to three
 * cards: the add button saves them one at a time into a summary table, and Next sends the payload
 * only when the shares total exactly 100. onViewCreated wires the listeners before it fills the
 * form from the "result" JSON in the arguments. mSession.stepNo decides whether the fields are
 * editable and whether Next submits or only moves on.
 */
package lorvabex.common.onboarding

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import lorvabex.utils.AppSession
import lorvabex.utils.OnFragmentChangeListener
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.customView.CustomTextViewRegular
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONObject
import tvs.moneycount.R
import android.text.TextUtils
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import lorvabex.utils.customView.CustomEditText
import org.json.JSONArray
import lorvabex.utils.customView.CustomButton
import kotlinx.android.synthetic.main.fragment_nominee.*
import android.widget.LinearLayout

/**
 * Step 3 of onboarding: collects up to three nominees and hands the payload to OnBoardingActivity.
 * The "1" path ends in callCreateIiNStepThreeApi, the "3" path in callCreateCanStepThreeApi, and
 * proceedWithBseData uses callCreateUccStepThreeApi. Every call passes step number 3 and mIInId.
 *
 * Onboarding step that collects up to three nominees. Each nominee has an input card
 * (cv_nominee_N) and a row in a summary table. The add button walks the cards in order and keeps
 * mBseNominees filled with every nominee field.
 */
class Step3NomineeFragment : Fragment() {
    /**
     * Set to the host activity in onAttach. Next uses it when stepNo is not 2, and Back always
     * uses it, to swap fragments while passing mBundle along.
     */
    private var onFragmentChangeListener: OnFragmentChangeListener? = null
    /**
     * Holds the fragment arguments, captured in getDataFromBundle. They go unchanged to
     * replaceFragments on Next or Back, so the neighbouring steps get the same bundle.
     */
    private var mBundle: Bundle? = null
    private var mStepNoToProceed = 0
    /**
     * Non-null only when the host is OnBoardingActivity. Every API call and snackbar goes through
     * mActivity?., so none of them runs under any other host.
     */
    private var mActivity: OnBoardingActivity? = null
    /**
     * The shared AppSession obtained in onAttach. Its exchangeNseBseMfu picks the visible form and
     * the payload shape. Its stepNo decides whether the fields start locked and whether Next
     * submits.
     */
    var mSession: AppSession? = null
    private var mDomainName = ""
    private var mAppId = ""
    /**
     * The id sent with every step-three call. For exchange "1" it is the bundle's iinid. For "2"
     * it is uccid from the result JSON, and for any other value it is canid from that JSON. Both
     * of those fall back to iinid when the key is absent.
     */
    private var mIInId = ""
    /**
     * This is checked as at least 1 before the share total matters, and matched against 1 to 3 in
     * proceedWithBseData.
     * Counts the nominee cards saved, from 0 to 3. It decides which card the next tap of btn_add
     * validates; saving only increments it, the edit and delete handlers set it back.
     * This count records which nominee slots are in use, and the delete and save checks read it.
     */
    private var mClickCount = 0
    /**
     * Holds the share text for nominee 1. It is copied from et_nominee_applicable_1 in
     * bseViewVisibility, or from nominee1Percent in the exchange "1" branch of
     * initiateUiDataViaBundle. The two fields below take their values from the share fields of
     * cards 2 and 3.
     */
    private var mNomineePercent1: String = "0"
    private var mNomineePercent2: String = "0"
    private var mNomineePercent3: String = "0"
    /**
     * Captures the host only when it is OnBoardingActivity. Under any other host, mActivity,
     * mSession and onFragmentChangeListener stay null, and the mSession!! reads in later callbacks
     * depend on this host.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnBoardingActivity) {
            this.mActivity = context
            this.mSession = AppSession.getInstance(context)
            onFragmentChangeListener = context
        }
    }
    /**
     * Changes from "0" to "1" the first time the nominee 1 minor box is tapped, and no code here
     * sets it back.
     */
    private var mClickCheckCount1: String = "0"
    /**
     * Records whether nominee 2's minor box was ever tapped. After a tap, an unticked box saves as
     * "N"; if the box was never touched, the flag saves as an empty string.
     */
    private var mClickCheckCount2: String = "0"
    /**
     * Does the same as the counter above for nominee 3's minor box, and so decides between "N" and
     * an empty flag for that nominee.
     */
    private var mClickCheckCount3: String = "0"
    /**
     * Becomes true when the row 1 edit icon is tapped and false when row 1 is deleted. While it is
     * true, saving card 1 keeps the summary rows that are already showing instead of showing row 1
     * alone.
     */
    private var isEdit1Click: Boolean = false
    private var isDelete1Click: Boolean = false
    /**
     * Works like isEdit1Click for card 2. While it is true, saving card 2 keeps the current rows
     * instead of showing rows 1 and 2.
     */
    private var isEdit2Click: Boolean = false
    private var isDelete2Click: Boolean = false
    /**
     * Works like isEdit1Click for card 3. While it is true, saving card 3 keeps the current rows
     * instead of showing all three.
     */
    private var isEdit3Click: Boolean = false
    private var isDelete3Click: Boolean = false
    /**
     * Minor flag for each nominee, holding "Y", "N" or "". Nominee 1 starts at "N" and nominees 2
     * and 3 start at "".
     * Holds "Y" when the nominee 1 minor box is ticked and "N" otherwise. It starts as "N" to
     * match an unticked box and the hidden groups.
     */
    private var isMinorFlag1: String = "N"
    /**
     * Sent as nominee2MinorFlag by both the add button and the Skip handler. Whatever it holds at
     * that moment goes out unchanged.
     */
    private var isMinorFlag2: String = ""
    /**
     * Sent as nominee3MinorFlag, following the same rules as the nominee 2 flag.
     */
    private var isMinorFlag3: String = ""
    /**
     * Fixed at "100". proceed() sends it as the single nominee's percentage on the exchange "3"
     * path; the exchange "1" path writes a literal "100" itself.
     */
    private var mNomineePercent: String = "100"
    /**
     * Blanks and hides all three DOB error labels, not only the label of the field being edited.
     * Every DOB watcher calls it on each change, before its own afterTextChanged may show one
     * label again.
     */
    private fun clearErrorMessage() {
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_1).text = ""
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_1).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_2).text = ""
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_2).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_3).text = ""
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_3).visibility = View.INVISIBLE
    }

    /**
     * Writes the picked date from myCalendar into dateofBirth_1 as dd-MM-yyyy, formatted with
     * Locale.US. The setText triggers mDateTextWatcher, which then checks the new text against
     * today.
     */
    private fun updateLabel() {
        val sdf = SimpleDateFormat("dd-MM-yyyy", Locale.US)
        view!!.findViewById<EditText>(R.id.dateofBirth_1).setText(sdf.format(myCalendar.time))
    }

    // Declare Listener for EditText - DOB
    private val mDateTextWatcher: TextWatcher = object : TextWatcher {
        // For a given edit this runs before afterTextChanged. The DOB labels are therefore cleared
        // first, and only the checks in afterTextChanged can bring nominee 1's label back.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            clearErrorMessage()
        }

        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        // Compares with today only a trimmed text of exactly ten characters that is not the
        // placeholder DD-MM-YYYY in any case. Any other length shows the invalid-DOB message,
        // including an empty field or an eight-character date typed without leading zeros.
        override fun afterTextChanged(s: Editable) {
            if (view!!.findViewById<EditText>(R.id.dateofBirth_1).text.toString()
                    .trim { it <= ' ' }.length == 10 && !view!!.findViewById<EditText>(
                    R.id.dateofBirth_1
                ).text.toString()
                    .equals("DD-MM-YYYY", ignoreCase = true)
            ) {
                // Formats today with the same dd-MM-yyyy pattern, so compareDates parses both
                // strings the same way. Both parse to midnight, so a birth date of today compares
                // as equal rather than earlier.
                val todayDate = SimpleDateFormat(
                    "dd-MM-yyyy",
                    Locale.getDefault()
                ).format(Date())
                compareDates(
                    view!!.findViewById<EditText>(R.id.dateofBirth_1).text.toString()
                        .trim { it <= ' ' },
                    todayDate
                )
            } else {
                view!!.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_1)
                    .text = getString(R.string.ivalid_dob)
                view!!.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_1)
                    .visibility = View.VISIBLE
            }
        }
    }
    /**
     * One calendar is shared by all three date pickers and their listeners. Each picker opens at
     * the date chosen last in any of them. A listener stores the chosen date here before its age
     * check, so a refused date is still where the next picker starts.
     */
    val myCalendar: Calendar = Calendar.getInstance()

    // Rejects a birth date more than 18 years back, otherwise shows it in the field
    val date =
        DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            myCalendar[Calendar.YEAR] = year
            // DatePickerDialog months are zero-based, as Calendar.MONTH is, so the value is stored
            // without adjustment.
            myCalendar[Calendar.MONTH] = monthOfYear
            myCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth
            // dateCheck is the current moment minus 18 years. A chosen date earlier than dateCheck
            // is refused with a snackbar and leaves the field unchanged. Example: a date 20 years
            // back lies before dateCheck and is refused; a date 10 years back lies after it and is
            // written by updateLabel.
            val dateCheck = Calendar.getInstance()
            dateCheck.add(Calendar.YEAR, -18)

            if (dateCheck.after(myCalendar)) {
                // The snackbar needs the activity as its context, so without an OnBoardingActivity
                // host a refused date shows no message.
                if(mActivity !=null)
                    UtilityKotlin.onSnackFailureWithoutAction(view!!.findViewById<View>(R.id.dateofBirth_1), "Minor Nominee should not be more than 18yrs of age.",mActivity!!)
            } else{
                updateLabel()
            }
        }

    /**
     * Parses both dd-MM-yyyy strings and shows the invalid-DOB message on nominee 1 when the birth
     * date is today or later. It hides the message only for a date strictly before today. Example:
     * with today as the second argument, yesterday hides the label and tomorrow shows it.
     */
    private fun compareDates(psDate1: String, psDate2: String) {
        val dateFormat = SimpleDateFormat("dd-MM-yyyy")
        val date1 = dateFormat.parse(psDate1)
        val date2 = dateFormat.parse(psDate2)
        if (date1.compareTo(date2) > 0) {
            view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_1)!!.text =
                getString(R.string.ivalid_dob)
            view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_1)!!.visibility =
                View.VISIBLE
        }
        else if (date1.compareTo(date2) < 0) {
            view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_1)!!.text = ""
            view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_1)!!.visibility =
                View.INVISIBLE
        } else if (date1.compareTo(date2) == 0) {
            view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_1)!!.text =
                getString(R.string.ivalid_dob)
            view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_1)!!.visibility =
                View.VISIBLE
        }
    }

    /**
     * Formats myCalendar the same way as updateLabel but writes it into dob_2, which triggers
     * mDateTextWatcher2.
     */
    private fun updateLabel2() {
        val sdf = SimpleDateFormat(
            "dd-MM-yyyy",
            Locale.US
        )
        view!!.findViewById<EditText>(R.id.dob_2).setText(sdf.format(myCalendar.time))
    }

    /**
     * Same rules as mDateTextWatcher, applied to dob_2 and its error label.
     */
    // Declare Listener for EditText - DOB
    private val mDateTextWatcher2: TextWatcher = object : TextWatcher {
        // Every change to dob_2 clears all three DOB labels, including those of nominees 1 and 3.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            clearErrorMessage()
        }

        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        // Applies the same length and placeholder rules as the nominee 1 watcher, but reports on
        // tv_error_dob_2 and compares through compareDates2.
        override fun afterTextChanged(s: Editable) {
            if (view!!.findViewById<EditText>(R.id.dob_2).text.toString().trim {
                    it <= ' '
                }.length == 10 && !view!!.findViewById<EditText>(R.id.dob_2).text.toString().equals(
                    "DD-MM-YYYY",
                    ignoreCase = true
                )
            ) {
                val todayDate = SimpleDateFormat(
                    "dd-MM-yyyy",
                    Locale.getDefault()
                ).format(Date())
                compareDates2(
                    view!!.findViewById<EditText>(R.id.dob_2).text.toString().trim { it <= ' ' },
                    todayDate
                )
            } else {
                view!!.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_2).text =
                    getString(R.string.ivalid_dob)
                view!!.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_2).visibility =
                    View.VISIBLE
            }
        }
    }

    /**
     * Compares the same way as compareDates but writes to tv_error_dob_2: a date of today or later
     * shows the error, and an earlier date hides it.
     */
    private fun compareDates2(psDate1: String, psDate2: String) {
        val dateFormat = SimpleDateFormat("dd-MM-yyyy")
        val date1 = dateFormat.parse(psDate1)
        val date2 = dateFormat.parse(psDate2)
        if (date1.compareTo(date2) > 0) {
            view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_2)!!.text =
                getString(R.string.ivalid_dob)
            view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_2)!!.visibility =
                View.VISIBLE
        } else if (date1.compareTo(date2) < 0) {
            view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_2)!!.text = ""
            view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_2)!!.visibility =
                View.INVISIBLE
        } else if (date1.compareTo(date2) == 0) {
            view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_2)!!.text =
                getString(R.string.ivalid_dob)
            view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_2)!!.visibility =
                View.VISIBLE
        }
    }

    /**
     * Formats myCalendar the same way as updateLabel but writes it into dob_3, which triggers
     * mDateTextWatcher3.
     */
    private fun updateLabel3() {
        val sdf = SimpleDateFormat(
            "dd-MM-yyyy",
            Locale.US
        )
        view!!.findViewById<EditText>(R.id.dob_3).setText(sdf.format(myCalendar.time))
    }

    // Declare Listener for EditText - DOB
    private val mDateTextWatcher3: TextWatcher = object : TextWatcher {
        // Every change to dob_3 clears all three DOB labels, as the other two watchers do.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            clearErrorMessage()
        }

        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        // Applies the same ten-character and placeholder rules as the other DOB watchers,
        // reporting on tv_error_dob_3 through compareDates3.
        override fun afterTextChanged(s: Editable) {
            if (view!!.findViewById<EditText>(R.id.dob_3).text.toString().trim {
                    it <= ' '
                }.length == 10 && !view!!.findViewById<EditText>(R.id.dob_3).text.toString().equals(
                    "DD-MM-YYYY",
                    ignoreCase = true
                )
            ) {
                val todayDate = SimpleDateFormat(
                    "dd-MM-yyyy",
                    Locale.getDefault()
                ).format(Date())
                compareDates3(
                    view!!.findViewById<EditText>(R.id.dob_3).text.toString().trim { it <= ' ' },
                    todayDate
                )
            } else {
                view!!.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_3).text =
                    getString(R.string.ivalid_dob)
                view!!.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_3).visibility =
                    View.VISIBLE
            }
        }
    }

    /**
     * Compares the same way as compareDates for nominee 3: a date of today or later shows
     * tv_error_dob_3, and an earlier date hides it.
     */
    private fun compareDates3(psDate1: String, psDate2: String) {
        val dateFormat = SimpleDateFormat("dd-MM-yyyy")
        val date1 = dateFormat.parse(psDate1)
        val date2 = dateFormat.parse(psDate2)
        if (date1.compareTo(date2) > 0) {
            view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_3)!!.text =
                getString(R.string.ivalid_dob)
            view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_3)!!.visibility =
                View.VISIBLE
        } else if (date1.compareTo(date2) < 0) {
            view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_3)!!.text = ""
            view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_3)!!.visibility =
                View.INVISIBLE
        } else if (date1.compareTo(date2) == 0) {
            view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_3)!!.text =
                getString(R.string.ivalid_dob)
            view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_3)!!.visibility =
                View.VISIBLE
        }
    }

    /**
     * The same object goes out for every mClickCount in proceedWithBseData.
     * Rebuilt on every tap of the add button. The keys are nominee1 to nominee3, each with Name,
     * Relation, Percent, MinorFlag, Dob and Guardian.
     */
    val mBseNominees = JSONObject()

    /**
     * Applies the same 18-year rule as date, but an accepted date goes into dob_2 through
     * updateLabel2.
     */
    val date2 =
        DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            myCalendar[Calendar.YEAR] = year
            myCalendar[Calendar.MONTH] = monthOfYear
            myCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth
            val dateCheck = Calendar.getInstance()
            dateCheck.add(Calendar.YEAR, -18)

            if (dateCheck.after(myCalendar)) {
                if(mActivity !=null)
                    UtilityKotlin.onSnackFailureWithoutAction(view!!.findViewById<View>(R.id.dateofBirth_1), "Minor Nominee should not be more than 18yrs of age.",mActivity!!)
            } else{
                updateLabel2()
            }
        }
    /**
     * Applies the same 18-year rule for nominee 3; an accepted date goes into dob_3 through
     * updateLabel3.
     */
    val date3 =
        DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            myCalendar[Calendar.YEAR] = year
            myCalendar[Calendar.MONTH] = monthOfYear
            myCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth
            val dateCheck = Calendar.getInstance()
            dateCheck.add(Calendar.YEAR, -18)

            if (dateCheck.after(myCalendar)) {
                if(mActivity !=null)
                    UtilityKotlin.onSnackFailureWithoutAction(view!!.findViewById<View>(R.id.dateofBirth_1), "Minor Nominee should not be more than 18yrs of age.",mActivity!!)
            } else{
                updateLabel3()
            }
        }

    /**
     * Only inflates fragment_nominee, without attaching it to the container. All view lookups and
     * listeners wait for onViewCreated, when requireView() and the synthetic properties can be
     * used.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_nominee, container, false)
    }

    /**
     * Reads the arguments and parses "result" as the saved nominee JSON. It then picks mIInId and
     * the visible form for the current exchange, and fills the form last. The visibility calls
     * come first, so saved data can overwrite the default share of 100 that bseViewVisibility
     * writes.
     */
    private fun getDataFromBundle() {
        mBundle = arguments
        // The "result" argument must hold a JSON object. Its stepNo, uccid, canid, nominees and
        // the flat nominee keys are all read from this object.
        val mObOnBoardingNominee = JSONObject(mBundle?.getString("result"))
        mDomainName=mBundle?.getString("domain_name").toString()
        mStepNoToProceed = mObOnBoardingNominee.optInt("stepNo")
        mAppId = mBundle?.getString("appid").toString()
        // exchangeNseBseMfu is compared as a string. "1" and "2" each have a branch, and every
        // other value, including "3", takes the last branch.
        if (mSession!!.exchangeNseBseMfu == "1") {
            //nse
            mIInId = mBundle?.getString("iinid").toString()
            //Visible  Nominee Name and Relation to Nominee only
            nseViewVisibility()
        } else if (mSession!!.exchangeNseBseMfu == "2") {
            // For exchange "2", a uccid in the result JSON takes precedence over the bundle's
            // iinid.
            mIInId = if (mObOnBoardingNominee.has("uccid")) {
                mObOnBoardingNominee.optString("uccid")
            } else {
                mBundle?.getString("iinid").toString()
            }
            bseViewVisibility()
        } else {
            // The last branch hides Skip and, after nseViewVisibility, also hides the relation
            // group, so only the nominee name field is left to fill.
            requireView().findViewById<TextView>(R.id.btn_skip_nominee).visibility = View.GONE
            //Visible  Nominee Name and Relation to Nominee only
            nseViewVisibility()
            requireView().findViewById<Group>(R.id.grp_nse_nse_nominee_rel).visibility = View.GONE
            // For this branch, a canid in the result JSON takes precedence over the bundle's
            // iinid.
            mIInId = if (mObOnBoardingNominee.has("canid")) {
                mObOnBoardingNominee.optString("canid")
            } else {
                mBundle?.getString("iinid").toString()
            }
        }
        // Runs after the branches above, so the form being filled is the one just made visible. It
        // is also the last step, so the watchers and defaults are already in place.
        initiateUiDataViaBundle(mObOnBoardingNominee)
    }

    /**
     * Shows the single-nominee name and relation groups and hides the whole multi-nominee
     * container ll_bse_view.
     */
    private fun nseViewVisibility() {
        requireView().findViewById<Group>(R.id.grp_nse_nse_nominee_name).visibility = View.VISIBLE
        requireView().findViewById<Group>(R.id.grp_nse_nse_nominee_rel).visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.ll_bse_view).visibility = View.GONE
    }

    /**
     * Hides the single-nominee groups and shows the multi-nominee container and card 1. It sets
     * nominee 1's share to 100, so a lone nominee already totals 100. The current share texts are
     * then copied into mNomineePercent1 to mNomineePercent3.
     */
    private fun bseViewVisibility() {
        requireView().findViewById<Group>(R.id.grp_nse_nse_nominee_name).visibility = View.GONE
        requireView().findViewById<Group>(R.id.grp_nse_nse_nominee_rel).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.ll_bse_view).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.cv_nominee_1).visibility = View.VISIBLE
        if (requireView().findViewById<ConstraintLayout>(R.id.cv_nominee_1).visibility == View.VISIBLE  && requireView().findViewById<ConstraintLayout>(R.id.cv_nominee_2).visibility == View.GONE && requireView().findViewById<ConstraintLayout>(R.id.cv_nominee_3).visibility == View.GONE) {
            requireView().findViewById<CustomEditText>(R.id.et_nominee_applicable_1).setText("100")
            mNomineePercent1 =
                requireView().findViewById<CustomEditText>(R.id.et_nominee_applicable_1).text.toString()
        } else {
            requireView().findViewById<CustomEditText>(R.id.et_nominee_applicable_1).setText("100")
            mNomineePercent1 =
                requireView().findViewById<CustomEditText>(R.id.et_nominee_applicable_1).text.toString()
        }
        // Reads shares 2 and 3 as the layout holds them at this point, before saved data is filled
        // in.
        mNomineePercent2 =
            requireView().findViewById<CustomEditText>(R.id.et_nominee_2_applicable).text.toString()
        mNomineePercent3 =
            requireView().findViewById<CustomEditText>(R.id.et_nominee_3_applicable).text.toString()
    }

    /**
     * setListener runs before getDataFromBundle. The DOB watchers are therefore attached when
     * saved dates are written into the fields, and those dates are checked as they arrive.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListener()
        getDataFromBundle()
        // Any stepNo other than 2 locks the fields and shows the edit icon that unlocks them. With
        // stepNo 2 the fields stay editable and the icon is hidden.
        if (mSession?.stepNo != 2) {
            disableUi()
            requireView().findViewById<ImageView>(R.id.iv_nominee_form_edit).visibility =
                View.VISIBLE
        } else {
            enableUi()
            requireView().findViewById<ImageView>(R.id.iv_nominee_form_edit).visibility = View.GONE
        }
    }

    /**
     * Copies saved nominee values into the form of the current exchange. A value is skipped when
     * it is empty or its text is "null" in any case, which is how optString renders a missing key
     * and a JSON null. Skipped fields keep their layout text or default.
     */
    private fun initiateUiDataViaBundle(mJsonViewData: JSONObject) {
        if (mSession!!.exchangeNseBseMfu == "1") {
            if (!TextUtils.isEmpty(mJsonViewData.optString("nominee1Name")) && !mJsonViewData.optString(
                    "nominee1Name"
                ).equals("null", true)
            ) {
                requireView().findViewById<CustomEditText>(R.id.et_nominee_name)
                    .setText(mJsonViewData.optString("nominee1Name"))
            }
            if (!TextUtils.isEmpty(mJsonViewData.optString("nominee1Relation")) && !mJsonViewData.optString(
                    "nominee1Relation"
                ).equals("null", true)
            ) {
                requireView().findViewById<CustomEditText>(R.id.et_nominee_relation)
                    .setText(mJsonViewData.optString("nominee1Relation"))
            }
            // For exchange "1" the saved share goes into mNomineePercent1 only; no share field is
            // filled here.
            if (!TextUtils.isEmpty(mJsonViewData.optString("nominee1Percent")) && !mJsonViewData.optString(
                    "nominee1Percent"
                ).equals("null", true)
            ) {
                mNomineePercent1 = mJsonViewData.optString("nominee1Percent")
            }
        } else if (mSession!!.exchangeNseBseMfu == "2") {
            if (!TextUtils.isEmpty(mJsonViewData.optString("nominee1Name")) && !mJsonViewData.optString(
                    "nominee1Name"
                ).equals("null", true)
            ) {
                requireView().findViewById<CustomEditText>(R.id.et_nominee_name_1)
                    .setText(mJsonViewData.optString("nominee1Name"))
            }
            if (!TextUtils.isEmpty(mJsonViewData.optString("nominee1Relation")) && !mJsonViewData.optString(
                    "nominee1Relation"
                ).equals("null", true)
            ) {
                requireView().findViewById<CustomEditText>(R.id.et_nominee_relation_1)
                    .setText(mJsonViewData.optString("nominee1Relation"))
            }
            if (!TextUtils.isEmpty(mJsonViewData.optString("nominee1Percent")) && !mJsonViewData.optString(
                    "nominee1Percent"
                ).equals("null", true)
            ) {
                // When a saved share exists, it replaces the 100 that bseViewVisibility wrote a
                // moment earlier.
                requireView().findViewById<CustomEditText>(R.id.et_nominee_applicable_1)
                    .setText(mJsonViewData.optString("nominee1Percent"))
            }
            if (!TextUtils.isEmpty(mJsonViewData.optString("nominee1Dob")) && !mJsonViewData.optString(
                    "nominee1Dob"
                ).equals("null", true)
            ) {
                // Setting a DOB here triggers mDateTextWatcher, so a saved date of today or later
                // shows its error as soon as the form opens.
                requireView().findViewById<EditText>(R.id.dateofBirth_1)
                    .setText(mJsonViewData.optString("nominee1Dob"))
            }
            if (!TextUtils.isEmpty(mJsonViewData.optString("nominee1Guardian")) && !mJsonViewData.optString(
                    "nominee1Guardian"
                ).equals("null", true)
            ) {
                requireView().findViewById<CustomEditText>(R.id.et_guardian_name_1)
                    .setText(mJsonViewData.optString("nominee1Guardian"))
            }
            if (!TextUtils.isEmpty(mJsonViewData.optString("nominee1MinorFlag")) && !mJsonViewData.optString(
                    "nominee1MinorFlag"
                ).equals("null", true)
            ) {
                // Only "y" or "Y" ticks the box, and any other non-empty value unticks it. An
                // empty or "null" flag leaves the box as the layout set it.
                if (mJsonViewData.optString("nominee1MinorFlag").equals("y", true)) {
                    requireView().findViewById<CheckBox>(R.id.cb_nominee_1).isChecked = true
                } else {
                    requireView().findViewById<CheckBox>(R.id.cb_nominee_1).isChecked = false
                }
            }
            // Nominee 2 keys fill card 2's fields under the same empty and "null" rules as nominee
            // 1.
            if (!TextUtils.isEmpty(mJsonViewData.optString("nominee2Name")) && !mJsonViewData.optString(
                    "nominee2Name"
                ).equals("null", true)
            ) {
                requireView().findViewById<CustomEditText>(R.id.et_nominee_2_name)
                    .setText(mJsonViewData.optString("nominee2Name"))
            }
            if (!TextUtils.isEmpty(mJsonViewData.optString("nominee2Relation")) && !mJsonViewData.optString(
                    "nominee2Relation"
                ).equals("null", true)
            ) {
                requireView().findViewById<CustomEditText>(R.id.et_nominee_2_relation)
                    .setText(mJsonViewData.optString("nominee2Relation"))
            }
            if (!TextUtils.isEmpty(mJsonViewData.optString("nominee2Percent")) && !mJsonViewData.optString(
                    "nominee2Percent"
                ).equals("null", true)
            ) {
                requireView().findViewById<CustomEditText>(R.id.et_nominee_2_applicable)
                    .setText(mJsonViewData.optString("nominee2Percent"))
            }
            if (!TextUtils.isEmpty(mJsonViewData.optString("nominee2Dob")) && !mJsonViewData.optString(
                    "nominee2Dob"
                ).equals("null", true)
            ) {
                requireView().findViewById<EditText>(R.id.dob_2)
                    .setText(mJsonViewData.optString("nominee2Dob"))
            }
            if (!TextUtils.isEmpty(mJsonViewData.optString("nominee2Guardian")) && !mJsonViewData.optString(
                    "nominee2Guardian"
                ).equals("null", true)
            ) {
                requireView().findViewById<CustomEditText>(R.id.et_guardian_name_2)
                    .setText(mJsonViewData.optString("nominee2Guardian"))
            }
            if (!TextUtils.isEmpty(mJsonViewData.optString("nominee2MinorFlag")) && !mJsonViewData.optString(
                    "nominee2MinorFlag"
                ).equals("null", true)
            ) {
                if (mJsonViewData.optString("nominee2MinorFlag").equals("y", true)) {
                    requireView().findViewById<CheckBox>(R.id.cb_nominee_2).isChecked = true
                } else {
                    requireView().findViewById<CheckBox>(R.id.cb_nominee_2).isChecked = false
                }
            }
            // Nominee 3 keys fill card 3's fields under the same rules.
            if (!TextUtils.isEmpty(mJsonViewData.optString("nominee3Name")) && !mJsonViewData.optString(
                    "nominee3Name"
                ).equals("null", true)
            ) {
                requireView().findViewById<CustomEditText>(R.id.et_nominee_3_name)
                    .setText(mJsonViewData.optString("nominee3Name"))
            }
            if (!TextUtils.isEmpty(mJsonViewData.optString("nominee3Relation")) && !mJsonViewData.optString(
                    "nominee3Relation"
                ).equals("null", true)
            ) {
                requireView().findViewById<CustomEditText>(R.id.et_nominee_3_relation)
                    .setText(mJsonViewData.optString("nominee3Relation"))
            }
            if (!TextUtils.isEmpty(mJsonViewData.optString("nominee3Percent")) && !mJsonViewData.optString(
                    "nominee3Percent"
                ).equals("null", true)
            ) {
                requireView().findViewById<CustomEditText>(R.id.et_nominee_3_applicable)
                    .setText(mJsonViewData.optString("nominee3Percent"))
            }
            if (!TextUtils.isEmpty(mJsonViewData.optString("nominee3Dob")) && !mJsonViewData.optString(
                    "nominee3Dob"
                ).equals("null", true)
            ) {
                requireView().findViewById<EditText>(R.id.dob_3)
                    .setText(mJsonViewData.optString("nominee3Dob"))
            }
            if (!TextUtils.isEmpty(mJsonViewData.optString("nominee3Guardian")) && !mJsonViewData.optString(
                    "nominee3Guardian"
                ).equals("null", true)
            ) {
                requireView().findViewById<CustomEditText>(R.id.et_guardian_name_3)
                    .setText(mJsonViewData.optString("nominee3Guardian"))
            }
            if (!TextUtils.isEmpty(mJsonViewData.optString("nominee3MinorFlag")) && !mJsonViewData.optString(
                    "nominee3MinorFlag"
                ).equals("null", true)
            ) {
                if (mJsonViewData.optString("nominee3MinorFlag").equals("y", true)) {
                    requireView().findViewById<CheckBox>(R.id.cb_nominee_3).isChecked = true
                } else {
                    requireView().findViewById<CheckBox>(R.id.cb_nominee_3).isChecked = false
                }
            }
        } else if (mSession!!.exchangeNseBseMfu == "3") {
            // For this exchange the saved nominees come as a JSON array of objects that carry
            // nomineeName. Only one object is kept in mObjectNominee.
            var mObjectNominee = JSONObject()
            // If the array is missing, mObjectNominee stays an empty object, optString returns an
            // empty name, and the name field is left alone.
            val jsonArray: JSONArray? = mJsonViewData.optJSONArray("nominees")
            jsonArray?.let {
                // the last nominee in the list is the one shown
                for (i in 0 until jsonArray.length()) {
                    mObjectNominee = jsonArray.getJSONObject(i)
                }
            }
            if (!TextUtils.isEmpty(mObjectNominee.optString("nomineeName")) && !mObjectNominee.optString(
                    "nomineeName"
                ).equals("null", true)
            ) {

                requireView().findViewById<CustomEditText>(R.id.et_nominee_name).setText(mObjectNominee.optString("nomineeName"))
            }
        }
    }

    /**
     * Enables seventeen nominee text and date fields across both forms, whichever form is visible.
     * Checkboxes and buttons are not changed here.
     */
    private fun enableUi() {

        requireView().findViewById<CustomEditText>(R.id.et_nominee_name).isEnabled = true
        requireView().findViewById<CustomEditText>(R.id.et_nominee_relation).isEnabled = true
        requireView().findViewById<CustomEditText>(R.id.et_nominee_name_1).isEnabled = true
        requireView().findViewById<CustomEditText>(R.id.et_nominee_2_name).isEnabled = true
        requireView().findViewById<CustomEditText>(R.id.et_nominee_3_name).isEnabled = true
        requireView().findViewById<CustomEditText>(R.id.et_nominee_relation_1).isEnabled = true
        requireView().findViewById<CustomEditText>(R.id.et_nominee_2_relation).isEnabled = true
        requireView().findViewById<CustomEditText>(R.id.et_nominee_3_relation).isEnabled = true
        requireView().findViewById<CustomEditText>(R.id.et_nominee_applicable_1).isEnabled = true
        requireView().findViewById<CustomEditText>(R.id.et_nominee_2_applicable).isEnabled = true
        requireView().findViewById<CustomEditText>(R.id.et_nominee_3_applicable).isEnabled = true
        requireView().findViewById<EditText>(R.id.dateofBirth_1).isEnabled = true
        requireView().findViewById<EditText>(R.id.dob_2).isEnabled = true
        requireView().findViewById<EditText>(R.id.dob_3).isEnabled = true
        requireView().findViewById<CustomEditText>(R.id.et_guardian_name_1).isEnabled = true
        requireView().findViewById<CustomEditText>(R.id.et_guardian_name_2).isEnabled = true
        requireView().findViewById<CustomEditText>(R.id.et_guardian_name_3).isEnabled = true

        //hide edit button
        requireView().findViewById<ImageView>(R.id.iv_nominee_form_edit).visibility = View.GONE


    }
    /**
     * Disables the same seventeen fields that enableUi enables. Disabled DOB fields also stop
     * receiving the clicks that open the date pickers.
     */
    private fun disableUi() {
        view!!.findViewById<CustomEditText>(R.id.et_nominee_name).isEnabled = false
        view!!.findViewById<CustomEditText>(R.id.et_nominee_relation).isEnabled = false

        view!!.findViewById<CustomEditText>(R.id.et_nominee_name_1).isEnabled = false
        view!!.findViewById<CustomEditText>(R.id.et_nominee_2_name).isEnabled = false
        view!!.findViewById<CustomEditText>(R.id.et_nominee_3_name).isEnabled = false


        view!!.findViewById<CustomEditText>(R.id.et_nominee_relation_1).isEnabled = false
        view!!.findViewById<CustomEditText>(R.id.et_nominee_2_relation).isEnabled = false
        view!!.findViewById<CustomEditText>(R.id.et_nominee_3_relation).isEnabled = false

        view!!.findViewById<CustomEditText>(R.id.et_nominee_applicable_1).isEnabled = false
        view!!.findViewById<CustomEditText>(R.id.et_nominee_2_applicable).isEnabled = false
        view!!.findViewById<CustomEditText>(R.id.et_nominee_3_applicable).isEnabled = false

        view!!.findViewById<EditText>(R.id.dateofBirth_1).isEnabled = false
        view!!.findViewById<EditText>(R.id.dob_2).isEnabled = false
        view!!.findViewById<EditText>(R.id.dob_3).isEnabled = false

        view!!.findViewById<CustomEditText>(R.id.et_guardian_name_1).isEnabled = false
        view!!.findViewById<CustomEditText>(R.id.et_guardian_name_2).isEnabled = false
        view!!.findViewById<CustomEditText>(R.id.et_guardian_name_3).isEnabled = false
    }

    /**
     * Validates and sends the single-nominee form. For "1", the name and then the relation must be
     * non-empty. For "3", only the name is required. Each check stops at the first empty field.
     */
    private fun proceed() {
        if (mSession!!.exchangeNseBseMfu == "1")
            // Compares the raw field text with an empty string; the values are trimmed only when
            // they are put into the payload.
            if (view!!.findViewById<CustomEditText>(R.id.et_nominee_name).text.toString() == "") {
                onNomineeNameValidate()
            } else if (view!!.findViewById<CustomEditText>(R.id.et_nominee_relation).text.toString() == "") {
                onNomineeRelationValidate()
            } else {
                // Builds the payload as {nominee1: {name, relation, percent}}, with the share
                // fixed at "100" because this form holds one nominee.
                val payload = JSONObject()
                val nominee = JSONObject()

                nominee.put("name", view!!.findViewById<CustomEditText>(R.id.et_nominee_name).text.toString().trim())
                nominee.put("relation", view!!.findViewById<CustomEditText>(R.id.et_nominee_relation).text.toString().trim())
                nominee.put("percent", "100")

                payload.put("nominee1", nominee)

                if (mSession!!.exchangeNseBseMfu == "1") {
                    // Sends step 3 with mIInId, which for this exchange is the bundle's iinid.
                    mActivity?.callCreateIiNStepThreeApi(3, mIInId, payload)
                } else if (mSession!!.exchangeNseBseMfu == "2") {
                    mActivity?.callCreateUccStepThreeApi(3, mIInId, payload)
                }
            }
        else if (mSession!!.exchangeNseBseMfu == "3") {
            // This branch requires only the name; relation is not checked, and its group was
            // hidden in getDataFromBundle.
            if (view!!.findViewById<CustomEditText>(R.id.et_nominee_name).text.toString() == "") {
                onNomineeNameValidate()
            } else {
                val payload = JSONObject()
                val nominee = JSONObject()

                when (mSession!!.exchangeNseBseMfu) {
                    "1" -> {
                        nominee.put("name", view!!.findViewById<CustomEditText>(R.id.et_nominee_name).text.toString().trim())
                        nominee.put("relation", view!!.findViewById<CustomEditText>(R.id.et_nominee_relation).text.toString().trim())
                        nominee.put("percent", mNomineePercent.trim())
                        payload.put("nominee1", nominee)
                        mActivity?.callCreateIiNStepThreeApi(3, mIInId, payload)
                    }
                    "2" -> {
                        nominee.put("name", view!!.findViewById<CustomEditText>(R.id.et_nominee_name).text.toString().trim())
                        nominee.put("relation", view!!.findViewById<CustomEditText>(R.id.et_nominee_relation).text.toString().trim())
                        nominee.put("percent", mNomineePercent.trim())
                        payload.put("nominee1", nominee)
                        mActivity?.callCreateUccStepThreeApi(3, mIInId, payload)
                    }
                    else -> {
                        // For this exchange the API takes a JSON array rather than an object. With
                        // one nominee it holds a single element whose percentage is
                        // mNomineePercent, that is "100".
                        val payloads = JSONArray()
                        nominee.put("nomineeName", view!!.findViewById<CustomEditText>(R.id.et_nominee_name).text.toString().trim())
                        nominee.put("percentage", mNomineePercent.trim())
                        payloads.put(nominee)
                        // The CAN call uses mIInId, which for this exchange is canid from the
                        // result JSON when present.
                        mActivity?.callCreateCanStepThreeApi(3, mIInId, payloads)
                    }
                }
            }
        }
    }

    /**
     * Sends mBseNominees exactly as the last add-button tap built it; a count of 0 sends nothing.
     * onNextNomineeClick calls it only after checking that mClickCount is at least 1 and the
     * shares total 100.
     */
    private fun proceedWithBseData() {
        when (mClickCount) {
            1 -> {
                mActivity?.callCreateUccStepThreeApi(3, mIInId, mBseNominees)
            }
            2 -> {
                mActivity?.callCreateUccStepThreeApi(3, mIInId, mBseNominees)
            }
            3 -> {
                mActivity?.callCreateUccStepThreeApi(3, mIInId, mBseNominees)
            }
        }
    }

    /**
     * Runs after onViewCreated and again each time the fragment resumes. Empty shares for nominees
     * 2 and 3 become "0", so the three shares can be summed as integers.
     */
    override fun onResume() {
        super.onResume()
        if (view!!.findViewById<CustomEditText>(R.id.et_nominee_2_applicable).text.toString() == "")
            view!!.findViewById<CustomEditText>(R.id.et_nominee_2_applicable).setText("0")

        if (view!!.findViewById<CustomEditText>(R.id.et_nominee_3_applicable).text.toString() == "")
            view!!.findViewById<CustomEditText>(R.id.et_nominee_3_applicable).setText("0")

        // With at least one nominee saved and a total of exactly 100, the add button is hidden.
        // Example: 60 + 40 + 0 hides it, while 60 + 30 + 0 leaves it visible.
        if (mClickCount >= 1){
            if((view!!.findViewById<CustomEditText>(R.id.et_nominee_applicable_1).text.toString().toInt() +
                            view!!.findViewById<CustomEditText>(R.id.et_nominee_2_applicable).text.toString().toInt() +
                            view!!.findViewById<CustomEditText>(R.id.et_nominee_3_applicable).text.toString().toInt()) == 100){
                view!!.findViewById<TextView>(R.id.btn_add).visibility = View.GONE
                // The early return keeps the button hidden; every other path falls through and
                // makes it visible.
                return
            }
        }
        view!!.findViewById<TextView>(R.id.btn_add).visibility = View.VISIBLE
    }

    /**
     * Sets the starting state of Next for exchange "2" and wires every click and text listener. It
     * must run after the view exists, because it uses the synthetic view properties and view!!.
     */
    private fun setListener() {
        if (mSession!!.exchangeNseBseMfu == "2") {
            // For a newly created fragment mClickCount is 0 here, so Next starts disabled with the
            // grey background until a save brings the total to 100.
            if (mClickCount >= 1) {
                if((view!!.findViewById<CustomEditText>(R.id.et_nominee_applicable_1).text.toString().toInt() +
                                view!!.findViewById<CustomEditText>(R.id.et_nominee_2_applicable).text.toString().toInt() +
                                view!!.findViewById<CustomEditText>(R.id.et_nominee_3_applicable).text.toString().toInt()) == 100){
                    // Next is enabled, clickable and blue only while at least one nominee is saved
                    // and the three shares sum to 100.
                    view!!.findViewById<CustomButton>(R.id.btn_next_nominee).isEnabled = true
                    view!!.findViewById<CustomButton>(R.id.btn_next_nominee).isClickable = true
                    view!!.findViewById<CustomButton>(R.id.btn_next_nominee).setBackgroundResource(R.drawable.background_blue)
                } else {
                    view!!.findViewById<CustomButton>(R.id.btn_next_nominee).isEnabled = false
                    view!!.findViewById<CustomButton>(R.id.btn_next_nominee).isClickable = false
                    view!!.findViewById<CustomButton>(R.id.btn_next_nominee).setBackgroundResource(R.drawable.btn_disable)
                }
            } else {
                view!!.findViewById<CustomButton>(R.id.btn_next_nominee).isEnabled = false
                view!!.findViewById<CustomButton>(R.id.btn_next_nominee).isClickable = false
                view!!.findViewById<CustomButton>(R.id.btn_next_nominee).setBackgroundResource(R.drawable.btn_disable)
            }
        }

        // Validates the nominee entry currently shown, copies it into the summary table,
        // moves on to the next nominee card and stores all nominee details.
        btn_add.setOnClickListener {
            // Each tap validates the card that mClickCount selects: 0 is card 1, 1 is card 2 and 2
            // is card 3. With the minor box ticked, five fields are required in order: name,
            // relation, share, DOB and guardian. With it unticked only the first three are
            // required, and the first empty one shows its error and ends the branch.
            if (mClickCount == 0) {
                if (cb_nominee_1.isChecked) {
                    if (et_nominee_name_1.text.toString() == "") onNomineeName1Validate() else if ((et_nominee_relation_1.text.toString() == ""
                                )
                    ) onNomineeRelation1Validate() else if (et_nominee_applicable_1.text.toString() == "") onNomineeApplicable1Validate() else if (dateofBirth_1.text.toString() == "") onNomineeDob1Validate() else if ((et_guardian_name_1.text.toString() == "")) onNomineeGuard1Validate() else {
                        // The count goes up before the total check below, so that check's
                        // mClickCount >= 1 test always passes in this branch and the total alone
                        // decides what opens next.
                        mClickCount++
                        tv_name_1.text = et_nominee_name_1.text.toString().trim { it <= ' ' }
                        tv_rel_1.text = et_nominee_relation_1.text.toString().trim { it <= ' ' }
                        tv_per_1.text = et_nominee_applicable_1.text.toString().trim { it <= ' ' }
                        ll_nominee_table.visibility = View.VISIBLE
                        table_headers.visibility = View.VISIBLE
                        // After an edit, each summary row stays if it was already VISIBLE and is
                        // set to GONE otherwise, so rows of nominees saved earlier keep showing. A
                        // fresh save shows row 1 only.
                        if (isEdit1Click) {
                            if (row_1.visibility == View.VISIBLE) row_1.visibility =
                                View.VISIBLE else row_1.visibility =
                                View.GONE
                            if (row_2.visibility == View.VISIBLE) row_2.visibility =
                                View.VISIBLE else row_2.visibility =
                                View.GONE
                            if (row_3.visibility == View.VISIBLE) row_3.visibility =
                                View.VISIBLE else row_3.visibility =
                                View.GONE
                        } else {
                            row_1.visibility = View.VISIBLE
                            row_2.visibility = View.GONE
                            row_3.visibility = View.GONE
                        }

                        // Empty shares become "0" so the toInt sum below always has digits from
                        // cards 2 and 3, even before they are filled.
                        if (et_nominee_2_applicable.text.toString().isEmpty()) et_nominee_2_applicable.setText(
                            "0"
                        )
                        if (et_nominee_3_applicable.text.toString().isEmpty()) et_nominee_3_applicable.setText(
                            "0"
                        )
                        // A total of exactly 100 ends adding: the add button and cards 1 and 2 are
                        // hidden. Any other total hides card 1 and opens card 2 for the next
                        // nominee. Example: a share of 100 gives 100 + 0 + 0 and stops; a share of
                        // 70 gives 70 and opens card 2.
                        if (mClickCount >= 1) {
                            if (et_nominee_applicable_1.text.toString().toInt() + et_nominee_2_applicable.text.toString()
                                    .toInt() + et_nominee_3_applicable.text.toString()
                                    .toInt() == 100
                            ) {
                                btn_add.visibility = View.GONE
                                cv_nominee_1.visibility = View.GONE
                                cv_nominee_2.visibility = View.GONE
                            } else {
                                btn_add.visibility = View.VISIBLE
                                cv_nominee_1.visibility = View.GONE
                                cv_nominee_2.visibility = View.VISIBLE
                            }
                        }
                        // isMinorFlag1 is only ever "Y" or "N", so this block runs on every save
                        // and refreshes all three flags from the checkboxes.
                        if (!TextUtils.isEmpty(isMinorFlag1) || !TextUtils.isEmpty(
                                isMinorFlag2
                            ) || !TextUtils.isEmpty(isMinorFlag3)
                        ) {
                            // Nominee 1's flag follows its box directly: ticked gives "Y" and
                            // unticked gives "N".
                            if (cb_nominee_1.isChecked) {
                                isMinorFlag1 = "Y"
                            } else {
                                isMinorFlag1 = "N"
                            }
                            // An unticked box for nominee 2 gives "N" only if the user tapped it
                            // at some point, which sets mClickCheckCount2 to "1". A box never
                            // touched gives an empty flag. Example: tick then untick gives "N";
                            // never tapped gives "".
                            if (cb_nominee_2.isChecked) {
                                isMinorFlag2 = "Y"
                            } else {
                                if (mClickCheckCount2 != "0") {
                                    isMinorFlag2 = "N"
                                } else {
                                    isMinorFlag2 = ""
                                }
                            }
                            // Nominee 3's flag follows the same rule, using mClickCheckCount3.
                            if (cb_nominee_3.isChecked) {
                                isMinorFlag3 = "Y"
                            } else {
                                if (mClickCheckCount3 != "0") {
                                    isMinorFlag3 = "N"
                                } else {
                                    isMinorFlag3 = ""
                                }
                            }
                        }
                    }
                } else {
                    // Without the minor box, DOB and guardian are not required. The save steps
                    // that follow are the same as in the ticked case.
                    if (et_nominee_name_1.text.toString() == "") {
                        onNomineeName1Validate()
                    } else if ((et_nominee_relation_1.text.toString() == ""
                                )
                    ) {
                        onNomineeRelation1Validate()
                    } else if (et_nominee_applicable_1.text.toString() == "") {
                        onNomineeApplicable1Validate()
                    } else {
                        // The counter is raised before the rows and total are handled here too, so
                        // the total check below always runs.
                        mClickCount++

                        tv_name_1.text = et_nominee_name_1.text.toString().trim { it <= ' ' }
                        tv_rel_1.text = et_nominee_relation_1.text.toString().trim { it <= ' ' }
                        tv_per_1.text = et_nominee_applicable_1.text.toString().trim { it <= ' ' }
                        ll_nominee_table.visibility = View.VISIBLE
                        table_headers.visibility = View.VISIBLE
                        if (isEdit1Click) {
                            if (row_1.visibility == View.VISIBLE) row_1.visibility =
                                View.VISIBLE else row_1.visibility =
                                View.GONE
                            if (row_2.visibility == View.VISIBLE) row_2.visibility =
                                View.VISIBLE else row_2.visibility =
                                View.GONE
                            if (row_3.visibility == View.VISIBLE) row_3.visibility =
                                View.VISIBLE else row_3.visibility =
                                View.GONE
                        } else {
                            // A fresh save of nominee 1 shows only row 1, whatever rows were
                            // visible before.
                            row_1.visibility = View.VISIBLE
                            row_2.visibility = View.GONE
                            row_3.visibility = View.GONE
                        }
                        if (et_nominee_2_applicable.text.toString().isEmpty()) et_nominee_2_applicable.setText(
                            "0"
                        )
                        if (et_nominee_3_applicable.text.toString().isEmpty()) et_nominee_3_applicable.setText(
                            "0"
                        )
                        // Works like the ticked case. Example: 100 hides the add button and both
                        // cards; 40 hides card 1 and opens card 2.
                        if (mClickCount >= 1) {
                            if (et_nominee_applicable_1.text.toString().toInt() + et_nominee_2_applicable.text.toString()
                                    .toInt() + et_nominee_3_applicable.text.toString()
                                    .toInt() == 100
                            ) {
                                btn_add.visibility = View.GONE
                                cv_nominee_1.visibility = View.GONE
                                cv_nominee_2.visibility = View.GONE
                            } else {
                                btn_add.visibility = View.VISIBLE
                                cv_nominee_1.visibility = View.GONE
                                cv_nominee_2.visibility = View.VISIBLE
                            }
                        }
                        if (!TextUtils.isEmpty(isMinorFlag1) || !TextUtils.isEmpty(
                                isMinorFlag2
                            ) || !TextUtils.isEmpty(isMinorFlag3)
                        ) {
                            if (cb_nominee_1.isChecked) {
                                isMinorFlag1 = "Y"
                            } else {
                                isMinorFlag1 = "N"
                            }
                            if (cb_nominee_2.isChecked) {
                                isMinorFlag2 = "Y"
                            } else {
                                if (mClickCheckCount2 != "0") {
                                    isMinorFlag2 = "N"
                                } else {
                                    isMinorFlag2 = ""
                                }
                            }
                            if (cb_nominee_3.isChecked) {
                                isMinorFlag3 = "Y"
                            } else {
                                if (mClickCheckCount3 != "0") {
                                    isMinorFlag3 = "N"
                                } else {
                                    isMinorFlag3 = ""
                                }
                            }
                        }
                    }
                }
            } else if (mClickCount == 1) {
                // Card 2 uses the same validation order as card 1, and its minor box decides
                // whether DOB and guardian are required.
                if (cb_nominee_2.isChecked) {
                    if (et_nominee_2_name.text.toString() == "") {
                        onNomineeName2Validate()
                    } else if ((et_nominee_2_relation.text.toString() == ""
                                )
                    ) {
                        onNomineeRelation2Validate()
                    } else if (et_nominee_2_applicable.text.toString() == "") {
                        onNomineeApplicable2Validate()
                    } else if (dob_2.text.toString() == "") {
                        onNomineeDob2Validate()
                    } else if ((et_guardian_name_2.text.toString() == "")) {
                        onNomineeGuard2Validate()
                    } else {
                        // After this, mClickCount is 2, so the next tap validates card 3.
                        mClickCount++
                        if (et_nominee_2_applicable.text.toString().isEmpty()) et_nominee_2_applicable.setText(
                            "0"
                        )
                        if (et_nominee_3_applicable.text.toString().isEmpty()) et_nominee_3_applicable.setText(
                            "0"
                        )
                        tv_name_2.text = et_nominee_2_name.text.toString().trim { it <= ' ' }
                        tv_rel_2.text = et_nominee_2_relation.text.toString().trim { it <= ' ' }
                        tv_share_2.text =
                            et_nominee_2_applicable.text.toString().trim { it <= ' ' }
                        ll_nominee_table.visibility = View.VISIBLE
                        table_headers.visibility = View.VISIBLE
                        if (isEdit2Click) {
                            if (row_1.visibility == View.VISIBLE) row_1.visibility =
                                View.VISIBLE else row_1.visibility =
                                View.GONE
                            if (row_2.visibility == View.VISIBLE) row_2.visibility =
                                View.VISIBLE else row_2.visibility =
                                View.GONE
                            if (row_3.visibility == View.VISIBLE) row_3.visibility =
                                View.VISIBLE else row_3.visibility =
                                View.GONE
                        } else {
                            // A fresh save of nominee 2 shows rows 1 and 2 and hides row 3.
                            row_1.visibility = View.VISIBLE
                            row_2.visibility = View.VISIBLE
                            row_3.visibility = View.GONE
                        }
                        // A total of 100 closes every card and hides the add button. Otherwise
                        // card 3 opens and the add button keeps its current visibility. Example:
                        // 50 + 30 + 0 = 80 opens card 3, and 50 + 50 + 0 = 100 stops.
                        if (mClickCount >= 1) {
                            if (et_nominee_applicable_1.text.toString().toInt() + et_nominee_2_applicable.text.toString()
                                    .toInt() + et_nominee_3_applicable.text.toString()
                                    .toInt() == 100
                            ) {
                                btn_add.visibility = View.GONE
                                cv_nominee_1.visibility = View.GONE
                                cv_nominee_2.visibility = View.GONE
                                cv_nominee_3.visibility = View.GONE
                            } else {
                                cv_nominee_1.visibility = View.GONE
                                cv_nominee_2.visibility = View.GONE
                                cv_nominee_3.visibility = View.VISIBLE
                            }
                        }
                        // Refreshes the three minor flags the same way the card 1 save does, so a
                        // box changed on an earlier card is also captured here.
                        if (!TextUtils.isEmpty(isMinorFlag1) || !TextUtils.isEmpty(
                                isMinorFlag2
                            ) || !TextUtils.isEmpty(isMinorFlag3)
                        ) {
                            if (cb_nominee_1.isChecked) {
                                isMinorFlag1 = "Y"
                            } else {
                                isMinorFlag1 = "N"
                            }
                            if (cb_nominee_2.isChecked) {
                                isMinorFlag2 = "Y"
                            } else {
                                if (mClickCheckCount2 != "0") {
                                    isMinorFlag2 = "N"
                                } else {
                                    isMinorFlag2 = ""
                                }
                            }
                            if (cb_nominee_3.isChecked) {
                                isMinorFlag3 = "Y"
                            } else {
                                if (mClickCheckCount3 != "0") {
                                    isMinorFlag3 = "N"
                                } else {
                                    isMinorFlag3 = ""
                                }
                            }
                        }
                    }
                } else {
                    // An unticked card 2 needs only a name, relation and share.
                    if (et_nominee_2_name.text.toString() == "") {
                        onNomineeName2Validate()
                    } else if ((et_nominee_2_relation.text.toString() == ""
                                )
                    ) {
                        onNomineeRelation2Validate()
                    } else if (et_nominee_2_applicable.text.toString() == "") {
                        onNomineeApplicable2Validate()
                    } else {
                        mClickCount++
                        if (et_nominee_2_applicable.text.toString().isEmpty()) et_nominee_2_applicable.setText(
                            "0"
                        )
                        if (et_nominee_3_applicable.text.toString().isEmpty()) et_nominee_3_applicable.setText(
                            "0"
                        )
                        tv_name_2.text = et_nominee_2_name.text.toString().trim { it <= ' ' }
                        tv_rel_2.text = et_nominee_2_relation.text.toString().trim { it <= ' ' }
                        tv_share_2.text =
                            et_nominee_2_applicable.text.toString().trim { it <= ' ' }
                        ll_nominee_table.visibility = View.VISIBLE
                        table_headers.visibility = View.VISIBLE
                        if (isEdit2Click) {
                            if (row_1.visibility == View.VISIBLE) row_1.visibility =
                                View.VISIBLE else row_1.visibility =
                                View.GONE
                            if (row_2.visibility == View.VISIBLE) row_2.visibility =
                                View.VISIBLE else row_2.visibility =
                                View.GONE
                            if (row_3.visibility == View.VISIBLE) row_3.visibility =
                                View.VISIBLE else row_3.visibility =
                                View.GONE
                        } else {
                            // A fresh save of nominee 2 shows rows 1 and 2, as in the ticked
                            // branch.
                            row_1.visibility = View.VISIBLE
                            row_2.visibility = View.VISIBLE
                            row_3.visibility = View.GONE
                        }
                        // Works like the ticked case: 100 hides everything, and any other total
                        // opens card 3.
                        if (mClickCount >= 1) {
                            if (et_nominee_applicable_1.text.toString().toInt() + et_nominee_2_applicable.text.toString()
                                    .toInt() + et_nominee_3_applicable.text.toString()
                                    .toInt() == 100
                            ) {
                                btn_add.visibility = View.GONE
                                cv_nominee_1.visibility = View.GONE
                                cv_nominee_2.visibility = View.GONE
                                cv_nominee_3.visibility = View.GONE
                            } else {
                                cv_nominee_1.visibility = View.GONE
                                cv_nominee_2.visibility = View.GONE
                                cv_nominee_3.visibility = View.VISIBLE
                            }
                        }
                        if (!TextUtils.isEmpty(isMinorFlag1) || !TextUtils.isEmpty(
                                isMinorFlag2
                            ) || !TextUtils.isEmpty(isMinorFlag3)
                        ) {
                            if (cb_nominee_1.isChecked) {
                                isMinorFlag1 = "Y"
                            } else {
                                isMinorFlag1 = "N"
                            }
                            if (cb_nominee_2.isChecked) {
                                isMinorFlag2 = "Y"
                            } else {
                                if (mClickCheckCount2 != "0") {
                                    isMinorFlag2 = "N"
                                } else {
                                    isMinorFlag2 = ""
                                }
                            }
                            if (cb_nominee_3.isChecked) {
                                isMinorFlag3 = "Y"
                            } else {
                                if (mClickCheckCount3 != "0") {
                                    isMinorFlag3 = "N"
                                } else {
                                    isMinorFlag3 = ""
                                }
                            }
                        }
                    }
                }
            } else if (mClickCount == 2) {
                // Card 3 is the last. After a successful save all cards are hidden whatever the
                // total, and only a total of 100 also hides the add button.
                if (cb_nominee_3.isChecked) {
                    if (et_nominee_3_name.text.toString() == "") {
                        onNomineeName3Validate()
                    } else if ((et_nominee_3_relation.text.toString() == ""
                                )
                    ) {
                        onNomineeRelation3Validate()
                    } else if (et_nominee_3_applicable.text.toString() == "") {
                        onNomineeApplicable3Validate()
                    } else if (dob_3.text.toString() == "") {
                        onNomineeDob3Validate()
                    } else if ((et_guardian_name_3.text.toString() == "")) {
                        onNomineeGuard3Validate()
                    } else {
                        // After this save mClickCount is 3, so a further tap reaches the limit
                        // branch below.
                        mClickCount++
                        if (et_nominee_2_applicable.text.toString().isEmpty()) et_nominee_2_applicable.setText(
                            "0"
                        )
                        if (et_nominee_3_applicable.text.toString().isEmpty()) et_nominee_3_applicable.setText(
                            "0"
                        )
                        tv_name_3.text = et_nominee_3_name.text.toString().trim { it <= ' ' }
                        tv_rel_3.text = et_nominee_3_relation.text.toString().trim { it <= ' ' }
                        tv_share_3.text =
                            et_nominee_3_applicable.text.toString().trim { it <= ' ' }
                        ll_nominee_table.visibility = View.VISIBLE
                        table_headers.visibility = View.VISIBLE
                        if (isEdit3Click) {
                            if (row_1.visibility == View.VISIBLE) row_1.visibility =
                                View.VISIBLE else row_1.visibility =
                                View.GONE
                            if (row_2.visibility == View.VISIBLE) row_2.visibility =
                                View.VISIBLE else row_2.visibility =
                                View.GONE
                            if (row_3.visibility == View.VISIBLE) row_3.visibility =
                                View.VISIBLE else row_3.visibility =
                                View.GONE
                        } else {
                            // A fresh save of nominee 3 shows all three rows.
                            row_1.visibility = View.VISIBLE
                            row_2.visibility = View.VISIBLE
                            row_3.visibility = View.VISIBLE
                        }

                        // Example: 50 + 30 + 20 = 100 hides the add button as well as the cards.
                        if (mClickCount >= 1) {
                            if (et_nominee_applicable_1.text.toString().toInt() + et_nominee_2_applicable.text.toString()
                                    .toInt() + et_nominee_3_applicable.text.toString()
                                    .toInt() == 100
                            ) {
                                btn_add.visibility = View.GONE
                                cv_nominee_1.visibility = View.GONE
                                cv_nominee_2.visibility = View.GONE
                                cv_nominee_3.visibility = View.GONE
                            } else {
                                cv_nominee_1.visibility = View.GONE
                                cv_nominee_2.visibility = View.GONE
                                cv_nominee_3.visibility = View.GONE
                            }
                        }
                        if (!TextUtils.isEmpty(isMinorFlag1) || !TextUtils.isEmpty(
                                isMinorFlag2
                            ) || !TextUtils.isEmpty(isMinorFlag3)
                        ) {
                            if (cb_nominee_1.isChecked) {
                                isMinorFlag1 = "Y"
                            } else {
                                isMinorFlag1 = "N"
                            }
                            if (cb_nominee_2.isChecked) {
                                isMinorFlag2 = "Y"
                            } else {
                                if (mClickCheckCount2 != "0") {
                                    isMinorFlag2 = "N"
                                } else {
                                    isMinorFlag2 = ""
                                }
                            }
                            if (cb_nominee_3.isChecked) {
                                isMinorFlag3 = "Y"
                            } else {
                                if (mClickCheckCount3 != "0") {
                                    isMinorFlag3 = "N"
                                } else {
                                    isMinorFlag3 = ""
                                }
                            }
                        }
                    }
                } else {
                    // An unticked card 3 needs only a name, relation and share.
                    if (et_nominee_3_name.text.toString() == "") {
                        onNomineeName3Validate()
                    } else if ((et_nominee_3_relation.text.toString() == ""
                                )
                    ) {
                        onNomineeRelation3Validate()
                    } else if (et_nominee_3_applicable.text.toString() == "") {
                        onNomineeApplicable3Validate()
                    } else {

                        mClickCount++
                        if (et_nominee_2_applicable.text.toString().isEmpty()) et_nominee_2_applicable.setText(
                            "0"
                        )
                        if (et_nominee_3_applicable.text.toString().isEmpty()) et_nominee_3_applicable.setText(
                            "0"
                        )
                        tv_name_3.text = et_nominee_3_name.text.toString().trim { it <= ' ' }
                        tv_rel_3.text = et_nominee_3_relation.text.toString().trim { it <= ' ' }
                        tv_share_3.text =
                            et_nominee_3_applicable.text.toString().trim { it <= ' ' }
                        ll_nominee_table.visibility = View.VISIBLE
                        table_headers.visibility = View.VISIBLE

                        if (isEdit3Click) {
                            if (row_1.visibility == View.VISIBLE) row_1.visibility =
                                View.VISIBLE else row_1.visibility =
                                View.GONE
                            if (row_2.visibility == View.VISIBLE) row_2.visibility =
                                View.VISIBLE else row_2.visibility =
                                View.GONE
                            if (row_3.visibility == View.VISIBLE) row_3.visibility =
                                View.VISIBLE else row_3.visibility =
                                View.GONE
                        } else {
                            // A fresh save of nominee 3 shows all three rows, as in the ticked
                            // branch.
                            row_1.visibility = View.VISIBLE
                            row_2.visibility = View.VISIBLE
                            row_3.visibility = View.VISIBLE
                        }

                        // Both outcomes close the cards; only a total of 100 also hides the add
                        // button.
                        if (mClickCount >= 1) {
                            if (et_nominee_applicable_1.text.toString().toInt() + et_nominee_2_applicable.text.toString()
                                    .toInt() + et_nominee_3_applicable.text.toString()
                                    .toInt() == 100
                            ) {
                                btn_add.visibility = View.GONE
                                cv_nominee_1.visibility = View.GONE
                                cv_nominee_2.visibility = View.GONE
                                cv_nominee_3.visibility = View.GONE
                            } else {
                                cv_nominee_1.visibility = View.GONE
                                cv_nominee_2.visibility = View.GONE
                                cv_nominee_3.visibility = View.GONE
                            }
                        }
                        if (!TextUtils.isEmpty(isMinorFlag1) || !TextUtils.isEmpty(
                                isMinorFlag2
                            ) || !TextUtils.isEmpty(isMinorFlag3)
                        ) {
                            if (cb_nominee_1.isChecked) {
                                isMinorFlag1 = "Y"
                            } else {
                                isMinorFlag1 = "N"
                            }
                            if (cb_nominee_2.isChecked) {
                                isMinorFlag2 = "Y"
                            } else {
                                if (mClickCheckCount2 != "0") {
                                    isMinorFlag2 = "N"
                                } else {
                                    isMinorFlag2 = ""
                                }
                            }
                            if (cb_nominee_3.isChecked) {
                                isMinorFlag3 = "Y"
                            } else {
                                if (mClickCheckCount3 != "0") {
                                    isMinorFlag3 = "N"
                                } else {
                                    isMinorFlag3 = ""
                                }
                            }
                        }
                    }
                }
            } else if (mClickCount > 2) {
                cv_nominee_1.visibility = View.GONE
                cv_nominee_2.visibility = View.GONE
                cv_nominee_3.visibility = View.GONE
                mActivity?.let {
                    UtilityKotlin.onSnackFailureWithoutAction(
                        cv_nominee_3,
                        "You can add upto 3 nominees only",
                        it
                    )
                }
            }


            // Runs after whichever branch ran above, even when validation failed, so mBseNominees
            // always reflects the current contents of all three cards.
            mBseNominees.put(
                "nominee1Name",
                et_nominee_name_1.text.toString().trim { it <= ' ' })
            mBseNominees.put(
                "nominee1Relation",
                et_nominee_relation_1.text.toString().trim { it <= ' ' })
            // Shares are stored as numbers. Text that does not parse as a double, including an
            // empty field, becomes 0.0. Example: "40" becomes 40.0.
            mBseNominees.put(
                "nominee1Percent",
                et_nominee_applicable_1.text.toString().trim { it <= ' ' }.toDoubleOrNull() ?: 0.0)
            // The flags are read after the branch above may have refreshed them, so they match the
            // checkboxes on a successful save.
            mBseNominees.put("nominee1MinorFlag", isMinorFlag1)
            mBseNominees.put(
                "nominee1Dob", dateofBirth_1.text.toString().trim { it <= ' ' })
            mBseNominees.put(
                "nominee1Guardian",
                et_guardian_name_1.text.toString().trim { it <= ' ' })


            // The nominee 2 and 3 keys are always present; a card that was never saved contributes
            // whatever text its fields hold.
            mBseNominees.put(
                "nominee2Name",
                et_nominee_2_name.text.toString().trim { it <= ' ' })
            mBseNominees.put(
                "nominee2Relation",
                et_nominee_2_relation.text.toString().trim { it <= ' ' })
            mBseNominees.put(
                "nominee2Percent",
                et_nominee_2_applicable.text.toString().trim { it <= ' ' }.toDoubleOrNull() ?: 0.0)
            mBseNominees.put("nominee2MinorFlag", isMinorFlag2)
            mBseNominees.put(
                "nominee2Dob", dob_2.text.toString().trim { it <= ' ' })
            mBseNominees.put(
                "nominee2Guardian",
                et_guardian_name_2.text.toString().trim { it <= ' ' })

            mBseNominees.put(
                "nominee3Name",
                et_nominee_3_name.text.toString().trim { it <= ' ' })
            mBseNominees.put(
                "nominee3Relation",
                et_nominee_3_relation.text.toString().trim { it <= ' ' })
            // Nominee 3's share is parsed with the same 0.0 default when the text is not a number.
            mBseNominees.put(
                "nominee3Percent",
                et_nominee_3_applicable.text.toString().toDoubleOrNull() ?: 0.0
            )
            mBseNominees.put("nominee3MinorFlag", isMinorFlag3)
            mBseNominees.put(
                "nominee3Dob", dob_3.text.toString().trim { it <= ' ' })
            mBseNominees.put(
                "nominee3Guardian",
                et_guardian_name_3.text.toString().trim { it <= ' ' })

            // Only exchange "2" ties Next to the total. The same rule as in the setup at the start
            // of setListener is applied again after every tap.
            if (mSession!!.exchangeNseBseMfu == "2"){
                if (mClickCount >= 1) {
                    if (et_nominee_applicable_1.text.toString().toInt() + et_nominee_2_applicable.text.toString()
                            .toInt() + et_nominee_3_applicable.text.toString()
                            .toInt() == 100
                    ) {
                        btn_next_nominee.isEnabled = true
                        btn_next_nominee.isClickable = true
                        btn_next_nominee!!.setBackgroundResource(R.drawable.background_blue)

                    } else {
                        // Next stays disabled until a later save on btn_add brings the
                        // total back to 100.
                        btn_next_nominee.isEnabled = false
                        btn_next_nominee.isClickable = false
                        btn_next_nominee!!.setBackgroundResource(R.drawable.btn_disable)
                    }
                }else {
                    // With nothing saved yet, Next stays disabled.
                    btn_next_nominee.isEnabled = false
                    btn_next_nominee.isClickable = false
                    btn_next_nominee!!.setBackgroundResource(R.drawable.btn_disable)
                }}
        }

        /**Click Listener on Skip Nominee text**/
        view!!.findViewById<TextView>(R.id.btn_skip_nominee).setOnClickListener {
            onSkipNomineeClick(this, it)
        }


        // The watcher is attached here, before getDataFromBundle writes saved dates, so those
        // dates are checked as well.
        view!!.findViewById<EditText>(R.id.dateofBirth_1).addTextChangedListener(mDateTextWatcher)
        // Tapping the nominee 1 DOB field opens the date picker through onNomineeDob1Click.
        view!!.findViewById<EditText>(R.id.dateofBirth_1).setOnClickListener {
            onNomineeDob1Click(this, it)

        }

        // Wires dob_2 with its own watcher and its own picker, so its errors and accepted dates
        // stay on card 2.
        view!!.findViewById<EditText>(R.id.dob_2).addTextChangedListener(mDateTextWatcher2)
        view!!.findViewById<EditText>(R.id.dob_2).setOnClickListener {
            onNomineeDob2Click(this, it)
        }

        // Wires dob_3 the same way for card 3.
        view!!.findViewById<EditText>(R.id.dob_3).addTextChangedListener(mDateTextWatcher3)
        view!!.findViewById<EditText>(R.id.dob_3).setOnClickListener {
            onNomineeDob3Click(this, it)
        }

        // This is a click listener, not a checked-change listener. Only user taps reach
        // onMinor1Click; setting isChecked from code does not.
        view!!.findViewById<CheckBox>(R.id.cb_nominee_1).setOnClickListener {
            onMinor1Click(this, it)
        }

        // Wires the nominee 2 minor box; tapping it marks the box as touched and applies its new
        // state.
        view!!.findViewById<CheckBox>(R.id.cb_nominee_2).setOnClickListener {
            onMinor2Click(this, it)
        }

        // Wires the nominee 3 minor box in the same way.
        view!!.findViewById<CheckBox>(R.id.cb_nominee_3).setOnClickListener {
            onMinor3Click(this, it)
        }


        /** Click Listener On Proceed Button **/
        view!!.findViewById<CustomButton>(R.id.btn_next_nominee).setOnClickListener {
            // Next either submits or only moves on, depending on stepNo and the exchange.
            onNextNomineeClick(this, it)

        }

        // Delete icons for rows 1 to 3. The first two handlers refuse while a later nominee is
        // saved; row 3 has no such check.
        view!!.findViewById<ImageView>(R.id.iv_del_1).setOnClickListener {
            onDelete1Click(this, it)
        }

        view!!.findViewById<ImageView>(R.id.iv_del_2).setOnClickListener {
            onDelete2Click(this, it)
        }

        view!!.findViewById<ImageView>(R.id.iv_del_3).setOnClickListener {
            onDelete3Click(this, it)

        }

        // Edit icons reopen the matching card and rewind mClickCount, so the next add tap
        // re-validates that nominee.
        view!!.findViewById<ImageView>(R.id.iv_edit_1).setOnClickListener {
            onEdit1Click(this, it)
        }

        view!!.findViewById<ImageView>(R.id.iv_edit_2).setOnClickListener {
            onEdit2Click(this, it)
        }

        view!!.findViewById<ImageView>(R.id.iv_edit_3).setOnClickListener {
            onEdit3Click(this, it)
        }

        /** Click Listener On Back Button **/
        view!!.findViewById<CustomButton>(R.id.btn_prev_nominee).setOnClickListener {
            // Back passes the current bundle and keeps nothing entered on this form.
            onPreviousNomineeClick(this, it)
        }

        view!!.findViewById<ImageView>(R.id.iv_nominee_form_edit).setOnClickListener {
            // The pencil icon unlocks the fields of a step that was already completed.
            onNomineeFormEditClick(this, it)
        }


    }

    /**
     * Resets card 1 to its starting state: empty texts, an unticked box and a share of 100, the
     * same value bseViewVisibility sets.
     */
    private fun clearFirstNominee() {
        requireView().findViewById<CustomEditText>(R.id.et_nominee_name_1).setText("")
        requireView().findViewById<CustomEditText>(R.id.et_nominee_relation_1).setText("")
        requireView().findViewById<CustomEditText>(R.id.et_nominee_applicable_1).setText("100")
        requireView().findViewById<EditText>(R.id.dateofBirth_1).setText("")
        // Unticking the box in code does not run its click listener, so isMinorFlag1 keeps its
        // value until the next save refreshes it.
        requireView().findViewById<CheckBox>(R.id.cb_nominee_1).isChecked = false
        requireView().findViewById<CustomEditText>(R.id.et_guardian_name_1).setText("")
    }

    /**
     * Resets card 2 with a share of "0" rather than empty, so later integer sums still parse and
     * the removed nominee adds nothing.
     */
    private fun clearSecNominee() {
        requireView().findViewById<CustomEditText>(R.id.et_nominee_2_name).setText("")
        requireView().findViewById<CustomEditText>(R.id.et_nominee_2_relation).setText("")
        requireView().findViewById<CustomEditText>(R.id.et_nominee_2_applicable).setText("0")
        requireView().findViewById<EditText>(R.id.dob_2).setText("")
        requireView().findViewById<CheckBox>(R.id.cb_nominee_2).isChecked = false
        requireView().findViewById<CustomEditText>(R.id.et_guardian_name_2).setText("")
    }

    /**
     * Resets card 3 with a share of "0" for the same reason.
     */
    private fun clearThirdNominee() {
        requireView().findViewById<CustomEditText>(R.id.et_nominee_3_name).setText("")
        requireView().findViewById<CustomEditText>(R.id.et_nominee_3_relation).setText("")
        requireView().findViewById<CustomEditText>(R.id.et_nominee_3_applicable).setText("0")
        requireView().findViewById<EditText>(R.id.dob_3).setText("")
        requireView().findViewById<CheckBox>(R.id.cb_nominee_3).isChecked = false
        requireView().findViewById<CustomEditText>(R.id.et_guardian_name_3).setText("")
    }

    /**
     * Reads the box state after the tap. Ticked shows nominee 2's DOB and guardian groups and sets
     * the flag to "Y"; unticked hides them and sets "N". The add button checks the box itself to
     * decide which fields are required.
     */
    private fun onCheck2Click() {
        if (requireView().findViewById<CheckBox>(R.id.cb_nominee_2).isChecked) {
            requireView().findViewById<Group>(R.id.grp_dob_2).visibility = View.VISIBLE
            requireView().findViewById<Group>(R.id.grp_guard_2).visibility = View.VISIBLE
            isMinorFlag2 = "Y"
        } else {
            requireView().findViewById<Group>(R.id.grp_dob_2).visibility = View.GONE
            requireView().findViewById<Group>(R.id.grp_guard_2).visibility = View.GONE
            isMinorFlag2 = "N"
        }
    }

    /**
     * Does the same for nominee 3: the groups follow the box, and the flag becomes "Y" or "N".
     */
    private fun onCheck3Click() {
        if (requireView().findViewById<CheckBox>(R.id.cb_nominee_3).isChecked) {
            requireView().findViewById<Group>(R.id.grp_dob_3).visibility = View.VISIBLE
            requireView().findViewById<Group>(R.id.grp_guard_3).visibility = View.VISIBLE
            isMinorFlag3 = "Y"
        } else {
            requireView().findViewById<Group>(R.id.grp_dob_3).visibility = View.GONE
            requireView().findViewById<Group>(R.id.grp_guard_3).visibility = View.GONE
            isMinorFlag3 = "N"
        }
    }

// Handlers that toggle the minor-guardian groups and show or hide the nominee validation error labels.
    private fun onCheck1Click() {
        // Nominee 1 uses grp_dob and grp_guard, without the number suffix that cards 2 and 3 use.
        // Its flag follows the box in the same way.
        if (getView()?.findViewById<CheckBox>(R.id.cb_nominee_1)!!.isChecked) {
            getView()?.findViewById<Group>(R.id.grp_dob)!!.visibility = View.VISIBLE
            getView()?.findViewById<Group>(R.id.grp_guard)!!.visibility = View.VISIBLE
            isMinorFlag1 = "Y"
        } else {
            getView()?.findViewById<Group>(R.id.grp_dob)!!.visibility = View.GONE
            getView()?.findViewById<Group>(R.id.grp_guard)!!.visibility = View.GONE
            isMinorFlag1 = "N"
        }
    }
    /**
     * Errors for the single-nominee form. The name error and the relation error show one at a
     * time, each hiding the other.
     */
    private fun onNomineeNameValidate() {
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_name)!!.text =
            resources.getString(R.string.nominnee_name_error)
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_name)!!.visibility =
            View.VISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel)!!.visibility =
            View.INVISIBLE
    }
    /**
     * Shows the relation error of the single-nominee form; it is reached only after the name check
     * has passed.
     */
    private fun onNomineeRelationValidate() {
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel)!!.text =
            resources.getString(R.string.nominnee_rel_error)
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel)!!.visibility =
            View.VISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_name)!!.visibility =
            View.INVISIBLE
    }
    /**
     * The multi-nominee form has fifteen error labels: a name, relation, share, DOB and guardian
     * label for each card. This shows nominee 1's name label and hides the other fourteen, so only
     * the first failing field reports.
     */
    private fun onNomineeName1Validate() {
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_name_1)!!.text =
            resources.getString(R.string.nominnee_name_error)
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_name_1)!!.visibility =
            View.VISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_2)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_3)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_name)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_applicable_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_applicable)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_applicable)!!.visibility =
            View.INVISIBLE

        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_2)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_3)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_2)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_3)!!.visibility =
            View.INVISIBLE
    }
    /**
     * Shows nominee 1's relation label with the nominnee_rel_error text and hides the other
     * fourteen labels.
     */
    private fun onNomineeRelation1Validate() {
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_1)!!.text =
            resources.getString(R.string.nominnee_rel_error)
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_1)!!.visibility =
            View.VISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_name_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_2)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_3)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_name)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_applicable_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_applicable)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_applicable)!!.visibility =
            View.INVISIBLE

        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_2)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_3)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_2)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_3)!!.visibility =
            View.INVISIBLE
    }
    /**
     * Shows nominee 2's name label; all other error labels in the multi-nominee form end up
     * hidden.
     */
    private fun onNomineeName2Validate() {
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.text =
            resources.getString(R.string.nominnee_name_error)
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.VISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_2)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_2)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_3)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_name_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_name)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_applicable_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_applicable)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_applicable)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_2)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_3)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_2)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_3)!!.visibility =
            View.INVISIBLE
    }
    /**
     * Shows nominee 2's relation label and hides the other fourteen, including those of cards 1
     * and 3.
     */
    private fun onNomineeRelation2Validate() {
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_2)!!.text =
            resources.getString(R.string.nominnee_rel_error)
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_2)!!.visibility =
            View.VISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_3)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_name_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_name)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_applicable_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_applicable)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_applicable)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_2)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_3)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_2)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_3)!!.visibility =
            View.INVISIBLE
    }
    /**
     * Shows nominee 3's name label; every other label in the multi-nominee form ends up hidden.
     */
    private fun onNomineeName3Validate() {
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_name)!!.text =
            resources.getString(R.string.nominnee_name_error)
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_name)!!.visibility =
            View.VISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_3)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_2)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_3)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_name_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_applicable_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_applicable)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_applicable)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_2)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_3)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_2)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_3)!!.visibility =
            View.INVISIBLE
    }
    /**
     * Shows nominee 3's relation label and hides the other fourteen.
     */
    private fun onNomineeRelation3Validate() {
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_3)!!.text =
            resources.getString(R.string.nominnee_rel_error)
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_3)!!.visibility =
            View.VISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_name)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_2)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_name_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_applicable_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_applicable)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_applicable)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_2)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_3)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_2)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_3)!!.visibility =
            View.INVISIBLE
    }


    // Each helper shows one nominee error message and hides the related error labels.
    private fun onNomineeApplicable1Validate() {
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_applicable_1)!!.text =
            resources.getString(R.string.nominnee_per_error)
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_applicable_1)!!.visibility =
            View.VISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_2)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_3)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_name_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_applicable)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_applicable)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_2)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_3)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_2)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_3)!!.visibility =
            View.INVISIBLE
    }

    /**
     * Shows nominee 2's share label and hides the other fourteen labels.
     */
    private fun onNomineeApplicable2Validate() {
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_applicable)!!.text =
            resources.getString(R.string.nominnee_per_error)
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_applicable)!!.visibility =
            View.VISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_2)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_3)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_name_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_applicable_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_applicable)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_2)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_3)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_2)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_3)!!.visibility =
            View.INVISIBLE
    }

    /**
     * Shows nominee 3's share label and hides the other fourteen labels.
     */
    private fun onNomineeApplicable3Validate() {
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_applicable)!!.text =
            resources.getString(R.string.nominnee_per_error)
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_applicable)!!.visibility =
            View.VISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_2)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_3)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_name_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_applicable_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_applicable)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_2)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_3)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_2)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_3)!!.visibility =
            View.INVISIBLE
    }

    /**
     * Shows nominee 1's DOB label with the nominnee_dob_error text, replacing any invalid-DOB text
     * a watcher put there. It hides every other label except nominee 1's share label.
     */
    private fun onNomineeDob1Validate() {
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_1)!!.text =
            resources.getString(R.string.nominnee_dob_error)
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_1)!!.visibility = View.VISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_2)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_3)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_name_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_applicable)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_applicable)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_2)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_3)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_2)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_3)!!.visibility =
            View.INVISIBLE
    }

    /**
     * Shows nominee 2's DOB label and hides every other label except nominee 2's share label.
     */
    private fun onNomineeDob2Validate() {
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_2)!!.text =
            resources.getString(R.string.nominnee_dob_error)
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_2)!!.visibility = View.VISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_2)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_3)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_name_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_applicable_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_applicable)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_2)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_3)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_3)!!.visibility =
            View.INVISIBLE
    }

    /**
     * Shows nominee 3's DOB label and hides every other label except nominee 3's share label.
     */
    private fun onNomineeDob3Validate() {
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_3)!!.text =
            resources.getString(R.string.nominnee_dob_error)
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_3)!!.visibility = View.VISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_2)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_3)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_name_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_applicable_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_applicable)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_2)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_3)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_2)!!.visibility =
            View.INVISIBLE
    }

    /**
     * Shows nominee 1's guardian label. Nominee 1's share and DOB labels are left as they are, and
     * all others are hidden.
     */
    private fun onNomineeGuard1Validate() {
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_1)!!.text =
            resources.getString(R.string.nominnee_guard_error)
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_1)!!.visibility =
            View.VISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_2)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_3)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_name_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_applicable)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_applicable)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_2)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_3)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_2)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_3)!!.visibility =
            View.INVISIBLE
    }

/**
 * Both checks write the guardian error text into the guardian name error view of slot 2
 * or 3, then hide the other errors so only one shows at a time. Each leaves its own slot's DOB and
 * applicable error views as they were. Call them only while the fragment's view exists and it is
 * attached. If the view is null, the safe call yields null and the non-null cast throws, and
 * resources also needs the fragment attached. Every listed id must resolve to a
 * CustomTextViewRegular in the layout, or the cast fails. Errors use INVISIBLE rather than GONE,
 * so they keep their space and the form does not shift when they toggle.
 */

    // Show the guardian 2 error and hide the other nominee and guardian errors
    private fun onNomineeGuard2Validate() {
        (view?.findViewById<View>(R.id.tv_err_guardian_name_2) as CustomTextViewRegular).setText(
            resources.getString(R.string.nominnee_guard_error)
        )
        (view?.findViewById<View>(R.id.tv_err_guardian_name_2) as CustomTextViewRegular).setVisibility(View.VISIBLE)
        (view?.findViewById<View>(R.id.tv_err_nominee_3_name) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_err_nominee_2_name) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_err_nom_rel_1) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_err_nom_rel_2) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_err_nom_rel_3) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_err_nominee_name_1) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_err_nominee_2_name) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_err_nominee_applicable_1) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_err_nominee_3_applicable) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_err_guardian_name_1) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_err_guardian_name_3) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_error_dob_1) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_error_dob_3) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
    }

    // Show the guardian 3 error and hide the other nominee and guardian errors
    private fun onNomineeGuard3Validate() {
        (view?.findViewById<View>(R.id.tv_err_guardian_name_3) as CustomTextViewRegular).setText(
            resources.getString(R.string.nominnee_guard_error)
        )
        (view?.findViewById<View>(R.id.tv_err_guardian_name_3) as CustomTextViewRegular).setVisibility(View.VISIBLE)
        (view?.findViewById<View>(R.id.tv_err_nominee_3_name) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_err_nominee_2_name) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_err_nom_rel_1) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_err_nom_rel_2) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_err_nom_rel_3) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_err_nominee_name_1) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_err_nominee_2_name) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_err_nominee_applicable_1) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_err_nominee_2_applicable) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_err_guardian_name_1) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_err_guardian_name_2) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_error_dob_1) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_error_dob_2) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
    }


    /**
     * The click handlers take the fragment as a parameter. Because they are declared inside the
     * class, they can read and change its private state and call its private helpers.
     */
    companion object {

        /**
         * stepNo 2 means the form is being filled or edited, so Next validates and submits. Any
         * other stepNo only moves on through replaceFragments(3, ...) with the same bundle and
         * sends nothing.
         */
        private fun onNextNomineeClick(fragment: Step3NomineeFragment, view: View): Unit {
            if (fragment.mSession?.stepNo == 2) {
                // Exchanges "1" and "3" send the single-nominee form, and "2" checks the share
                // total first. Any other value does nothing on Next.
                if (fragment.mSession!!.exchangeNseBseMfu == "1" || fragment.mSession!!.exchangeNseBseMfu == "3") {
                    fragment.proceed()
                } else if (fragment.mSession!!.exchangeNseBseMfu == "2") {
                    // The nominee shares must add up to exactly 100 percent
                    if (fragment.mClickCount >= 1) {
                        // The shares are read again from the fields rather than from mBseNominees,
                        // and toInt needs each field to hold a whole number. Example: 60, 40 and 0
                        // total 100 and submit; 60, 30 and 0 total 90 and show the snackbar.
                        val firstNominee =
                            fragment.requireView().findViewById<CustomEditText>(R.id.et_nominee_applicable_1).text.toString()
                                .toInt()
                        val secondNominee =
                            fragment.requireView().findViewById<CustomEditText>(R.id.et_nominee_2_applicable).text.toString()
                                .toInt()
                        val thirdNominee =
                            fragment.requireView().findViewById<CustomEditText>(R.id.et_nominee_3_applicable).text.toString()
                                .toInt()
                        val totalApplicable = firstNominee + secondNominee + thirdNominee
                        if (totalApplicable == 100) {
                            fragment.proceedWithBseData()
                        } else {
                            // The snackbar is anchored on summary row 1 and needs the activity as
                            // its context.
                            fragment.mActivity?.let {
                                UtilityKotlin.onSnackFailureWithoutAction(
                                    fragment.requireView().findViewById(R.id.row_1),
                                    "Total Nominee Sharing percentage should be equal to 100",
                                    it
                                )
                            }
                        }
                    } else {
                        // When no nominee is saved, the same total message appears, because
                        // nothing has been counted toward 100.
                        fragment.mActivity?.let {
                            UtilityKotlin.onSnackFailureWithoutAction(
                                fragment.requireView().findViewById(R.id.row_1),
                                "Total Nominee Sharing percentage should be equal to 100",
                                it
                            )
                        }
                    }
                }

            } else {
                fragment.onFragmentChangeListener?.replaceFragments(3, fragment.mBundle)
            }

        }

        /**
         * Back always goes to fragment index 1 with the current bundle and saves nothing entered
         * here.
         */
        private fun onPreviousNomineeClick(fragment: Step3NomineeFragment, view: View): Unit {
            fragment.onFragmentChangeListener?.replaceFragments(1, fragment.mBundle)
        }

        /**
         * Unlocking sets stepNo to 2 on the shared session, so the next tap on Next runs the
         * submit path instead of only navigating.
         */
        private fun onNomineeFormEditClick(fragment: Step3NomineeFragment, view: View): Unit {
            fragment.enableUi()
            fragment.mSession?.stepNo = 2
        }

        /**
         * Marks nominee 1's box as touched, then applies its new checked state through
         * onCheck1Click.
         */
        private fun onMinor1Click(
            fragment: Step3NomineeFragment, view: View
        ): Unit {
            fragment.mClickCheckCount1 = "1"
            fragment.onCheck1Click()
        }

        /**
         * Marking nominee 2's box as touched lets a later untick be sent as "N" rather than an
         * empty flag.
         */
        private fun onMinor2Click(
            fragment: Step3NomineeFragment, view: View
        ): Unit {
            fragment.mClickCheckCount2 = "1"
            fragment.onCheck2Click()
        }

        /**
         * Marks nominee 3's box as touched in the same way before onCheck3Click updates its groups
         * and flag.
         */
        private fun onMinor3Click(
            fragment: Step3NomineeFragment, view: View
        ): Unit {
            fragment.mClickCheckCount3 = "1"
            fragment.onCheck3Click()
        }

        /**
         * Overwrites every key of mBseNominees with empty texts and 0.0 shares, except the minor
         * flags of nominees 2 and 3, which keep their current values. It then submits at once,
         * without checking the total or stepNo.
         */
        private fun onSkipNomineeClick(fragment: Step3NomineeFragment, view: View): Unit {
            fragment.mBseNominees.put("nominee1Name", "")
            fragment.mBseNominees.put("nominee1Relation", "")
            fragment.mBseNominees.put("nominee1Percent", 0.0)
            fragment.mBseNominees.put("nominee1MinorFlag", "")
            fragment.mBseNominees.put("nominee1Dob", "")
            fragment.mBseNominees.put("nominee1Guardian", "")

            fragment.mBseNominees.put("nominee2Name", "")
            fragment.mBseNominees.put("nominee2Relation", "")
            fragment.mBseNominees.put("nominee2Percent", 0.0)

            fragment.mBseNominees.put("nominee2MinorFlag", fragment.isMinorFlag2)
            fragment.mBseNominees.put("nominee2Dob", "")
            fragment.mBseNominees.put("nominee2Guardian", "")

            fragment.mBseNominees.put("nominee3Name", "")
            fragment.mBseNominees.put("nominee3Relation", "")
            fragment.mBseNominees.put("nominee3Percent", 0.0)

            fragment.mBseNominees.put("nominee3MinorFlag", fragment.isMinorFlag3)

            fragment.mBseNominees.put("nominee3MinorFlag", fragment.isMinorFlag3)
            fragment.mBseNominees.put("nominee3Dob", "")
            fragment.mBseNominees.put("nominee3Guardian", "")
            fragment.mActivity?.callCreateUccStepThreeApi(
                3,
                fragment.mIInId,
                fragment.mBseNominees
            )
        }

        /**
         * Nominee 1 can be removed only while mClickCount is 0 or 1, that is, while no later
         * nominee is saved. Otherwise a snackbar asks for the others to be deleted first.
         */
        private fun onDelete1Click(fragment: Step3NomineeFragment, view: View): Unit {
            if (fragment.mClickCount > 1) {
                fragment.mActivity?.let {
                    UtilityKotlin.onSnackFailureWithoutAction(
                        fragment.requireView().findViewById(R.id.row_1),
                        "You need to delete other nominees first",
                        it
                    )
                }
            } else {
                // Hides the table and clears card 1, setting its share back to 100. mClickCount
                // returns to 0, so the next add tap validates card 1. The edit flag is dropped, so
                // a later save shows row 1 alone.
                fragment.requireView().findViewById<LinearLayout>(R.id.ll_nominee_table).visibility =
                    View.GONE
                fragment.clearFirstNominee()
                fragment.mClickCount = 0
                fragment.isEdit1Click = false
                fragment.isDelete1Click = true
            }
        }

        /**
         * Refused while nominee 3 is saved, which means mClickCount above 2. Otherwise row 1
         * stays, rows 2 and 3 are hidden, and card 2 is cleared with a share of "0", so it no
         * longer adds to the total.
         */
        private fun onDelete2Click(fragment: Step3NomineeFragment, view: View): Unit {
            if (fragment.mClickCount > 2) {
                fragment.mActivity?.let {
                    UtilityKotlin.onSnackFailureWithoutAction(
                        fragment.requireView().findViewById(R.id.row_1),
                        "Please delete nominee 3 first",
                        it
                    )
                }
            } else {
                fragment.requireView().findViewById<LinearLayout>(R.id.row_1).visibility =
                    View.VISIBLE
                fragment.requireView().findViewById<LinearLayout>(R.id.row_2).visibility =
                    View.GONE
                fragment.requireView().findViewById<LinearLayout>(R.id.row_3).visibility =
                    View.GONE
                fragment.clearSecNominee()
                fragment.mClickCount = 0
                fragment.isEdit2Click = false
                fragment.isDelete2Click = true
            }
        }

        /**
         * Has no guard; nominee 3 is the last card. It keeps rows 1 and 2, clears card 3 to a
         * share of "0", opens card 2 and sets mClickCount to 1, so the next add tap validates card
         * 2. Example: with 50, 30 and 20 saved, the total drops to 80.
         */
        private fun onDelete3Click(fragment: Step3NomineeFragment, view: View): Unit {
            fragment.requireView().findViewById<LinearLayout>(R.id.row_1).visibility =
                View.VISIBLE
            fragment.requireView().findViewById<LinearLayout>(R.id.row_2).visibility =
                View.VISIBLE
            fragment.requireView().findViewById<LinearLayout>(R.id.row_3).visibility =
                View.GONE
            fragment.requireView().findViewById<ConstraintLayout>(R.id.cv_nominee_1).visibility =
                View.GONE
            fragment.requireView().findViewById<ConstraintLayout>(R.id.cv_nominee_2).visibility =
                View.VISIBLE
            fragment.requireView().findViewById<ConstraintLayout>(R.id.cv_nominee_3).visibility =
                View.GONE
            fragment.clearThirdNominee()
            fragment.mClickCount = 1
            fragment.isEdit3Click = false
            fragment.isDelete3Click = true
        }

        /**
         * Rewinds mClickCount to 0, shows only card 1 and the add button, and sets isEdit1Click so
         * the next save keeps the rows already showing. Saving brings mClickCount back to 1; if
         * the total is then 100, the add button hides again.
         */
        private fun onEdit1Click(fragment: Step3NomineeFragment, view: View): Unit {
            fragment.mClickCount = 0
            fragment.requireView().findViewById<ConstraintLayout>(R.id.cv_nominee_1).visibility =
                View.VISIBLE
            fragment.requireView().findViewById<ConstraintLayout>(R.id.cv_nominee_2).visibility =
                View.GONE
            fragment.requireView().findViewById<ConstraintLayout>(R.id.cv_nominee_3).visibility =
                View.GONE
            fragment.requireView().findViewById<TextView>(R.id.btn_add).visibility = View.VISIBLE
            fragment.isEdit1Click = true
        }

        /**
         * Rewinds mClickCount to 1, so the next add tap re-validates card 2, and shows only that
         * card and the add button.
         */
        private fun onEdit2Click(fragment: Step3NomineeFragment, view: View): Unit {
            fragment.mClickCount = 1
            fragment.requireView().findViewById<ConstraintLayout>(R.id.cv_nominee_1).visibility =
                View.GONE
            fragment.requireView().findViewById<ConstraintLayout>(R.id.cv_nominee_2).visibility =
                View.VISIBLE
            fragment.requireView().findViewById<ConstraintLayout>(R.id.cv_nominee_3).visibility =
                View.GONE
            fragment.requireView().findViewById<TextView>(R.id.btn_add).visibility = View.VISIBLE
            fragment.isEdit2Click = true
        }

        /**
         * Rewinds mClickCount to 2 for card 3 in the same way, so saving it takes the count back
         * to 3.
         */
        private fun onEdit3Click(fragment: Step3NomineeFragment, view: View): Unit {
            fragment.mClickCount = 2
            fragment.requireView().findViewById<ConstraintLayout>(R.id.cv_nominee_1).visibility =
                View.GONE
            fragment.requireView().findViewById<ConstraintLayout>(R.id.cv_nominee_2).visibility =
                View.GONE
            fragment.requireView().findViewById<ConstraintLayout>(R.id.cv_nominee_3).visibility =
                View.VISIBLE
            fragment.requireView().findViewById<TextView>(R.id.btn_add).visibility = View.VISIBLE
            fragment.isEdit3Click = true
        }

        /**
         * Opens the date picker on the activity, starting at myCalendar's current date. The choice
         * goes to the date listener, which applies the age rule before writing dateofBirth_1.
         * Without the activity, no picker opens.
         */
        private fun onNomineeDob1Click(fragment: Step3NomineeFragment, view: View): Unit {
            fragment.mActivity?.let {
                DatePickerDialog(
                    it, fragment.date, fragment.myCalendar
                        .get(Calendar.YEAR), fragment.myCalendar
                        .get(Calendar.MONTH), fragment.myCalendar
                        .get(Calendar.DAY_OF_MONTH)
                ).show()
            }
        }

        /**
         * Opens the same picker for nominee 2; date2 handles the result and writes dob_2.
         */
        private fun onNomineeDob2Click(fragment: Step3NomineeFragment, view: View): Unit {
            fragment.mActivity?.let {
                DatePickerDialog(
                    it, fragment.date2, fragment.myCalendar
                        .get(Calendar.YEAR), fragment.myCalendar
                        .get(Calendar.MONTH), fragment.myCalendar
                        .get(Calendar.DAY_OF_MONTH)
                ).show()
            }
        }

        /**
         * Opens the same picker for nominee 3; date3 handles the result and writes dob_3.
         */
        private fun onNomineeDob3Click(fragment: Step3NomineeFragment, view: View): Unit {
            fragment.mActivity?.let {
                DatePickerDialog(
                    it, fragment.date3, fragment.myCalendar
                        .get(Calendar.YEAR), fragment.myCalendar
                        .get(Calendar.MONTH), fragment.myCalendar
                        .get(Calendar.DAY_OF_MONTH)
                ).show()
            }
        }

    }
}
