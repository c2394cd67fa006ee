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

class Step3NomineeFragment : Fragment() {
    private var onFragmentChangeListener: OnFragmentChangeListener? = null
    private var mBundle: Bundle? = null
    private var mStepNoToProceed = 0
    private var mActivity: OnBoardingActivity? = null
    var mSession: AppSession? = null
    private var mDomainName = ""
    private var mAppId = ""
    private var mIInId = ""
    private var mClickCount = 0
    private var mNomineePercent1: String = "0"
    private var mNomineePercent2: String = "0"
    private var mNomineePercent3: String = "0"
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnBoardingActivity) {
            this.mActivity = context as OnBoardingActivity
            this.mSession = AppSession.getInstance(context)
            onFragmentChangeListener = mActivity as OnFragmentChangeListener?
        }
    }
    private var mClickCheckCount1: String = "0"
    private var mClickCheckCount2: String = "0"
    private var mClickCheckCount3: String = "0"
    private var isEdit1Click: Boolean = false
    private var isDelete1Click: Boolean = false
    private var isEdit2Click: Boolean = false
    private var isDelete2Click: Boolean = false
    private var isEdit3Click: Boolean = false
    private var isDelete3Click: Boolean = false
    private var isMinorFlag1: String = "N"
    private var isMinorFlag2: String = ""
    private var isMinorFlag3: String = ""
    private var mNomineePercent: String = "100"
    /**
     * INVISIBLE hides the labels but keeps their space, so the form layout does not shift. Needs a
     * live view; calling it outside the view's lifetime fails on view!!.
     */
    private fun clearErrorMessage() {
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_1).text = ""
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_1).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_2).text = ""
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_2).visibility = View.INVISIBLE
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_3).text = ""
        view!!.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_3).visibility = View.INVISIBLE
    }

    private fun updateLabel() {
        // Locale.US keeps the digits ASCII, so the text matches the 10-character check and the
        // pattern that compareDates parses.
        val sdf = SimpleDateFormat("dd-MM-yyyy", Locale.US)
        view!!.findViewById<EditText>(R.id.dateofBirth_1).setText(sdf.format(myCalendar.time))
    }

    private val mDateTextWatcher: TextWatcher = object : TextWatcher {
        // Clears the error labels of all three nominees on every edit; afterTextChanged then sets
        // only this field's label again.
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

        override fun afterTextChanged(s: Editable) {
            // Ten characters matches the dd-MM-yyyy pattern. The hint text DD-MM-YYYY is also ten
            // characters long, so it is excluded by name. Any other length, empty included, shows
            // the error.
            if (view!!.findViewById<EditText>(R.id.dateofBirth_1).text.toString()
                    .trim { it <= ' ' }.length == 10 && !view!!.findViewById<EditText>(
                    R.id.dateofBirth_1
                ).text.toString()
                    .equals("DD-MM-YYYY", ignoreCase = true)
            ) {
                // Today has no time part, so a birth date of today parses to the same instant and
                // compares equal.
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
                // Setting the label here runs after onTextChanged has cleared it, so the error
                // stays visible for a malformed entry.
                view!!.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_1)
                    .text = getString(R.string.ivalid_dob)
                view!!.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_1)
                    .visibility = View.VISIBLE
            }
        }
    }
    /**
     * Shared by all three date listeners: each one overwrites it with the picked day before
     * formatting, so it holds only the most recent pick, including one that was rejected.
     */
    val myCalendar: Calendar = Calendar.getInstance()

    // Rejects a birth date more than 18 years back, otherwise shows it in the field
    val date =
        DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            myCalendar[Calendar.YEAR] = year
            myCalendar[Calendar.MONTH] = monthOfYear
            myCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth
            val dateCheck = Calendar.getInstance()
            // Cut-off is today minus 18 years. A day picked 19 years back is earlier than it and
            // rejected; one 17 years back passes and is shown.
            dateCheck.add(Calendar.YEAR, -18)

            // Calendar.after is strict, so a day exactly on the cut-off is accepted.
            if (dateCheck.after(myCalendar)) {
                // mActivity is only set when attached to OnBoardingActivity; otherwise no snackbar
                // is shown and the field keeps its old text.
                if(mActivity !=null)
                    UtilityKotlin.onSnackFailureWithoutAction(view!!.findViewById<View>(R.id.dateofBirth_1), "Minor Nominee should not be more than 18yrs of age.",mActivity!!)
            } else{
                updateLabel()
            }
        }

    /**
     * Only a date strictly before today clears the error; today and any future date both show it.
     * Both strings must follow dd-MM-yyyy, so parse reads them the same way.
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
     * Same as updateLabel, but writes to the second nominee's field.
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
    private val mDateTextWatcher2: TextWatcher = object : TextWatcher {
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
     * Same rules as compareDates: only a past date clears the dob_2 error.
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

    private fun updateLabel3() {
        val sdf = SimpleDateFormat(
            "dd-MM-yyyy",
            Locale.US
        )
        view!!.findViewById<EditText>(R.id.dob_3).setText(sdf.format(myCalendar.time))
    }

    private val mDateTextWatcher3: TextWatcher = object : TextWatcher {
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

    val arrayElementOneArrayElementOne = JSONObject()

    /**
     * Same 18-year rule as date, but an accepted day goes to dob_2. The snackbar is anchored on
     * dateofBirth_1.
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
     * Same 18-year rule, but an accepted day goes to dob_3. The snackbar is also anchored on
     * dateofBirth_1.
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

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_nominee, container, false)
    }

}
