package lorvabex.common.onboarding

import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import lorvabex.utils.AppSession
import lorvabex.utils.customView.CustomButton
import lorvabex.utils.customView.CustomEditText
import org.json.JSONArray
import org.json.JSONObject
import tvs.moneycount.R

/**
 * Step 3 of onboarding: collects up to three nominees and hands the payload to OnBoardingActivity.
 * The "1" path ends in callCreateIiNStepThreeApi, the "3" path in callCreateCanStepThreeApi, and
 * proceedWithBseData uses callCreateUccStepThreeApi. Every call passes step number 3 and mIInId.
 */
class Step3NomineeFragment : Fragment() {

    private var mActivity: OnBoardingActivity? = null
    private var mSession: AppSession? = null
    /**
     * This is checked as at least 1 before the share total matters, and matched against 1 to 3 in
     * proceedWithBseData.
     */
    private var mClickCount: Int = 0
    private var mIInId = ""
    /**
     * Sent as the share for the single nominee on the "3" path. The "1" path sends a fixed "100"
     * instead.
     */
    private var mNomineePercent = "100"

    /**
     * The same object goes out for every mClickCount in proceedWithBseData.
     */
    private val arrayElementOneArrayElementOne = JSONObject()

    /**
     * Every view!! here and below needs the fragment view to exist, so call these only between
     * onCreateView and onDestroyView, or it throws. Only the text fields are disabled; buttons and
     * checkboxes keep their state.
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

    private fun proceed() {
        // The else at the end of this block pairs with this outer check, not with the inner name
        // checks, so exchange "3" gets its own branch.
        if (mSession!!.exchangeNseBseMfu == "1")
            if (view!!.findViewById<CustomEditText>(R.id.et_nominee_name).text.toString() == "") {
                onNomineeNameValidate()
            } else if (view!!.findViewById<CustomEditText>(R.id.et_nominee_relation).text.toString() == "") {
                onNomineeRelationValidate()
            } else {
                val payload = JSONObject()
                val nominee = JSONObject()

                nominee.put("name", view!!.findViewById<CustomEditText>(R.id.et_nominee_name).text.toString().trim())
                nominee.put("relation", view!!.findViewById<CustomEditText>(R.id.et_nominee_relation).text.toString().trim())
                // This path always sends a 100 percent share and ignores mNomineePercent.
                nominee.put("percent", "100")

                payload.put("nominee1", nominee)

                if (mSession!!.exchangeNseBseMfu == "1") {
                    mActivity?.callCreateIiNStepThreeApi(3, mIInId, payload)
                } else if (mSession!!.exchangeNseBseMfu == "2") {
                    mActivity?.callCreateUccStepThreeApi(3, mIInId, payload)
                }
            }
        else if (mSession!!.exchangeNseBseMfu == "3") {
            // Only the name is required here. Relation is neither checked nor sent on the "3"
            // path.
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
                        // The CAN call takes an array of nominee objects with its own keys,
                        // nomineeName and percentage, rather than the nominee1 wrapper.
                        val payloads = JSONArray()
                        nominee.put("nomineeName", view!!.findViewById<CustomEditText>(R.id.et_nominee_name).text.toString().trim())
                        nominee.put("percentage", mNomineePercent.trim())
                        payloads.put(nominee)
                        mActivity?.callCreateCanStepThreeApi(3, mIInId, payloads)
                    }
                }
            }
        }
    }

    private fun proceedWithBseData() {
        // Counts outside 1 to 3, including 0, send nothing.
        when (mClickCount) {
            1 -> {
                mActivity?.callCreateUccStepThreeApi(3, mIInId, arrayElementOneArrayElementOne)
            }
            2 -> {
                mActivity?.callCreateUccStepThreeApi(3, mIInId, arrayElementOneArrayElementOne)
            }
            3 -> {
                mActivity?.callCreateUccStepThreeApi(3, mIInId, arrayElementOneArrayElementOne)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Blank second and third shares become "0" so the sum below can parse them. The first
        // share is parsed as typed.
        if (view!!.findViewById<CustomEditText>(R.id.et_nominee_2_applicable).text.toString() == "")
            view!!.findViewById<CustomEditText>(R.id.et_nominee_2_applicable).setText("0")

        if (view!!.findViewById<CustomEditText>(R.id.et_nominee_3_applicable).text.toString() == "")
            view!!.findViewById<CustomEditText>(R.id.et_nominee_3_applicable).setText("0")

        // The add button stays visible until at least one nominee exists and the three shares
        // total exactly 100, for example 60 + 40 + 0.
        if (mClickCount >= 1){
            if((view!!.findViewById<CustomEditText>(R.id.et_nominee_applicable_1).text.toString().toInt() +
                            view!!.findViewById<CustomEditText>(R.id.et_nominee_2_applicable).text.toString().toInt() +
                            view!!.findViewById<CustomEditText>(R.id.et_nominee_3_applicable).text.toString().toInt()) == 100){
                view!!.findViewById<TextView>(R.id.btn_add).visibility = View.GONE
                return
            }
        }
        view!!.findViewById<TextView>(R.id.btn_add).visibility = View.VISIBLE
    }

    private fun setListener() {
        // Only exchange "2" gates the next button. It is enabled only with at least one nominee
        // and shares totalling 100, for example 50 + 30 + 20. Other exchanges leave the button as
        // laid out.
        if (mSession!!.exchangeNseBseMfu == "2") {
            if (mClickCount >= 1) {
                if((view!!.findViewById<CustomEditText>(R.id.et_nominee_applicable_1).text.toString().toInt() +
                                view!!.findViewById<CustomEditText>(R.id.et_nominee_2_applicable).text.toString().toInt() +
                                view!!.findViewById<CustomEditText>(R.id.et_nominee_3_applicable).text.toString().toInt()) == 100){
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

        view!!.findViewById<TextView>(R.id.btn_add).setOnClickListener {

        }

        /**Click Listener on Skip Nominee text**/
        view!!.findViewById<TextView>(R.id.btn_skip_nominee).setOnClickListener {

        }


