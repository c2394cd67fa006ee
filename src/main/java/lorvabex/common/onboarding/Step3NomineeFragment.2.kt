package lorvabex.common.onboarding

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import lorvabex.utils.AppSession
import lorvabex.utils.customView.CustomEditText
import org.json.JSONArray
import org.json.JSONObject
import tvs.moneycount.R

class Step3NomineeFragment : Fragment() {

    private var mBundle: Bundle? = null
    private var mSession: AppSession? = null
    private var mAppId = ""
    private var mIInId = ""
    private var mStepNoToProceed = 0
    private var mNomineePercent1 = "0"
    private var mNomineePercent2 = "0"
    private var mNomineePercent3 = "0"
    private var mDomainName=""

    /**
     * Must run from onViewCreated or later, because every branch calls requireView(). mSession
     * must already be set, since the !! calls throw otherwise.
     */
    private fun getDataFromBundle() {
        mBundle = arguments
        // "result" must hold a JSON object string; parsing throws if it is missing or malformed.
        val mObOnBoardingNominee = JSONObject(mBundle?.getString("result"))
        // toString() on a null String? gives the text "null", so a missing argument becomes "null"
        // here rather than an empty string.
        mDomainName=mBundle?.getString("domain_name").toString()
        mStepNoToProceed = mObOnBoardingNominee.optInt("stepNo")
        mAppId = mBundle?.getString("appid").toString()
        if (mSession!!.exchangeNseBseMfu == "1") {
            //nse
            mIInId = mBundle?.getString("iinid").toString()
            //Visible  Nominee Name and Relation to Nominee only
            nseViewVisibility()
        } else if (mSession!!.exchangeNseBseMfu == "2") {
            // The id taken from "result" wins; the "iinid" bundle argument is only a fallback when
            // "uccid" is absent.
            mIInId = if (mObOnBoardingNominee.has("uccid")) {
                mObOnBoardingNominee.optString("uccid")
            } else {
                mBundle?.getString("iinid").toString()
            }
            bseViewVisibility()
        } else {
            // Every value other than "1" and "2" lands here, not just "3".
            requireView().findViewById<TextView>(R.id.btn_skip_nominee).visibility = View.GONE
            //Visible  Nominee Name and Relation to Nominee only
            nseViewVisibility()
            // Has to come after nseViewVisibility(), which makes this group visible; doing it
            // earlier would be undone.
            requireView().findViewById<Group>(R.id.grp_nse_nse_nominee_rel).visibility = View.GONE
            // Same fallback rule as "uccid": "canid" from "result" first, then the "iinid" bundle
            // argument.
            mIInId = if (mObOnBoardingNominee.has("canid")) {
                mObOnBoardingNominee.optString("canid")
            } else {
                mBundle?.getString("iinid").toString()
            }
        }
        // Runs after the visibility setup, so saved values overwrite defaults such as the "100"
        // share placed in nominee 1.
        initiateUiDataViaBundle(mObOnBoardingNominee)
    }

    private fun nseViewVisibility() {
        requireView().findViewById<Group>(R.id.grp_nse_nse_nominee_name).visibility = View.VISIBLE
        requireView().findViewById<Group>(R.id.grp_nse_nse_nominee_rel).visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.ll_bse_view).visibility = View.GONE
    }

    private fun bseViewVisibility() {
        requireView().findViewById<Group>(R.id.grp_nse_nse_nominee_name).visibility = View.GONE
        requireView().findViewById<Group>(R.id.grp_nse_nse_nominee_rel).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.ll_bse_view).visibility = View.VISIBLE
        // Nominee 1's card is forced visible first, so the check below only depends on cards 2 and
        // 3.
        requireView().findViewById<ConstraintLayout>(R.id.cv_nominee_1).visibility = View.VISIBLE
        if (requireView().findViewById<ConstraintLayout>(R.id.cv_nominee_1).visibility == View.VISIBLE  && requireView().findViewById<ConstraintLayout>(R.id.cv_nominee_2).visibility == View.GONE && requireView().findViewById<ConstraintLayout>(R.id.cv_nominee_3).visibility == View.GONE) {
            requireView().findViewById<CustomEditText>(R.id.et_nominee_applicable_1).setText("100")
            mNomineePercent1 =
                requireView().findViewById<CustomEditText>(R.id.et_nominee_applicable_1).text.toString()
        } else {
            // Both branches prefill nominee 1 with 100, so its share starts at 100 whichever cards
            // are shown.
            requireView().findViewById<CustomEditText>(R.id.et_nominee_applicable_1).setText("100")
            mNomineePercent1 =
                requireView().findViewById<CustomEditText>(R.id.et_nominee_applicable_1).text.toString()
        }
        // Read before initiateUiDataViaBundle fills the fields, so these hold whatever the layout
        // had at this point.
        mNomineePercent2 =
            requireView().findViewById<CustomEditText>(R.id.et_nominee_2_applicable).text.toString()
        mNomineePercent3 =
            requireView().findViewById<CustomEditText>(R.id.et_nominee_3_applicable).text.toString()
    }

    /**
     * Fields are filled from the bundle before the read-only or editable state is chosen. The form
     * is editable only when the session's stepNo is exactly 2. Any other value, including a null
     * session, locks it and shows the edit icon.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListener()
        getDataFromBundle()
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
     * Writes a field only when its value is neither empty nor the text "null" (any case).
     * optString returns "" for a missing key and "null" for a JSON null, so both leave the
     * existing field content untouched.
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
            // In this layout the share is kept only in mNomineePercent1; no field shows it.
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
                requireView().findViewById<CustomEditText>(R.id.et_nominee_applicable_1)
                    .setText(mJsonViewData.optString("nominee1Percent"))
            }
            if (!TextUtils.isEmpty(mJsonViewData.optString("nominee1Dob")) && !mJsonViewData.optString(
                    "nominee1Dob"
                ).equals("null", true)
            ) {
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
                // Only "y" (any case) checks the box; any other non-empty value clears it. A
                // missing flag leaves the box as it was.
                if (mJsonViewData.optString("nominee1MinorFlag").equals("y", true)) {
                    requireView().findViewById<CheckBox>(R.id.cb_nominee_1).isChecked = true
                } else {
                    requireView().findViewById<CheckBox>(R.id.cb_nominee_1).isChecked = false
                }
            }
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
            // Stays an empty object when "nominees" is missing or empty, so the name check below
            // fails and the field keeps its text.
            var mObjectNominee = JSONObject()
            val jsonArray: JSONArray? = mJsonViewData.optJSONArray("nominees")
            jsonArray?.let {
                // the last nominee in the list is the one shown
                for (i in 0 until jsonArray.length()) {
                    // Throws if an element is not a JSON object.
                    mObjectNominee = jsonArray.getJSONObject(i)
                }
            }
            // Only the nominee name is restored in this layout; relation, share and the other
            // fields are not read.
            if (!TextUtils.isEmpty(mObjectNominee.optString("nomineeName")) && !mObjectNominee.optString(
                    "nomineeName"
                ).equals("null", true)
            ) {

                requireView().findViewById<CustomEditText>(R.id.et_nominee_name).setText(mObjectNominee.optString("nomineeName"))
            }
        }
    }

    private fun enableUi() {

        // Enables the fields of every layout, including ones hidden by the current exchange
        // setting, so a hidden field is editable if it is later shown.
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
}
