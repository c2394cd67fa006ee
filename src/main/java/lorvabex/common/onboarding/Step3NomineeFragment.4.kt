package lorvabex.common.onboarding

import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import lorvabex.utils.AppSession
import lorvabex.utils.UtilityKotlin
import kotlinx.android.synthetic.main.fragment_step3_nominee.*
import org.json.JSONObject
import tvs.moneycount.R

/**
 * Onboarding step that collects up to three nominees. Each nominee has an input card
 * (cv_nominee_N) and a row in a summary table. The next button walks the cards in order and keeps
 * arrayElementOneArrayElementOne filled with every nominee field.
 */
class Step3NomineeFragment : Fragment() {
    private var mActivity: OnBoardingActivity? = null
    var mSession: AppSession? = null
    /**
     * Counts the nominee cards saved, from 0 to 3. It decides which card the next tap validates,
     * and it is never decremented here.
     */
    private var mClickCount = 0
    /**
     * Minor flag for each nominee, holding "Y", "N" or "". Nominee 1 starts at "N" and nominees 2
     * and 3 start at "".
     */
    private var isMinorFlag1 = "N"
    private var isMinorFlag2 =""
    private var isMinorFlag3 = ""
    /**
     * These counts are compared only against "0". While a count is "0", an unchecked nominee gets
     * the flag "" rather than "N".
     */
    private var mClickCheckCount2 = "0"
    private var mClickCheckCount3 = "0"
    /**
     * When one of these is true, saving the matching card keeps the current table row visibility
     * instead of resetting it.
     */
    private var isEdit1Click = false
    private var isEdit2Click = false
    private var isEdit3Click = false
    /**
     * Rebuilt on every tap of the next button. The keys are nominee1 to nominee3, each with Name,
     * Relation, Percent, MinorFlag, Dob and Guardian.
     */
    val arrayElementOneArrayElementOne = JSONObject()

