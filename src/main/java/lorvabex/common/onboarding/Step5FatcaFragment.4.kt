package lorvabex.common.onboarding

import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.customView.CustomButton
import lorvabex.utils.customView.CustomEditText
import org.json.JSONArray
import tvs.moneycount.R

/**
 * Collects FATCA details for each holder through one shared place-of-birth field, one tap of the
 * add button per holder.
 */
class Step5FatcaFragment : Fragment() {
    private var mActivity: OnBoardingActivity? = null
    private var isEditable: Boolean = false

    /**
     * Selects which holder the next tap records: 0 for the first, 1 for the second, 2 for the
     * third. It returns to 0 once the last holder is recorded, so a later tap starts again from
     * the first holder.
     */
    private var mClickCount: Int =
        0 // Using this variable to maintain the count of holders added in fatca array
    /**
     * Passed to every createFatcaJson call. The code shown never adds to it.
     */
    private val taxRecordArray: JSONArray = JSONArray()
    /**
     * Records are only ever appended here, one or more per tap. Nothing here clears it.
     */
    private val fatcaArrayForMfu: JSONArray = JSONArray()

    /**
     * A holder counts as present only when both PAN and name are non-empty and not the literal
     * text "null".
     */
    private var mNameJh1 = ""
    private var mNameJh2 = ""
    private var mNameJh3 = ""
    /**
     * Birth countries are cached because the single input field is cleared between holders, and
     * later taps rebuild earlier holders from these values.
     */
    private var mbirthCountry1 = ""
    private var mbirthCountry2 = ""
    private var mbirthCountry3 = ""
    private var mPanJh1=""
    private var mPanJh2 =""
    private var mPanJh3=""


