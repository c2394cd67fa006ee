package lorvabex.common.onboarding

import android.view.View
import androidx.fragment.app.Fragment
import lorvabex.utils.customView.CustomTextViewRegular
import tvs.moneycount.R

/**
 * Both checks write the shared nominee DOB error text into the guardian name error view of slot 2
 * or 3, then hide the other errors so only one shows at a time. Each leaves its own slot's DOB and
 * applicable error views as they were. Call them only while the fragment's view exists and it is
 * attached. If the view is null, the safe call yields null and the non-null cast throws, and
 * resources also needs the fragment attached. Every listed id must resolve to a
 * CustomTextViewRegular in the layout, or the cast fails. Errors use INVISIBLE rather than GONE,
 * so they keep their space and the form does not shift when they toggle.
 */
class Step3NomineeFragment : Fragment() {

    // Show the guardian 2 DOB error and hide the other nominee and guardian errors
    private fun onNomineeGuard2Validate() {
        (view?.findViewById<View>(R.id.tv_err_guardian_name_2) as CustomTextViewRegular).setText(
            resources.getString(R.string.nominnee_dob_error)
        )
        (view?.findViewById<View>(R.id.tv_err_guardian_name_2) as CustomTextViewRegular).setVisibility(View.VISIBLE)
        (view?.findViewById<View>(R.id.tv_err_nominee_3_name) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_err_nominee_2_name) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_err_nom_rel_1) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_err_nom_rel_2) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_err_nom_rel_3) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_err_nominee_name_1) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_err_nominee_2_name) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_err_nominee_applicable_1) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_err_nominee_3_applicable) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_err_guardian_name_1) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_err_guardian_name_3) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_error_dob_1) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_error_dob_3) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
    }

    // Show the guardian 3 DOB error and hide the other nominee and guardian errors
    private fun onNomineeGuard3Validate() {
        (view?.findViewById<View>(R.id.tv_err_guardian_name_3) as CustomTextViewRegular).setText(
            resources.getString(R.string.nominnee_dob_error)
        )
        (view?.findViewById<View>(R.id.tv_err_guardian_name_3) as CustomTextViewRegular).setVisibility(View.VISIBLE)
        (view?.findViewById<View>(R.id.tv_err_nominee_3_name) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_err_nominee_2_name) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_err_nom_rel_1) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_err_nom_rel_2) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_err_nom_rel_3) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_err_nominee_name_1) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_err_nominee_2_name) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_err_nominee_applicable_1) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_err_nominee_2_applicable) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_err_guardian_name_1) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_err_guardian_name_2) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_error_dob_1) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
        (view?.findViewById<View>(R.id.tv_error_dob_2) as CustomTextViewRegular).setVisibility(View.INVISIBLE)
    }

}
