/*
 * Shared UI helpers. Each snackbar helper builds a LENGTH_LONG Snackbar and hands it to the
 * private show, which paints the background and message colours before showing it. The error and
 * success variants take their background from app colour resources and use white text. The object
 * also hides the soft keyboard and holds on-boarding option arrays whose labels and codes pair by
 * index.
 */
package lorvabex.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import tvs.moneycount.R

object UtilityKotlin {

    fun hideKeyboard(activity: Activity, view: View) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Any view in the window works, since only its window token is used; flag 0 closes the
        // keyboard however it was opened.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** An error snackbar with an OK action that closes it. */
    fun onSnackFailure(view: View, message: String, context: Context) {
        val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
        snackbar.setAction(android.R.string.ok) { snackbar.dismiss() }
        show(snackbar, ContextCompat.getColor(context, R.color.errorColor), Color.WHITE)
    }

    fun onSnackFailureWithoutAction(view: View, message: String, context: Context) {
        show(Snackbar.make(view, message, Snackbar.LENGTH_LONG), ContextCompat.getColor(context, R.color.errorColor), Color.WHITE)
    }

    fun onSnackSuccess(view: View, message: String, context: Context) {
        show(Snackbar.make(view, message, Snackbar.LENGTH_LONG), ContextCompat.getColor(context, R.color.colorVerifiedGreen), Color.WHITE)
    }

    fun showSnack(view: View, bgColor: Int, message: String, textColor: Int, actionText: String, context: Context) {
        val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
        // An empty actionText gives a snackbar with no action; otherwise the action only dismisses
        // the snackbar and is drawn in textColor.
        if (actionText.isNotEmpty()) {
            snackbar.setAction(actionText) { snackbar.dismiss() }
            snackbar.setActionTextColor(textColor)
        }
        show(snackbar, bgColor, textColor)
    }

    fun showSnack(activity: Activity, message: String) {
        onSnackFailureWithoutAction(activity.findViewById(android.R.id.content), message, activity)
    }

    private fun show(snackbar: Snackbar, bgColor: Int, textColor: Int) {
        snackbar.view.setBackgroundColor(bgColor)
        // The message view is looked up by Material's id; the ?. skips recolouring if that view is
        // absent, and the snackbar still shows.
        snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.setTextColor(textColor)
        snackbar.show()
    }

    // On-boarding (FATCA): income slabs (labels and codes by position) and tax ID document types
    val mIncomeSlabNSEArray = arrayOf("Below 1 Lakh", "1 - 5 Lakhs", "5 - 10 Lakhs", "10 - 25 Lakhs", "25 Lakhs - 1 Crore", "Above 1 Crore")
    /**
     * Codes match labels by index: "5 - 10 Lakhs", at index 2, has the code "33".
     */
    val mIncomeSlabCodeNSEArray = arrayOf("31", "32", "33", "34", "35", "36")
    val mIncomeSlabArray = arrayOf("Below 1 Lakh", "1 - 5 Lakhs", "5 - 10 Lakhs", "10 - 25 Lakhs", "25 Lakhs - 1 Crore", "Above 1 Crore")
    val mIncomeSlabCodeArray = arrayOf("31", "32", "33", "34", "35", "36")
    val mLabelIdType = arrayOf("Passport", "Election ID Card", "PAN Card", "ID Card", "Driving Licence", "Aadhaar Letter", "NREGA Job Card", "TIN", "Others")
    /**
     * Pairs with mLabelIdType by index; for example, "PAN Card" at index 2 maps to "C".
     */
    val mValueIdType = arrayOf("A", "B", "C", "D", "E", "G", "H", "T", "Z")
}
