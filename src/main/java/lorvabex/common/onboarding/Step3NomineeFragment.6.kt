package lorvabex.common.onboarding

import android.view.View
import android.widget.CheckBox
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import lorvabex.utils.customView.CustomTextViewRegular
import tvs.moneycount.R

// Handlers that toggle the minor-guardian groups and show or hide the nominee validation error labels.
class Step3NomineeFragment : Fragment() {
    /**
     * Holds "Y" when the nominee 1 minor box is ticked and "N" otherwise. It starts as "N" to
     * match an unticked box and the hidden groups.
     */
    private var isMinorFlag1: String = "N"
    /**
     * Keeps the date-of-birth group, the guardian group and isMinorFlag1 in step with the
     * checkbox. All three must be updated together in both branches, or the flag will disagree
     * with what is on screen.
     */
    private fun onCheck1Click() {
        // getView() is null before onCreateView and after onDestroyView, so `?.` yields null and
        // `!!` throws a NullPointerException; the same happens if the inflated layout has no view
        // with this id. Every handler here must only run while the view exists.
        if (getView()?.findViewById<CheckBox>(R.id.cb_nominee_1)!!.isChecked) {
            // A ConstraintLayout Group applies its visibility to every view it references, so the
            // date-of-birth and guardian fields show or hide together.
            getView()?.findViewById<Group>(R.id.grp_dob)!!.visibility = View.VISIBLE
            getView()?.findViewById<Group>(R.id.grp_guard)!!.visibility = View.VISIBLE
            isMinorFlag1 = "Y"
        } else {
            // GONE removes the minor-only rows from the layout, so an unticked box leaves no blank
            // gap.
            getView()?.findViewById<Group>(R.id.grp_dob)!!.visibility = View.GONE
            getView()?.findViewById<Group>(R.id.grp_guard)!!.visibility = View.GONE
            isMinorFlag1 = "N"
        }
    }
    /**
     * Handles the first, unnumbered nominee fields. It hides only the matching relation error and
     * leaves the numbered nominees' labels as they are.
     */
    private fun onNomineeNameValidate() {
        // `resources` needs the fragment to be attached to a context. If it isn't, the call throws
        // IllegalStateException, just as a null view makes the `!!` above throw.
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_name)!!.text =
            resources.getString(R.string.nominnee_name_error)
        // The text is set before the label becomes visible, so the label is never shown with stale
        // text.
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_name)!!.visibility =
            View.VISIBLE
        // Errors are hidden with INVISIBLE rather than GONE, so each label keeps its space.
        // Showing or hiding an error therefore doesn't shift the fields below it. This differs
        // from the guardian groups, which collapse with GONE.
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel)!!.visibility =
            View.INVISIBLE
    }
    /**
     * Mirror of onNomineeNameValidate: shows the relation error and hides only the name error for
     * the same nominee.
     */
    private fun onNomineeRelationValidate() {
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel)!!.text =
            resources.getString(R.string.nominnee_rel_error)
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel)!!.visibility =
            View.VISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_name)!!.visibility =
            View.INVISIBLE
    }
    /**
     * Shows the name error for nominee 1 and hides every other nominee, relation, applicability,
     * guardian and date-of-birth error on the screen. After this call, exactly one error label is
     * visible. The label being shown is never in the hide list below, so the order of these steps
     * doesn't matter. Adding it to that list would hide the error again.
     */
    private fun onNomineeName1Validate() {
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_name_1)!!.text =
            resources.getString(R.string.nominnee_name_error)
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_name_1)!!.visibility =
            View.VISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_2)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_3)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_name)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_applicable_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_applicable)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_applicable)!!.visibility =
            View.INVISIBLE

        // The guardian and date-of-birth errors are hidden even while their groups are GONE. This
        // way no label is left visible when a group is shown again.
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_2)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_3)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_2)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_3)!!.visibility =
            View.INVISIBLE
    }
    /**
     * Same pattern as onNomineeName1Validate, but the relation error for nominee 1 is the single
     * label left visible.
     */
    private fun onNomineeRelation1Validate() {
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_1)!!.text =
            resources.getString(R.string.nominnee_rel_error)
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_1)!!.visibility =
            View.VISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_name_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_2)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_3)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_name)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_applicable_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_applicable)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_applicable)!!.visibility =
            View.INVISIBLE

        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_2)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_3)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_2)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_3)!!.visibility =
            View.INVISIBLE
    }
    /**
     * Shows the name error for nominee 2 and hides the rest of the numbered nominee, guardian and
     * date-of-birth errors.
     */
    private fun onNomineeName2Validate() {
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.text =
            resources.getString(R.string.nominnee_name_error)
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.VISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_2)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_2)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_3)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_name_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_name)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_applicable_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_applicable)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_applicable)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_2)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_3)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_2)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_3)!!.visibility =
            View.INVISIBLE
    }
    /**
     * Shows the relation error for nominee 2 and hides all the other numbered errors.
     */
    private fun onNomineeRelation2Validate() {
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_2)!!.text =
            resources.getString(R.string.nominnee_rel_error)
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_2)!!.visibility =
            View.VISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_3)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_name_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_name)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_applicable_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_applicable)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_applicable)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_2)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_3)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_2)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_3)!!.visibility =
            View.INVISIBLE
    }
    /**
     * Shows the name error for nominee 3. Setting a label to INVISIBLE more than once has the same
     * effect as doing it once.
     */
    private fun onNomineeName3Validate() {
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_name)!!.text =
            resources.getString(R.string.nominnee_name_error)
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_name)!!.visibility =
            View.VISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_3)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_2)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_3)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_name_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_applicable_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_applicable)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_applicable)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_2)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_3)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_2)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_3)!!.visibility =
            View.INVISIBLE
    }
    /**
     * Shows the relation error for nominee 3 and hides every other numbered error, guardian error
     * and date-of-birth error.
     */
    private fun onNomineeRelation3Validate() {
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_3)!!.text =
            resources.getString(R.string.nominnee_rel_error)
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_3)!!.visibility =
            View.VISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_name)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_2)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_name_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_applicable_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_applicable)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_applicable)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_2)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_3)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_1)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_2)!!.visibility =
            View.INVISIBLE
        getView()?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_3)!!.visibility =
            View.INVISIBLE
    }
}
