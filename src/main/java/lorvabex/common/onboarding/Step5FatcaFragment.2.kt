package lorvabex.common.onboarding

import androidx.fragment.app.Fragment
import lorvabex.utils.customView.CustomEditText
import org.json.JSONArray
import org.json.JSONObject
import tvs.moneycount.R
import android.widget.AutoCompleteTextView

/**
 * This fragment handles the tax-residency step. The user enters a place of birth and up to three
 * rows of country, TIN and document type. Each filled row becomes one tax record.
 */
class Step5FatcaFragment : Fragment() {

    private var mPanJh1: String = ""

    private var mNameJh1: String = ""
    /**
     * These hold the codes for rows 1 to 3 and start empty. They are written into the records as
     * they are, without being checked against the visible text.
     */
    private var mCountryCode1: String = ""
    private var mCountryCode2: String = ""
    private var mCountryCode3: String = ""
    private var mIdTypeCode1: String = ""
    private var mIdTypeCode2: String = ""
    private var mIdTypeCode3: String = ""

    private val `object` = JSONObject()
    /**
     * This list is not cleared here. Each call that passes validation appends its records to
     * whatever earlier calls already added.
     */
    private var taxRecordArray = JSONArray()
    private var fatcaArrayForMfu = JSONArray()


    // Validates the place of birth and up to three tax residency entries, then adds the
    // filled-in tax records for the investor or hands over to the joint holder step.
    private fun proceedInvestorWithCountry(
        isInvOnly: Boolean,
        isJh1Only: Boolean,
        isJh2Only: Boolean
    ) {
        // Checks run in a fixed order and stop at the first failure, so only one validation prompt
        // is shown per call. Place of birth comes first, then row 1, row 2 and row 3.
        if (view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).text.toString() == "") {
            onPlaceOfBirthValidate()
        } else {
            // Row 1 must be complete: it needs a country, a TIN and a document type.
            if (view!!.findViewById<AutoCompleteTextView>(R.id.et_country_1).text.toString() == "") {
                onCountry1Validate()
            } else if (view!!.findViewById<CustomEditText>(R.id.et_tin_1).text.toString() == "") {
                onTin1Validate()
            } else if (view!!.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_1).text.toString() == "") {
                onDoc1Validate(
                )
            }  else if (view!!.findViewById<AutoCompleteTextView>(R.id.et_country_2).text.toString().length>0 && view!!.findViewById<CustomEditText>(R.id.et_tin_2).text.toString() == "") {
                // Row 2 is optional, but once its country is filled, its TIN and its document type
                // are both required.
                onTin2Validate()
            } else if (view!!.findViewById<AutoCompleteTextView>(R.id.et_country_2).text.toString().length>0 && view!!.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_2).text.toString() == "") {
                onDoc2Validate()
            }
            else if ((view!!.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_2).text.toString().length>0 || view!!.findViewById<CustomEditText>(R.id.et_tin_2).text.toString().length>0) && view!!.findViewById<AutoCompleteTextView>(R.id.et_country_2).text.toString() == "") {
                // This is the reverse rule for row 2: a TIN or document type with no country is
                // rejected. Together with the two checks above, row 2 can only pass when it is
                // either fully filled or fully empty.
                onCountry2Validate()
            } else if (view!!.findViewById<AutoCompleteTextView>(R.id.et_country_3).text.toString().length>0 && view!!.findViewById<CustomEditText>(R.id.et_tin_3).text.toString() == ""){
                // Row 3 follows the same all-or-nothing rules as row 2.
                onTin3Validate()}
            else if (view!!.findViewById<AutoCompleteTextView>(R.id.et_country_3).text.toString().length>0 && view!!.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_3).text.toString() == ""){
                onDoc3Validate()}
            else if ((view!!.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_3).text.toString().length>0 || view!!.findViewById<CustomEditText>(R.id.et_tin_3).text.toString().length>0) &&
                view!!.findViewById<AutoCompleteTextView>(R.id.et_country_3).text.toString() == "") {
                onCountry3Validate()
            } else {
                // Once validation passes, row 1 is full and rows 2 and 3 are each either full or
                // empty. That leaves exactly four cases: row 1 only, rows 1 and 2, rows 1 and 3,
                // or all three. Each case has its own branch below, so any new row or rule must
                // keep these branches in step with the checks above.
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

                    // Country and document type are written from the stored codes (mCountryCode1,
                    // mIdTypeCode1), not from the text on screen. The TIN is taken straight from
                    // its field.
                    val mJsonObject1 = JSONObject()
                    mJsonObject1.put("countryCode", mCountryCode1)
                    mJsonObject1.put("taxPayerIdNo", view!!.findViewById<CustomEditText>(R.id.et_tin_1).text.toString())
                    mJsonObject1.put("idDocType", mIdTypeCode1)
                    taxRecordArray.put(mJsonObject1)
                    // isInvOnly is checked before the joint-holder flags and wins if more than one
                    // flag is true. When it is true, a complete entry is built from the
                    // accumulated records, mNameJh1, mPanJh1 and the place-of-birth text. That
                    // entry is then appended to fatcaArrayForMfu.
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
                        // If none of the three flags is true, the records are added but neither an
                        // entry nor a holder step follows.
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
                    // Row 2 is empty in this case, so row 3 becomes the second record. For
                    // example, rows 1 and 3 filled give the array [row 1, row 3]; the records
                    // carry no row index.
                    val mJsonObject1 = JSONObject()
                    mJsonObject1.put("countryCode", mCountryCode1)
                    mJsonObject1.put("taxPayerIdNo", view!!.findViewById<CustomEditText>(R.id.et_tin_1).text.toString())
                    mJsonObject1.put("idDocType", mIdTypeCode1)

                    val mJsonObject2 = JSONObject()
                    // These values are row 3's code, TIN and document type, even though the object
                    // is named mJsonObject2.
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

                    // Records are appended in row order, so the array always starts with row 1.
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

}
