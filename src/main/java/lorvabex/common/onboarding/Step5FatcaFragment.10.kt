package lorvabex.common.onboarding

import android.view.View
import androidx.fragment.app.Fragment
import lorvabex.utils.AppSession
import lorvabex.utils.customView.CustomEditText
import lorvabex.utils.customView.CustomTextViewRegular
import org.json.JSONObject
import tvs.moneycount.R

// FATCA onboarding step: validation and submission helpers for the
// place-of-birth, country and TIN error fields.
class Step5FatcaFragment : Fragment() {

    private var mActivity: OnBoardingActivity? = null
    private lateinit var mJsonObject: JSONObject
    private var mSession: AppSession? = null
    private var mSelectedInComeSlab = "31"
    private var mIInId = ""
    private var addressTypeCode = "1"
    private var mPep = "N"
    private var mTaxReg = "N"
    private var birthCountrySpinnerCode = ""
    private var mOccupationSelectedCode = "01"
    private var mWealthSelectedCode = "01"
    /**
     * The same instance is passed as the last argument to both the NSE and the BSE submit calls.
     */
    private val `object` = JSONObject()
    private var mInvestorName = ""

    /**
     * This is the submit path when no other tax country is involved. Place of birth must be
     * non-empty before either exchange API is called, and otherwise the place-of-birth error is
     * shown.
     */
    private fun proceedWithOutOtherCountry() {
        val mPlaceOfBirth = view?.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner)?.text.toString()
        when {
            mPlaceOfBirth.isNotEmpty() -> {
                // GONE collapses the error row on success. The validate helpers below use
                // INVISIBLE instead, which keeps the space reserved. Mixing the two can shift the
                // layout between states.
                view?.findViewById<CustomTextViewRegular>(R.id.tv_err_pob)?.visibility = View.GONE
                // Only "1" (NSE) and "2" (BSE) submit anything. Any other value, including null,
                // does nothing and shows no error, so the user gets no feedback.
                if (mSession!!.exchangeNseBseMfu == "1") {
                    val activity: OnBoardingActivity? = mActivity
                    // If the fragment is not attached to an OnBoardingActivity reference,
                    // submission is skipped silently.
                    if (activity != null) {
                        // mJsonObject is lateinit and must be assigned before this point, or
                        // reading it throws UninitializedPropertyAccessException. optString
                        // returns "" for a missing key rather than failing, so an absent PAN, dob
                        // or email is sent as an empty string.
                        activity.callSubmitNseApi(
                            mIInId, addressTypeCode, mPlaceOfBirth, birthCountrySpinnerCode,
                            mSelectedInComeSlab, mPep, mInvestorName, mJsonObject.optString("firstHolderPAN"),
                            mJsonObject.optString("dob"), mJsonObject.optString("email"), mTaxReg, `object`
                        )
                    }
                } else if (mSession!!.exchangeNseBseMfu == "2") {
                    val activity: OnBoardingActivity? = mActivity
                    if (activity != null) {
                        // The BSE call takes the wealth and occupation codes where the NSE call
                        // takes dob and email. The two argument lists are not interchangeable.
                        activity.callSubmitBseApi(
                            mIInId, addressTypeCode, mPlaceOfBirth, birthCountrySpinnerCode,
                            mSelectedInComeSlab, mPep, mInvestorName, mJsonObject.optString("firstHolderPAN"),
                            mWealthSelectedCode, mTaxReg, mOccupationSelectedCode, `object`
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
     * Each validate helper shows exactly one error label and hides all the others, so only the
     * latest failure is on screen. If you add a new error field, hide it in every helper, or a
     * stale message can stay visible next to the new one.
     */
    private fun onPlaceOfBirthValidate() {
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_pob)?.apply {
            visibility = View.VISIBLE
            text = getString(R.string.error_place_of_birth)
        }
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_1)?.visibility = View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_2)?.visibility = View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_tin_3)?.visibility = View.INVISIBLE
        // None of these helpers ever shows a document error. tv_err_doc_1..3 are only hidden here.
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_1)?.visibility = View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_2)?.visibility = View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_doc_3)?.visibility = View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_country_1)?.visibility = View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_country_2)?.visibility = View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_country_3)?.visibility = View.INVISIBLE
    }

    private fun onCountry1Validate() {
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_pob)?.visibility = View.INVISIBLE
        // The message text is set before the label is made visible further down, so it never
        // appears with old text.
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

        // Only country 1's label becomes visible. Its text was assigned at the top of this method.
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_country_1)?.visibility = View.VISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_country_2)?.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_country_3)?.visibility =
            View.INVISIBLE
    }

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
        // Same pattern as onCountry1Validate, shifted to slot 2. The slot methods differ only in
        // which label gets the text and VISIBLE.
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_country_2)?.visibility =
            View.VISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_country_3)?.visibility =
            View.INVISIBLE
    }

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


    private fun onTin1Validate() {
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_pob)?.visibility = View.INVISIBLE
        // The TIN helpers reuse one empty-TIN message for all three slots. The slot is told apart
        // only by which label is shown.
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



}