    /**
     * Uses view!!, so it must only run while the fragment's view exists. With two joint holders it
     * takes two taps, and with three it takes three.
     */
    private fun onAddJh1Holder() {
        // There is no else branch: without a present second holder, neither branch matches and the
        // tap changes nothing.
        when {
            // Second holder present, third holder absent
            mPanJh2.isNotEmpty() && mPanJh2 != "null" && mNameJh2.isNotEmpty() && mNameJh2 != "null"
                    && mPanJh3.isEmpty() && mPanJh3 != "null" && mNameJh3.isEmpty() && mNameJh3 != "null" -> {
                when {
                    mClickCount == 0 -> {
                        // Reads the field before it is cleared further down, so this record gets
                        // the first holder's entry.
                        fatcaArrayForMfu.put(
                            createFatcaJson(
                                taxRecordArray, mNameJh1,
                                mPanJh1, view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).text.toString()
                            )
                        )

                        view!!.findViewById<CardView>(R.id.cv_fatca_holder_1).visibility=View.VISIBLE
                        view!!.findViewById<CardView>(R.id.cv_fatca_holder_2).visibility=View.VISIBLE
                        view!!.findViewById<ImageView>(R.id.imageView431).visibility=View.VISIBLE
                        // Cached before the field is cleared; the next tap has no other way to get
                        // the first holder's country.
                        mbirthCountry1 =view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).text.toString()

                        view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).setText("")
                        mClickCount++

                        if (isEditable) {
                            // In edit mode, one tap moves straight to Next and the counter is
                            // reset below.
                            view!!.findViewById<CustomButton>(R.id.btn_add_jh1_fatca).visibility = View.GONE
                            view!!.findViewById<CustomButton>(R.id.btn_next_fatca).visibility = View.VISIBLE

                            // Prefills the field with the cached second-holder country for
                            // editing.
                            view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).setText(mbirthCountry2)
                            mClickCount=0
                            mActivity?.let {
                                UtilityKotlin.onSnackSuccess(
                                    view!!.findViewById<View>(R.id.cv_fatca_holder_2),
                                    "FATCA detail modified added successfully", it)
                            }
                        } else {
                            view!!.findViewById<CustomButton>(R.id.btn_add_jh1_fatca).visibility = View.VISIBLE
                            view!!.findViewById<CustomButton>(R.id.btn_next_fatca).visibility = View.GONE
                            view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).setText("")
                            mActivity?.let {
                                UtilityKotlin.onSnackSuccess(
                                    view!!.findViewById<View>(R.id.cv_fatca_holder_2),
                                    "Fatca detail added successfully", it
                                )
                            }
                        }

                    }

                    mClickCount == 1 -> {

                        // Holder 1 is built from the cached country because the field now holds
                        // the second holder's entry.
                        fatcaArrayForMfu.put(
                            createFatcaJson(
                                taxRecordArray, mNameJh1,
                                mPanJh1, mbirthCountry1
                            )
                        )
                        fatcaArrayForMfu.put(
                            createFatcaJson1(
                                taxRecordArray, mNameJh2,
                                mPanJh2, view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).text.toString()
                            )
                        )

                        view!!.findViewById<CardView>(R.id.cv_fatca_holder_1).visibility=View.VISIBLE
                        view!!.findViewById<CardView>(R.id.cv_fatca_holder_2).visibility=View.VISIBLE
                        view!!.findViewById<ImageView>(R.id.imageView431).visibility=View.VISIBLE
                        view!!.findViewById<ImageView>(R.id.imageView432).visibility=View.VISIBLE
                        mbirthCountry2 =view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).text.toString()
                        // The second holder is the last one in this branch, so the counter returns
                        // to 0.
                        mClickCount = 0
                        // Next appears only once the last holder is recorded; until then the add
                        // button stays visible.
                        view!!.findViewById<CustomButton>(R.id.btn_add_jh1_fatca).visibility = View.GONE
                        view!!.findViewById<CustomButton>(R.id.btn_next_fatca).visibility = View.VISIBLE

                        mActivity?.let {
                            UtilityKotlin.onSnackSuccess(
                                view!!.findViewById<View>(R.id.cv_fatca_holder_2),
                                "FATCA detail added successfully", it
                            )
                        }

                    }
                }

            }
            // Second and third holders present
            mPanJh2.isNotEmpty() && mPanJh2 != "null" && mNameJh2.isNotEmpty() && mNameJh2 != "null"
                    && mPanJh3.isNotEmpty() && mPanJh3 != "null" && mNameJh3.isNotEmpty() && mNameJh3 != "null" -> {
                // Holder 3 counts as present under the same non-empty, non-"null" rule as holder
                // 2.
                when {
                    mClickCount == 0 -> {
                        fatcaArrayForMfu.put(
                            createFatcaJson(
                                taxRecordArray, mNameJh1,
                                mPanJh1, view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).text.toString()
                            )
                        )
                        view!!.findViewById<CardView>(R.id.cv_fatca_holder_1).visibility=View.VISIBLE
                        view!!.findViewById<CardView>(R.id.cv_fatca_holder_2).visibility=View.VISIBLE
                        view!!.findViewById<ImageView>(R.id.imageView431).visibility=View.VISIBLE
                        mbirthCountry1=view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).text.toString()
                        view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).setText("")
                        mClickCount++
                        if (isEditable) {
                            view!!.findViewById<CustomButton>(R.id.btn_add_jh1_fatca).visibility = View.GONE
                            view!!.findViewById<CustomButton>(R.id.btn_next_fatca).visibility = View.VISIBLE
                            // In edit mode, prefills the field with the cached third-holder
                            // country.
                            view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).setText(mbirthCountry3)
                            mClickCount=0
                            mActivity?.let {
                                UtilityKotlin.onSnackSuccess(
                                    view!!.findViewById<View>(R.id.cv_fatca_holder_2),
                                    "FATCA detail modified added successfully", it
                                )
                            }
                        } else {
                            view!!.findViewById<CustomButton>(R.id.btn_add_jh1_fatca).visibility = View.VISIBLE
                            view!!.findViewById<CustomButton>(R.id.btn_next_fatca).visibility = View.GONE
                            view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).setText("")
                            mActivity?.let {
                                UtilityKotlin.onSnackSuccess(
                                    view!!.findViewById<View>(R.id.cv_fatca_holder_2),
                                    "Fatca detail added successfully", it
                                )
                            }
                        }

                    }

                    // The field holds the second holder's entry here, and the first holder comes
                    // from the cache.
                    mClickCount == 1 -> {

                        fatcaArrayForMfu.put(
                            createFatcaJson(
                                taxRecordArray, mNameJh1,
                                mPanJh1, mbirthCountry1
                            )
                        )
                        fatcaArrayForMfu.put(
                            createFatcaJson1(
                                taxRecordArray, mNameJh2,
                                mPanJh2, view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).text.toString()
                            )
                        )

                        view!!.findViewById<CardView>(R.id.cv_fatca_holder_1).visibility=View.VISIBLE
                        view!!.findViewById<CardView>(R.id.cv_fatca_holder_2).visibility=View.VISIBLE
                        view!!.findViewById<CardView>(R.id.cv_fatca_holder_3).visibility=View.VISIBLE
                        view!!.findViewById<ImageView>(R.id.imageView431).visibility=View.VISIBLE
                        view!!.findViewById<ImageView>(R.id.imageView432).visibility=View.VISIBLE
                        mbirthCountry2=view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).text.toString()
                        view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).setText("")
                        // Moves the counter to 2, so the next tap records the third holder.
                        mClickCount++

                        if (isEditable) {
                            view!!.findViewById<CustomButton>(R.id.btn_add_jh1_fatca).visibility = View.GONE
                            view!!.findViewById<CustomButton>(R.id.btn_next_fatca).visibility = View.VISIBLE
                            view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).setText(mbirthCountry3)
                            // In edit mode, the counter resets instead of waiting for a third tap.
                            mClickCount=0
                            mActivity?.let {
                                UtilityKotlin.onSnackSuccess(
                                    view!!.findViewById<View>(R.id.cv_fatca_holder_2),
                                    "FATCA detail modified added successfully", it
                                )
                            }
                        } else {
                            view!!.findViewById<CustomButton>(R.id.btn_add_jh1_fatca).visibility = View.VISIBLE
                            view!!.findViewById<CustomButton>(R.id.btn_next_fatca).visibility = View.GONE
                            view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).setText("")
                            mActivity?.let {
                                UtilityKotlin.onSnackSuccess(
                                    view!!.findViewById<View>(R.id.cv_fatca_holder_2),
                                    "Fatca detail added successfully", it
                                )
                            }
                        }

                    }

                    // Final tap for three holders: holders 1 and 2 come from the cache, and holder
                    // 3 comes from the field.
                    mClickCount == 2 -> {


                        fatcaArrayForMfu.put(
                            createFatcaJson(
                                taxRecordArray, mNameJh1,
                                mPanJh1, mbirthCountry1
                            )
                        )
                        fatcaArrayForMfu.put(
                            createFatcaJson1(
                                taxRecordArray, mNameJh2,
                                mPanJh2, mbirthCountry2
                            )
                        )

                        fatcaArrayForMfu.put(
                            createFatcaJson2(
                                taxRecordArray, mNameJh3,
                                mPanJh3, view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).text.toString()
                            )
                        )
                        // Cached so that edit mode can later prefill the field with it.
                        mbirthCountry3=view!!.findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).text.toString()
                        view!!.findViewById<CardView>(R.id.cv_fatca_holder_1).visibility=View.VISIBLE
                        view!!.findViewById<CardView>(R.id.cv_fatca_holder_2).visibility=View.VISIBLE
                        view!!.findViewById<CardView>(R.id.cv_fatca_holder_3).visibility=View.VISIBLE
                        view!!.findViewById<ImageView>(R.id.imageView431).visibility=View.VISIBLE
                        view!!.findViewById<ImageView>(R.id.imageView432).visibility=View.VISIBLE
                        view!!.findViewById<ImageView>(R.id.imageView433).visibility=View.VISIBLE
                        view!!.findViewById<CustomButton>(R.id.btn_add_jh1_fatca).visibility = View.GONE
                        view!!.findViewById<CustomButton>(R.id.btn_next_fatca).visibility = View.VISIBLE

                        // Three is the maximum number of holders, so the counter returns to 0.
                        mClickCount=0

                        mActivity?.let {
                            UtilityKotlin.onSnackSuccess(
                                view!!.findViewById<View>(R.id.cv_fatca_holder_2),
                                "FATCA detail added successfully", it
                            )
                        }

                    }
                }

            }
        }
    }

}
