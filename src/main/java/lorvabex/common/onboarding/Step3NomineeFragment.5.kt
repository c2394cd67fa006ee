package lorvabex.common.onboarding

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import lorvabex.utils.OnFragmentChangeListener
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.customView.CustomEditText
import java.util.Calendar
import tvs.moneycount.R

class Step3NomineeFragment : Fragment() {

    private var mActivity: OnBoardingActivity? = null
    private var onFragmentChangeListener: OnFragmentChangeListener? = null
    private var mIInId: String = ""
    private var mBundle: Bundle? = null
    private var isEdit1Click: Boolean = false
    private var isEdit2Click: Boolean = false
    private var isEdit3Click: Boolean = false
    private var isDelete1Click: Boolean = false
    private var isDelete2Click: Boolean = false
    private var isDelete3Click: Boolean = false

    /**
     * This count records which nominee slots are in use, and the delete and save checks read it.
     */
    private var mClickCount = 0

    private var mClickCheckCount1 = "0"
    private var mClickCheckCount2 = "0"
    private var mClickCheckCount3 = "0"

    private var isMinorFlag2 = ""
    private var isMinorFlag3 = ""

    private fun clearFirstNominee() {
        requireView().findViewById<CustomEditText>(R.id.et_nominee_name_1).setText("")
        requireView().findViewById<CustomEditText>(R.id.et_nominee_relation_1).setText("")
        // Nominee 1 resets to 100 and nominees 2 and 3 reset to 0, so a lone first nominee already
        // totals 100 in the share check.
        requireView().findViewById<CustomEditText>(R.id.et_nominee_applicable_1).setText("100")
        requireView().findViewById<EditText>(R.id.dateofBirth_1).setText("")
        requireView().findViewById<CheckBox>(R.id.cb_nominee_1).isChecked = false
        requireView().findViewById<CustomEditText>(R.id.et_guardian_name_1).setText("")
    }

    private fun clearSecNominee() {
        requireView().findViewById<CustomEditText>(R.id.et_nominee_2_name).setText("")
        requireView().findViewById<CustomEditText>(R.id.et_nominee_2_relation).setText("")
        requireView().findViewById<CustomEditText>(R.id.et_nominee_2_applicable).setText("0")
        requireView().findViewById<EditText>(R.id.dob_2).setText("")
        requireView().findViewById<CheckBox>(R.id.cb_nominee_2).isChecked = false
        requireView().findViewById<CustomEditText>(R.id.et_guardian_name_2).setText("")
    }

    private fun clearThirdNominee() {
        requireView().findViewById<CustomEditText>(R.id.et_nominee_3_name).setText("")
        requireView().findViewById<CustomEditText>(R.id.et_nominee_3_relation).setText("")
        requireView().findViewById<CustomEditText>(R.id.et_nominee_3_applicable).setText("0")
        requireView().findViewById<EditText>(R.id.dob_3).setText("")
        requireView().findViewById<CheckBox>(R.id.cb_nominee_3).isChecked = false
        requireView().findViewById<CustomEditText>(R.id.et_guardian_name_3).setText("")
    }

    private fun onCheck2Click() {
        if (requireView().findViewById<CheckBox>(R.id.cb_nominee_2).isChecked) {
            requireView().findViewById<Group>(R.id.grp_dob_2).visibility = View.VISIBLE
            requireView().findViewById<Group>(R.id.grp_guard_2).visibility = View.VISIBLE
            // The flag stays "" until this checkbox is first clicked, and after that it is always
            // "Y" or "N" to match the checkbox.
            isMinorFlag2 = "Y"
        } else {
            requireView().findViewById<Group>(R.id.grp_dob_2).visibility = View.GONE
            requireView().findViewById<Group>(R.id.grp_guard_2).visibility = View.GONE
            isMinorFlag2 = "N"
        }
    }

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

