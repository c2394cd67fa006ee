package lorvabex.common.onboarding

import android.view.View
import androidx.fragment.app.Fragment
import lorvabex.utils.customView.CustomTextViewRegular
import tvs.moneycount.R

/**
 * Every helper here reaches its labels through `view`, which is null before onCreateView returns
 * and after onDestroyView. The `!!` then throws NullPointerException, so call these only while the
 * view exists and the layout contains each id.
 */
class Step3NomineeFragment : Fragment() {

    // Each helper shows one nominee error message and hides the related error labels.
    private fun onNomineeApplicable1Validate() {
        // `resources` needs the fragment attached to a context; calling this after detach throws
        // IllegalStateException rather than returning a string.
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_applicable_1)!!.text =
            resources.getString(R.string.nominnee_per_error)
        // The text is set before the label is shown. A label reused for another message never
        // appears with the old wording.
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_applicable_1)!!.visibility =
            View.VISIBLE
        // INVISIBLE rather than GONE keeps each hidden label's space in the layout. Showing or
        // hiding a message never shifts the form fields below it.
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_2)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_3)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_name_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_applicable)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_applicable)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_2)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_3)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_2)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_3)!!.visibility =
            View.INVISIBLE
    }

    /**
     * Nominee 2 counterpart of the helper above, reusing the nominnee_per_error text. It hides all
     * 14 other labels, the nominee 1 applicable label included, so this one ends as the only
     * visible message.
     */
    private fun onNomineeApplicable2Validate() {
        // The same string resource as nominee 1. Any wording change to nominnee_per_error shows
        // under all three nominees.
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_applicable)!!.text =
            resources.getString(R.string.nominnee_per_error)
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_applicable)!!.visibility =
            View.VISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_2)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_3)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_name_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_applicable_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_applicable)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_2)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_3)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_2)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_3)!!.visibility =
            View.INVISIBLE
    }

    /**
     * Nominee 3 counterpart. It hides both the nominee 1 and nominee 2 applicable labels along
     * with the name, relation, guardian and date-of-birth labels.
     */
    private fun onNomineeApplicable3Validate() {
        // This label is reached by tv_err_nominee_3_applicable. The nominee 1 label uses the
        // different pattern tv_err_nominee_applicable_1, so a search for one spelling misses the
        // other.
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_applicable)!!.text =
            resources.getString(R.string.nominnee_per_error)
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_applicable)!!.visibility =
            View.VISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_2)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_3)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_name_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_applicable_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_applicable)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_2)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_3)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_2)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_3)!!.visibility =
            View.INVISIBLE
    }

    /**
     * Shows the nominee 1 date-of-birth error using nominnee_dob_error and hides the name,
     * relation, guardian and other date-of-birth labels listed below.
     */
    private fun onNomineeDob1Validate() {
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_1)!!.text =
            resources.getString(R.string.nominnee_dob_error)
        // Text and visibility are both set on the same label id before any other label is touched.
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_1)!!.visibility = View.VISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_2)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_3)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_name_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_applicable)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_applicable)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_2)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_3)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_2)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_3)!!.visibility =
            View.INVISIBLE
    }

    /**
     * Nominee 2 date-of-birth counterpart. It hides the nominee 1 and nominee 3 date-of-birth
     * labels but not its own.
     */
    private fun onNomineeDob2Validate() {
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_2)!!.text =
            resources.getString(R.string.nominnee_dob_error)
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_2)!!.visibility = View.VISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_2)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_3)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_name_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_applicable_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_applicable)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_2)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_3)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_3)!!.visibility =
            View.INVISIBLE
    }

    /**
     * Nominee 3 date-of-birth counterpart. It hides the nominee 1 and nominee 2 date-of-birth
     * labels.
     */
    private fun onNomineeDob3Validate() {
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_3)!!.text =
            resources.getString(R.string.nominnee_dob_error)
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_3)!!.visibility = View.VISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_2)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_3)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_name_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_applicable_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_applicable)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_2)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_3)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_2)!!.visibility =
            View.INVISIBLE
    }

    /**
     * Shows the guardian error for nominee 1 using nominnee_guard_error. Of the date-of-birth
     * labels, only those for nominees 2 and 3 are hidden here.
     */
    private fun onNomineeGuard1Validate() {
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_1)!!.text =
            resources.getString(R.string.nominnee_guard_error)
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_1)!!.visibility =
            View.VISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_2)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nom_rel_3)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_name_1)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_name)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_2_applicable)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_nominee_3_applicable)!!.visibility =
            View.INVISIBLE
        // Guardian labels 2 and 3 are hidden, so at most one guardian message is visible after
        // this call.
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_2)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_err_guardian_name_3)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_2)!!.visibility =
            View.INVISIBLE
        view?.findViewById<CustomTextViewRegular>(R.id.tv_error_dob_3)!!.visibility =
            View.INVISIBLE
    }
}