    private fun setListener() {
        // Validates the nominee entry currently shown, copies it into the summary table,
        // moves on to the next nominee card and stores all nominee details.
        btn_next_nominee.setOnClickListener {
            // mClickCount picks the card this tap validates: 0 for nominee 1, 1 for nominee 2, 2
            // for nominee 3. A branch increments it only after its fields pass validation, so a
            // failed tap leaves the same card in front and the same step runs again next time.
            if (mClickCount == 0) {
                // A checked cb_nominee_1 adds two more required fields, date of birth and guardian
                // name. When unchecked, only name, relation and share are required, as in the else
                // branch below.
                if (cb_nominee_1.isChecked) {
                    if (et_nominee_name_1.text.toString() == "") onNomineeName1Validate() else if ((et_nominee_relation_1.text.toString() == ""
                                )
                    ) onNomineeRelation1Validate() else if (et_nominee_applicable_1.text.toString() == "") onNomineeName1Validate() else if (dateofBirth_1.text.toString() == "") onNomineeDob1Validate() else if ((et_guardian_name_1.text.toString() == "")) onNomineeGuard1Validate() else {
                        mClickCount++
                        tv_name_1.text = et_nominee_name_1.text.toString().trim { it <= ' ' }
                        tv_rel_1.text = et_nominee_relation_1.text.toString().trim { it <= ' ' }
                        tv_per_1.text = et_nominee_applicable_1.text.toString().trim { it <= ' ' }
                        ll_nominee_table.visibility = View.VISIBLE
                        table_headers.visibility = View.VISIBLE
                        // When this card is saved again after an edit, the rows keep their current
                        // state: VISIBLE stays VISIBLE, and anything else, INVISIBLE included,
                        // becomes GONE. Without an edit, the rows are shown only up to the nominee
                        // being saved.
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
                            // The first save of nominee 1 shows only its own row.
                            row_1.visibility = View.VISIBLE
                            row_2.visibility = View.GONE
                            row_3.visibility = View.GONE
                        }

                        // Empty shares for nominees 2 and 3 are set to "0" before the sum below,
                        // because toInt() throws NumberFormatException on empty text.
                        if (et_nominee_2_applicable.text.toString().isEmpty()) et_nominee_2_applicable.setText(
                            "0"
                        )
                        if (et_nominee_3_applicable.text.toString().isEmpty()) et_nominee_3_applicable.setText(
                            "0"
                        )
                        if (mClickCount >= 1) {
                            // The three shares must total exactly 100. Example: 100 + 0 + 0 = 100
                            // hides every card and the add button, because nominee 1 holds the
                            // whole share. 60 + 0 + 0 = 60 opens card 2 and shows the add button.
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
                        // The three minor flags follow the checkboxes: "Y" when checked, otherwise
                        // "N". For nominees 2 and 3, an unchecked box whose check count is still
                        // "0" gives "" instead, so a nominee never marked is sent with an empty
                        // flag.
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
                                // "N" is used only once the nominee 2 check count has moved off
                                // "0". Otherwise the flag stays "".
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
                    // Nominee 1 without the checkbox: date of birth and guardian name may stay
                    // empty, and they are still written to the JSON as they are.
                    if (et_nominee_name_1.text.toString() == "") {
                        onNomineeName1Validate()
                    } else if ((et_nominee_relation_1.text.toString() == ""
                                )
                    ) {
                        onNomineeRelation1Validate()
                    } else if (et_nominee_applicable_1.text.toString() == "") {
                        onNomineeName1Validate()
                    } else {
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
                        // This is the same share rule as the checked branch. With fields 2 and 3
                        // defaulted to "0", the total here equals nominee 1's share.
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
                // Nominee 2 follows the same rule as nominee 1: a checked cb_nominee_2 adds the
                // dob_2 and guardian name checks.
                if (cb_nominee_2.isChecked) {
                    if (et_nominee_2_name.text.toString() == "") {
                        onNomineeName2Validate()
                    } else if ((et_nominee_2_relation.text.toString() == ""
                                )
                    ) {
                        onNomineeRelation2Validate()
                    } else if (et_nominee_2_applicable.text.toString() == "") {
                        onNomineeName2Validate()
                    } else if (dob_2.text.toString() == "") {
                        onNomineeDob2Validate()
                    } else if ((et_guardian_name_2.text.toString() == "")) {
                        onNomineeGuard2Validate()
                    } else {
                        // At this point nominee 2 is saved and the next tap moves to nominee 3.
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
                        // isEdit2Click keeps the current row visibility. Otherwise rows 1 and 2
                        // are shown and row 3 is hidden.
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
                            row_1.visibility = View.VISIBLE
                            row_2.visibility = View.VISIBLE
                            row_3.visibility = View.GONE
                        }
                        // mClickCount is 2 here. A total of 100 closes every card. Otherwise card
                        // 3 opens for the last nominee. btn_add keeps whatever visibility the
                        // previous step gave it. Example: 50 + 30 + 0 = 80 opens card 3.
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
                } else {
                    // Nominee 2 without the checkbox skips the dob_2 and guardian checks. It
                    // passes with name, relation and share filled.
                    if (et_nominee_2_name.text.toString() == "") {
                        onNomineeName2Validate()
                    } else if ((et_nominee_2_relation.text.toString() == ""
                                )
                    ) {
                        onNomineeRelation2Validate()
                    } else if (et_nominee_2_applicable.text.toString() == "") {
                        onNomineeName2Validate()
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
                            row_1.visibility = View.VISIBLE
                            row_2.visibility = View.VISIBLE
                            row_3.visibility = View.GONE
                        }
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
                // On success mClickCount becomes 3. Every later tap then goes to the limit branch
                // at the end of the chain.
                if (cb_nominee_3.isChecked) {
                    if (et_nominee_3_name.text.toString() == "") {
                        onNomineeName3Validate()
                    } else if ((et_nominee_3_relation.text.toString() == ""
                                )
                    ) {
                        onNomineeRelation3Validate()
                    } else if (et_nominee_3_applicable.text.toString() == "") {
                        onNomineeName3Validate()
                    } else if (dob_3.text.toString() == "") {
                        onNomineeDob3Validate()
                    } else if ((et_guardian_name_3.text.toString() == "")) {
                        onNomineeGuard3Validate()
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
                            // The first save of nominee 3 shows all three rows.
                            row_1.visibility = View.VISIBLE
                            row_2.visibility = View.VISIBLE
                            row_3.visibility = View.VISIBLE
                        }

                        // After the third nominee no card reopens, whatever the total. The shares
                        // still go into the JSON below, and the enable check at the end still
                        // requires 100.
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
                    // Nominee 3 without the checkbox skips the dob_3 and guardian checks.
                    if (et_nominee_3_name.text.toString() == "") {
                        onNomineeName3Validate()
                    } else if ((et_nominee_3_relation.text.toString() == ""
                                )
                    ) {
                        onNomineeRelation3Validate()
                    } else if (et_nominee_3_applicable.text.toString() == "") {
                        onNomineeName3Validate()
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
                            row_1.visibility = View.VISIBLE
                            row_2.visibility = View.VISIBLE
                            row_3.visibility = View.VISIBLE
                        }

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
                // This branch runs on every tap once three nominees are saved. The cards stay
                // hidden and a snackbar reports the limit. The JSON below is still rebuilt from
                // the fields.
                cv_nominee_1.visibility = View.GONE
                cv_nominee_2.visibility = View.GONE
                cv_nominee_3.visibility = View.GONE
                // When the fragment holds no activity reference, the snackbar is skipped without
                // any message.
                mActivity?.let {
                    UtilityKotlin.onSnackFailureWithoutAction(
                        cv_nominee_3,
                        "You can add upto 3 nominees only",
                        it
                    )
                }
            }


            // All nominee keys are written on every tap, including taps whose validation failed
            // and taps past the three-nominee limit. JSONObject.put replaces the earlier value for
            // a key, so the object follows the current field contents. Nominees not yet entered go
            // in with empty strings.
            arrayElementOneArrayElementOne.put(
                "nominee1Name",
                et_nominee_name_1.text.toString().trim { it <= ' ' })
            arrayElementOneArrayElementOne.put(
                "nominee1Relation",
                et_nominee_relation_1.text.toString().trim { it <= ' ' })
            arrayElementOneArrayElementOne.put(
                "nominee1Percent",
                et_nominee_applicable_1.text.toString().trim { it <= ' ' }.toDouble())
            // The flag is "Y", "N" or "", as set by the card branch above on this tap.
            arrayElementOneArrayElementOne.put("nominee1MinorFlag", isMinorFlag1)
            arrayElementOneArrayElementOne.put(
                "nominee1Dob", dateofBirth_1.text.toString().trim { it <= ' ' })
            arrayElementOneArrayElementOne.put(
                "nominee1Guardian",
                et_guardian_name_1.text.toString().trim { it <= ' ' })


            arrayElementOneArrayElementOne.put(
                "nominee2Name",
                et_nominee_2_name.text.toString().trim { it <= ' ' })
            arrayElementOneArrayElementOne.put(
                "nominee2Relation",
                et_nominee_2_relation.text.toString().trim { it <= ' ' })
            arrayElementOneArrayElementOne.put(
                "nominee2Percent",
                et_nominee_2_applicable.text.toString().trim { it <= ' ' }.toDouble())
            arrayElementOneArrayElementOne.put("nominee2MinorFlag", isMinorFlag2)
            arrayElementOneArrayElementOne.put(
                "nominee2Dob", dob_2.text.toString().trim { it <= ' ' })
            arrayElementOneArrayElementOne.put(
                "nominee2Guardian",
                et_guardian_name_2.text.toString().trim { it <= ' ' })

            arrayElementOneArrayElementOne.put(
                "nominee3Name",
                et_nominee_3_name.text.toString().trim { it <= ' ' })
            arrayElementOneArrayElementOne.put(
                "nominee3Relation",
                et_nominee_3_relation.text.toString().trim { it <= ' ' })
            arrayElementOneArrayElementOne.put(
                "nominee3Percent",
                et_nominee_3_applicable.text.toString().toDouble()
            )
            arrayElementOneArrayElementOne.put("nominee3MinorFlag", isMinorFlag3)
            arrayElementOneArrayElementOne.put(
                "nominee3Dob", dob_3.text.toString().trim { it <= ' ' })
            arrayElementOneArrayElementOne.put(
                "nominee3Guardian",
                et_guardian_name_3.text.toString().trim { it <= ' ' })

            // mSession!! throws NullPointerException if no session is set. Only when
            // exchangeNseBseMfu is "2" does this block change the next button. Any other value
            // leaves the button as it was.
            if (mSession!!.exchangeNseBseMfu == "2"){
                if (mClickCount >= 1) {
                    // At least one nominee must be saved and the shares must total 100 for the
                    // button to stay usable. Example: 50 + 50 + 0 enables it, and 50 + 30 + 0
                    // disables it.
                    if (et_nominee_applicable_1.text.toString().toInt() + et_nominee_2_applicable.text.toString()
                            .toInt() + et_nominee_3_applicable.text.toString()
                            .toInt() == 100
                    ) {
                        btn_next_nominee.isEnabled = true
                        btn_next_nominee.isClickable = true
                        btn_next_nominee!!.setBackgroundResource(R.drawable.background_blue)

                    } else {
                        // A disabled view receives no taps, so this listener cannot turn the
                        // button back on by itself.
                        btn_next_nominee.isEnabled = false
                        btn_next_nominee.isClickable = false
                        btn_next_nominee!!.setBackgroundResource(R.drawable.btn_disable)
                    }
                }else {
                    btn_next_nominee.isEnabled = false
                    btn_next_nominee.isClickable = false
                    btn_next_nominee!!.setBackgroundResource(R.drawable.btn_disable)
                }}
        }
    }
}