    companion object {

        private fun setListenerLambda20(fragment: Step3NomineeFragment, view: View): Unit {
            // Step 2 is the edit state set by the edit button. Any other step skips saving and
            // moves straight to screen 3 with the current bundle.
            if (fragment.mSession?.stepNo == 2) {
                // Exchange values "1" and "3" save without the share check. Only "2" enforces the
                // 100 total, and any other value does nothing here.
                if (fragment.mSession!!.exchangeNseBseMfu == "1" || fragment.mSession!!.exchangeNseBseMfu == "3") {
                    fragment.proceed()
                } else if (fragment.mSession!!.exchangeNseBseMfu == "2") {
                    // The nominee shares must add up to exactly 100 percent
                    if (fragment.mClickCount >= 1) {
                        // All three share fields must hold integer text here, because each is
                        // parsed and summed. The clear functions keep that by writing "100" or "0"
                        // instead of leaving a field empty.
                        val firstNominee =
                            fragment.requireView().findViewById<CustomEditText>(R.id.et_nominee_applicable_1).text.toString()
                                .toInt()
                        val secondNominee =
                            fragment.requireView().findViewById<CustomEditText>(R.id.et_nominee_2_applicable).text.toString()
                                .toInt()
                        val thirdNominee =
                            fragment.requireView().findViewById<CustomEditText>(R.id.et_nominee_3_applicable).text.toString()
                                .toInt()
                        // For example, 60 + 40 + 0 gives 100 and saves, while 50 + 30 + 0 gives 80
                        // and shows the snackbar.
                        val totalApplicable = firstNominee + secondNominee + thirdNominee
                        if (totalApplicable == 100) {
                            fragment.proceedWithBseData()
                        } else {
                            // When the fragment has no OnBoardingActivity attached, the snackbar
                            // is skipped and nothing else happens.
                            fragment.mActivity?.let {
                                UtilityKotlin.onSnackFailureWithoutAction(
                                    fragment.requireView().findViewById(R.id.row_1),
                                    "Total Nominee Sharing percentage should be equal to 100",
                                    it
                                )
                            }
                        }
                    } else {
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
                // Going forward without saving passes the same bundle on unchanged.
                fragment.onFragmentChangeListener?.replaceFragments(3, fragment.mBundle)
            }

        }

        private fun setListenerLambda29(fragment: Step3NomineeFragment, view: View): Unit {
            // Back returns to screen 1 with the same bundle.
            fragment.onFragmentChangeListener?.replaceFragments(1, fragment.mBundle)
        }

        private fun setListenerLambda30(fragment: Step3NomineeFragment, view: View): Unit {
            fragment.enableUi()
            // Setting step 2 after enabling the UI makes the next press of the continue button
            // save instead of just moving on.
            fragment.mSession?.stepNo = 2
        }

        private fun setListenerLambda16(
            fragment: Step3NomineeFragment, view: View
        ): Unit {
            // The click marker is set before the visibility update, so a clicked checkbox is
            // recorded even when it ends up unchecked.
            fragment.mClickCheckCount1 = "1"
            fragment.onCheck1Click()
        }

        private fun setListenerLambda17(
            fragment: Step3NomineeFragment, view: View
        ): Unit {
            fragment.mClickCheckCount2 = "1"
            fragment.onCheck2Click()
        }

        private fun setListenerLambda18(
            fragment: Step3NomineeFragment, view: View
        ): Unit {
            fragment.mClickCheckCount3 = "1"
            fragment.onCheck3Click()
        }

        private fun setListenerLambda9(fragment: Step3NomineeFragment, view: View): Unit {
            // Every nominee field is blanked and each share is set to 0.0. Only the minor flags
            // for nominees 2 and 3 keep their current "Y", "N" or "" value.
            fragment.arrayElementOneArrayElementOne.put("nominee1Name", "")
            fragment.arrayElementOneArrayElementOne.put("nominee1Relation", "")
            fragment.arrayElementOneArrayElementOne.put("nominee1Percent", 0.0)
            fragment.arrayElementOneArrayElementOne.put("nominee1MinorFlag", "")
            fragment.arrayElementOneArrayElementOne.put("nominee1Dob", "")
            fragment.arrayElementOneArrayElementOne.put("nominee1Guardian", "")

            fragment.arrayElementOneArrayElementOne.put("nominee2Name", "")
            fragment.arrayElementOneArrayElementOne.put("nominee2Relation", "")
            fragment.arrayElementOneArrayElementOne.put("nominee2Percent", 0.0)

            fragment.arrayElementOneArrayElementOne.put("nominee2MinorFlag", fragment.isMinorFlag2)
            fragment.arrayElementOneArrayElementOne.put("nominee2Dob", "")
            fragment.arrayElementOneArrayElementOne.put("nominee2Guardian", "")

            fragment.arrayElementOneArrayElementOne.put("nominee3Name", "")
            fragment.arrayElementOneArrayElementOne.put("nominee3Relation", "")
            fragment.arrayElementOneArrayElementOne.put("nominee3Percent", 0.0)

            fragment.arrayElementOneArrayElementOne.put("nominee3MinorFlag", fragment.isMinorFlag3)

            fragment.arrayElementOneArrayElementOne.put("nominee3MinorFlag", fragment.isMinorFlag3)
            fragment.arrayElementOneArrayElementOne.put("nominee3Dob", "")
            fragment.arrayElementOneArrayElementOne.put("nominee3Guardian", "")
            // Step number 3 goes to the activity together with the blanked nominee object.
            fragment.mActivity?.callCreateUccStepThreeApi(
                3,
                fragment.mIInId,
                fragment.arrayElementOneArrayElementOne
            )
        }

        private fun setListenerLambda22(fragment: Step3NomineeFragment, view: View): Unit {
            // A count above 1 means a later nominee is still present. Nominee 1 can only be
            // removed once the others are gone.
            if (fragment.mClickCount > 1) {
                fragment.mActivity?.let {
                    UtilityKotlin.onSnackFailureWithoutAction(
                        fragment.requireView().findViewById(R.id.row_1),
                        "You need to delete other nominees first",
                        it
                    )
                }
            } else {
                // Removing nominee 1 hides the whole table and resets the count to 0.
                fragment.requireView().findViewById<LinearLayout>(R.id.ll_nominee_table).visibility =
                    View.GONE
                fragment.clearFirstNominee()
                fragment.mClickCount = 0
                fragment.isEdit1Click = false
                fragment.isDelete1Click = true
            }
        }

        private fun setListenerLambda24(fragment: Step3NomineeFragment, view: View): Unit {
            // Nominee 2 is blocked only while the count is above 2. On success only row 1 stays
            // visible.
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

        private fun setListenerLambda25(fragment: Step3NomineeFragment, view: View): Unit {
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
            // After nominee 3 is removed the count returns to 1, and rows 1 and 2 stay shown with
            // the second card open.
            fragment.mClickCount = 1
            fragment.isEdit3Click = false
            fragment.isDelete3Click = true
        }

        private fun setListenerLambda26(fragment: Step3NomineeFragment, view: View): Unit {
            // The edit handlers set the count to 0, 1 or 2 for nominees 1, 2 or 3. The delete
            // handlers compare against these same values.
            fragment.mClickCount = 0
            // Exactly one nominee card is visible while editing, and the add button is shown
            // again.
            fragment.requireView().findViewById<ConstraintLayout>(R.id.cv_nominee_1).visibility =
                View.VISIBLE
            fragment.requireView().findViewById<ConstraintLayout>(R.id.cv_nominee_2).visibility =
                View.GONE
            fragment.requireView().findViewById<ConstraintLayout>(R.id.cv_nominee_3).visibility =
                View.GONE
            fragment.requireView().findViewById<TextView>(R.id.btn_add).visibility = View.VISIBLE
            fragment.isEdit1Click = true
        }

        private fun setListenerLambda27(fragment: Step3NomineeFragment, view: View): Unit {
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

        private fun setListenerLambda28(fragment: Step3NomineeFragment, view: View): Unit {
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

        private fun setListenerLambda11(fragment: Step3NomineeFragment, view: View): Unit {
            fragment.mActivity?.let {
                // All three pickers open on the shared calendar's current date but report through
                // separate listeners, date, date2 and date3. Calendar.MONTH is zero-based, which
                // is what DatePickerDialog expects.
                DatePickerDialog(
                    it, fragment.date, fragment.myCalendar
                        .get(Calendar.YEAR), fragment.myCalendar
                        .get(Calendar.MONTH), fragment.myCalendar
                        .get(Calendar.DAY_OF_MONTH)
                ).show()
            }
        }

        private fun setListenerLambda13(fragment: Step3NomineeFragment, view: View): Unit {
            fragment.mActivity?.let {
                DatePickerDialog(
                    it, fragment.date2, fragment.myCalendar
                        .get(Calendar.YEAR), fragment.myCalendar
                        .get(Calendar.MONTH), fragment.myCalendar
                        .get(Calendar.DAY_OF_MONTH)
                ).show()
            }
        }

        private fun setListenerLambda15(fragment: Step3NomineeFragment, view: View): Unit {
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