        view!!.findViewById<EditText>(R.id.dateofBirth_1).addTextChangedListener(mDateTextWatcher)
        view!!.findViewById<EditText>(R.id.dateofBirth_1).setOnClickListener {


        }

        view!!.findViewById<EditText>(R.id.dob_2).addTextChangedListener(mDateTextWatcher2)
        view!!.findViewById<EditText>(R.id.dob_2).setOnClickListener {

        }

        view!!.findViewById<EditText>(R.id.dob_3).addTextChangedListener(mDateTextWatcher3)
        view!!.findViewById<EditText>(R.id.dob_3).setOnClickListener {

        }

        view!!.findViewById<CheckBox>(R.id.cb_nominee_1).setOnClickListener {

        }

        view!!.findViewById<CheckBox>(R.id.cb_nominee_2).setOnClickListener {

        }

        view!!.findViewById<CheckBox>(R.id.cb_nominee_3).setOnClickListener {

        }


        /** Click Listener On Proceed Button **/
        view!!.findViewById<CustomButton>(R.id.btn_next_nominee).setOnClickListener {


        }

        view!!.findViewById<ImageView>(R.id.iv_del_1).setOnClickListener {

        }

        view!!.findViewById<ImageView>(R.id.iv_del_2).setOnClickListener {

        }

        view!!.findViewById<ImageView>(R.id.iv_del_3).setOnClickListener {


        }

        view!!.findViewById<ImageView>(R.id.iv_edit_1).setOnClickListener {

        }

        view!!.findViewById<ImageView>(R.id.iv_edit_2).setOnClickListener {

        }

        view!!.findViewById<ImageView>(R.id.iv_edit_3).setOnClickListener {

        }

        /** Click Listener On Back Button **/
        view!!.findViewById<CustomButton>(R.id.btn_prev_nominee).setOnClickListener {

        }

        view!!.findViewById<ImageView>(R.id.iv_nominee_form_edit).setOnClickListener {

        }


    }

    // Declare Listener for EditText - DOB
    private val mDateTextWatcher: TextWatcher

    // Declare Listener for EditText - DOB
    private val mDateTextWatcher2: TextWatcher

    // Declare Listener for EditText - DOB
    private val mDateTextWatcher3: TextWatcher
}
