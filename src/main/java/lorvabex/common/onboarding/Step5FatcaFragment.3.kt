package lorvabex.common.onboarding

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import lorvabex.utils.AppSession
import lorvabex.utils.OnFragmentChangeListener
import lorvabex.utils.customView.CustomButton
import lorvabex.utils.customView.CustomEditText
import lorvabex.utils.customView.CustomTextViewRegular
import org.json.JSONArray
import tvs.moneycount.R

/**
 * Onboarding step that collects place of birth for the investor and joint holders. It builds the
 * FATCA records that are sent with the step-5 submit.
 */
class Step5FatcaFragment : Fragment() {

    private var isEditable = false
    private var mActivity: OnBoardingActivity? = null
    private var mBundle: Bundle? = null
    private var mClickCount = 0
    private var mContext: Context? = null
    private var mOnFragmentChangeListener: OnFragmentChangeListener? = null
    private var mSession: AppSession? = null
    private var mIInId = ""
    /**
     * Only "Y", in any case, sends the proceed helpers down the with-country path. Any other value
     * takes the without-country path.
     */
    private var mTaxReg = "N"
    private var mPanJh1 = ""
    private var mPanJh2 = ""
    private var mPanJh3 = ""
    private var mbirthCountry1 = ""
    private var mbirthCountry2 = ""
    private var mbirthCountry3 = ""
    private var mNameJh1 = ""

    /**
     * Holds one FATCA JSON object per holder. On the exchange "3" path it is passed as-is to
     * callSubmitCanApi.
     */
    private var fatcaArrayForMfu = JSONArray()
    private var taxRecordArray = JSONArray()
    private val onCheckedChangeListener = RadioGroup.OnCheckedChangeListener { radioGroup, checkId ->
        when (checkId) {
            R.id.rb_pep_yes -> {
            }
            R.id.rb_pep_no -> {
            }
        }
    }
    private val onCheckedChangeTaxListener = RadioGroup.OnCheckedChangeListener { radioGroup, checkId ->
        when (checkId) {
            R.id.rb_tax_yes -> {
            }
            R.id.rb_tax_no -> {
            }
        }
    }

    /**
     * The place of birth must be non-empty. If it is empty, only the error text is shown and
     * nothing is queued. The flags are checked in the order investor, JH1, JH2, so only the first
     * true one acts.
     */
    private fun proceedInvestorWithoutCountry(isInvOnly: Boolean, isJh1Only: Boolean, isJh2Only: Boolean) {
        if (requireView().findViewById<CustomEditText>(R.id.et_place_of_birth_spinner)
                .text.toString().isNotEmpty()
        ) {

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

    private fun proceedWithInvestorDataOnly() {
        if (mTaxReg.equals("Y", ignoreCase = true))
            proceedInvestorWithCountry(true, false, false)
        else proceedInvestorWithoutCountry(true, false, false)
    }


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

    private fun setListeners() {
        requireView().findViewById<CustomButton>(R.id.btn_next_fatca).setOnClickListener {
            // Submitting happens only at step 4. The edit icon sets stepNo back to 4, which lets
            // Next submit again after editing.
            if (mSession?.stepNo == 4) {

                if ((mSession?.exchangeNseBseMfu == "1") || (mSession?.exchangeNseBseMfu == "2")) {
                    if (mTaxReg.equals("Y", ignoreCase = true))
                        proceedWithOtherCounty()
                    else proceedWithOutOtherCountry()

                } else if (mSession?.exchangeNseBseMfu == "3") {

                    if (requireView().findViewById<CustomEditText>(R.id.et_place_of_birth_spinner)
                            .text.toString().isNotEmpty()
                    ) {
                        // The primary holder is added only when nothing is queued yet. Repeated
                        // Next taps, or a tap after an early return, therefore never append a
                        // second copy.
                        if (fatcaArrayForMfu.length() == 0) {
                            fatcaArrayForMfu.put(
                                createFatcaJson(
                                    taxRecordArray, mNameJh1, mPanJh1,
                                    requireView().findViewById<CustomEditText>(R.id.et_place_of_birth_spinner)
                                        .text.toString()
                                )
                            )
                        }
                        if (mActivity == null) return@setOnClickListener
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

        requireView().findViewById<CustomButton>(R.id.btn_prev_fatca).setOnClickListener {
            // When opened from the profile, this returns through back navigation instead of
            // switching to onboarding fragment 3.
            if (mBundle?.getString("cameFrom") == "profile")
                mActivity?.onBackPressed()
            else
                mOnFragmentChangeListener?.replaceFragments(3, mBundle)
        }

        requireView().findViewById<CustomButton>(R.id.btn_add_jh1_fatca).setOnClickListener {
            // && binds tighter than ||, so the joint-holder path runs when either the JH2 or the
            // JH3 PAN is present. The literal text "null" counts as absent, the same as an empty
            // string.
            if (mPanJh2.isNotEmpty() && mPanJh2 != "null" ||mPanJh3.isNotEmpty() && mPanJh3 != "null"){
                    if (mPanJh2.isEmpty() && mPanJh2 == "null" ||mPanJh3.isNotEmpty() && mPanJh3 != "null")
                        proceedWithJointHolder2Data(true)
                    else
                        proceedWithJointHolder1Data(true)
            }else{
                proceedWithInvestorDataOnly()
            }

        }

        requireView().findViewById<CustomButton>(R.id.btn_add_jh2_fatca).setOnClickListener {
            if (mPanJh2.isNotEmpty() && mPanJh2 != "null" || mPanJh3.isNotEmpty() && mPanJh3 != "null") {
                if (mPanJh2.isEmpty() && mPanJh2 == "null" || mPanJh3.isNotEmpty() && mPanJh3 != "null")
                    proceedWithJointHolder2Data(true)
                else {
                    proceedWithJointHolder1Data(true)
                    // The field is read after the proceed call and before it is cleared. This
                    // keeps the entered value for the edit icons to restore.
                    mbirthCountry1 = requireView().findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).text.toString()
                    mbirthCountry2 = requireView().findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).text.toString()
                    requireView().findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).setText("")
                }
            }else{
                // This is captured before the field is cleared so imageView431 can put it back.
                mbirthCountry1 = requireView().findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).text.toString()
                proceedWithInvestorDataOnly()
                requireView().findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).setText("")
            }
        }

        requireView().findViewById<RadioGroup>(R.id.rg_choose_pep).setOnCheckedChangeListener(onCheckedChangeListener)

        requireView().findViewById<RadioGroup>(R.id.rg_choose_tax).setOnCheckedChangeListener(onCheckedChangeTaxListener)

        requireView().findViewById<ImageView>(R.id.iv_fatca_form_edit).setOnClickListener {
            enableUi()
            mSession?.stepNo = 4
        }

        // Each icon reloads one stored place of birth: 431 for mClickCount 0, 432 for 1, 433 for
        // 2. It then shows the add button and hides Next, which leaves the form in edit mode.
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

}
