package lorvabex.common.onboarding

import android.view.View
import androidx.fragment.app.Fragment
import lorvabex.utils.customView.CustomTextViewRegular
import tvs.moneycount.R

// Validation helpers that show the error label for one of the three FATCA documents
// and hide the other error labels.
class Step5FatcaFragment : Fragment() {

    /**
     * Must only run while the fragment's view exists; requireView() throws IllegalStateException
     * before onCreateView or after onDestroyView.
     */
    private fun onDoc1Validate() {

        // All ten error labels are set on every call, so a label shown by an earlier check is
        // cleared. A new error label must be added to all three methods, or it stays visible next
        // to this one.
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_pob).visibility = View.INVISIBLE
        // The text is set on each call, so an earlier message in this label is replaced by the
        // empty-document message.
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_doc_1).setText(getString(R.string.personal_details_error_empty_doc))
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_tin_1).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_tin_2).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_tin_3).visibility = View.INVISIBLE
        // INVISIBLE keeps the hidden labels' space, so the form does not shift when the shown
        // label changes.
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_doc_1).visibility = View.VISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_doc_2).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_doc_3).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_country_1).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_country_2).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_country_3).visibility = View.INVISIBLE
    }


    /**
     * Same as onDoc1Validate, for the second document.
     */
    private fun onDoc2Validate() {

        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_pob).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_doc_2).setText(getString(R.string.personal_details_error_empty_doc))
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_tin_1).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_tin_2).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_tin_3).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_doc_1).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_doc_2).visibility = View.VISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_doc_3).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_country_1).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_country_2).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_country_3).visibility = View.INVISIBLE
    }


    /**
     * Same as onDoc1Validate, for the third document.
     */
    private fun onDoc3Validate() {

        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_pob).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_doc_3).setText(getString(R.string.personal_details_error_empty_doc))
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_tin_1).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_tin_2).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_tin_3).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_doc_1).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_doc_2).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_doc_3).visibility = View.VISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_country_1).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_country_2).visibility = View.INVISIBLE
        requireView().findViewById<CustomTextViewRegular>(R.id.tv_err_country_3).visibility = View.INVISIBLE
    }

}
