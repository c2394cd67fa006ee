package lorvabex.common.onboarding

import androidx.fragment.app.Fragment
import android.widget.AutoCompleteTextView
import lorvabex.utils.AppSession
import lorvabex.utils.customView.CustomEditText
import org.json.JSONObject
import tvs.moneycount.R

/**
 * Onboarding step that collects FATCA details. These are place of birth and up to three
 * tax-residency rows, each holding a country, a TIN and an ID document type. It passes them to
 * OnBoardingActivity for submission.
 */
class Step5FatcaFragment : Fragment() {
    private var mActivity: OnBoardingActivity? = null
    /**
     * Must be assigned before proceedWithOtherCounty runs; reading a lateinit property earlier
     * throws UninitializedPropertyAccessException. optString returns "" for a missing key, so an
     * absent PAN, dob or email is sent as an empty string.
     */
    private lateinit var mJsonObject: JSONObject
    private var mSession: AppSession? = null
    /**
     * Initial codes; whatever these fields hold at submit time is passed to the submit call as it
     * stands.
     */
    private var mSelectedInComeSlab = "31"
    private var mIInId = ""
    private var addressTypeCode = "1"
    private var mPep = "N"
    private var mTaxReg = "N"
    /**
     * The country and ID-type codes pair with rows 1 to 3 of the form. Validation only tests the
     * typed text for emptiness, while the request carries these codes rather than the text.
     */
    private var birthCountrySpinnerCode: String = ""
    private var mCountryCode1: String = ""
    private var mCountryCode2: String = ""
    private var mCountryCode3: String = ""
    private var mIdTypeCode1: String = ""
    private var mIdTypeCode2: String = ""
    private var mIdTypeCode3: String = ""
    private var mOccupationSelectedCode = "01"
    private var mWealthSelectedCode = "01"
    /**
     * One instance for the fragment's lifetime, filled in place on each submit. A put replaces
     * only the entry with the same key ("country1", "country2" or "country3").
     */
    private val fatcaJson: JSONObject = JSONObject()
    private var mInvestorName = ""

    // Checks the FATCA form fields in order and then submits the matching NSE or BSE request.
    private fun proceedWithOtherCounty() {
        // Every lookup force-unwraps view, so this must run only while the fragment's view exists;
        // otherwise it throws NullPointerException. Checks run top to bottom and stop at the first
        // failing field, so only one validate handler runs per call. A field holding only spaces
        // counts as filled.
        if (view?.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner)!!.text.toString() == "") {
            onPlaceOfBirthValidate()
        } else if (view?.findViewById<AutoCompleteTextView>(R.id.et_country_1)!!.text.toString() == "") {
            // Row 1 is mandatory in full, checked as country, then TIN, then document type.
            onCountry1Validate()
        } else if (view?.findViewById<CustomEditText>(R.id.et_tin_1)!!.text.toString() == "") {
            onTin1Validate()
        } else if (view?.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_1)!!.text.toString() == "") {
            onDoc1Validate()
        } else if (view?.findViewById<AutoCompleteTextView>(R.id.et_country_2)!!.text.toString().isNotEmpty()
            && view?.findViewById<CustomEditText>(R.id.et_tin_2)!!.text.toString() == ""
        ) {
            // Rows 2 and 3 are optional but all-or-nothing. A typed country needs its TIN and
            // document type, and a TIN or document type needs its country. Once these checks pass
            // and row 1 is complete, each of rows 2 and 3 is either complete or fully empty. That
            // gives four cases, which the four submit branches below cover one each.
            onTin2Validate()
        } else if (view?.findViewById<AutoCompleteTextView>(R.id.et_country_2)!!.text.toString().isNotEmpty()
            && view?.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_2)!!.text.toString() == ""
        ) {
            onDoc2Validate()
        } else if ((view?.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_2)!!.text.toString().isNotEmpty()
                    || view?.findViewById<CustomEditText>(R.id.et_tin_2)!!.text.toString().isNotEmpty())
            && view?.findViewById<AutoCompleteTextView>(R.id.et_country_2)!!.text.toString() == ""
        ) {
            // Catches the reverse case for row 2: a TIN or document type entered with no country.
            onCountry2Validate()
        } else if (view?.findViewById<AutoCompleteTextView>(R.id.et_country_3)!!.text.toString().isNotEmpty()
            && view?.findViewById<CustomEditText>(R.id.et_tin_3)!!.text.toString() == ""
        ) {
            // Same two-way checks for row 3 as for row 2.
            onTin3Validate()
        } else if (view?.findViewById<AutoCompleteTextView>(R.id.et_country_3)!!.text.toString().isNotEmpty()
            && view?.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_3)!!.text.toString() == ""
        ) {
            onDoc3Validate()
        } else if ((view?.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_3)!!.text.toString().isNotEmpty()
                    || view?.findViewById<CustomEditText>(R.id.et_tin_3)!!.text.toString().isNotEmpty())
            && view?.findViewById<AutoCompleteTextView>(R.id.et_country_3)!!.text.toString() == ""
        ) {
            // Catches a row-3 TIN or document type entered with no country.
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
            // Only row 1 is filled; rows 2 and 3 are empty, so the request carries "country1"
            // alone.
            val countryJson: JSONObject = JSONObject()
            // exchangeNseBseMfu picks the payload shape. "1" uses the keys countryTaxResidency,
            // taxPayerIdentityno and idType, and calls callSubmitNseApi with dob and email. "2"
            // and "3" use countryCode, taxPayerIdNo and idDocType, and call callSubmitBseApi with
            // the wealth and occupation codes. Any other value submits nothing.
            if (mSession!!.exchangeNseBseMfu == "1") {
                countryJson.put("countryTaxResidency", mCountryCode1)
                countryJson.put("taxPayerIdentityno", view?.findViewById<CustomEditText>(R.id.et_tin_1)!!.text.toString())
                countryJson.put("idType", mIdTypeCode1)
                fatcaJson.put("country1", countryJson)
                // If mActivity is null the request is skipped and nothing tells the user.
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
                // Same row-1 data as the NSE branch, but under the BSE key names.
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
            // Rows 1 and 2 are filled and row 3 is empty; they go out as "country1" and
            // "country2".
            val countryJson: JSONObject = JSONObject()
            if (mSession!!.exchangeNseBseMfu == "1") {
                countryJson.put("countryTaxResidency", mCountryCode1)
                countryJson.put("taxPayerIdentityno", view?.findViewById<CustomEditText>(R.id.et_tin_1)!!.text.toString())
                countryJson.put("idType", mIdTypeCode1)
                fatcaJson.put("country1", countryJson)
                // Built separately from countryJson so the two rows stay distinct objects inside
                // fatcaJson.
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
            // Here row 3 is filled and row 2 is empty. Row 3 goes out under the "country2" key
            // with its own country and ID-type codes, so the request numbers countries without a
            // gap.
            val countryJson: JSONObject = JSONObject()
            if (mSession!!.exchangeNseBseMfu == "1") {
                countryJson.put("countryTaxResidency", mCountryCode1)
                countryJson.put("taxPayerIdentityno", view?.findViewById<CustomEditText>(R.id.et_tin_1)!!.text.toString())
                countryJson.put("idType", mIdTypeCode1)
                fatcaJson.put("country1", countryJson)
                val countryJson2 = JSONObject()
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
            // All three rows are filled, and each row goes under its own key, "country1" to
            // "country3".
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

}
