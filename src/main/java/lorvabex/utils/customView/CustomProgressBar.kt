/*
 * Inflates a layout holding a title and an icon into a plain Dialog that back presses and outside
 * taps cannot close, and shows it at once. The same Dialog is stored in the dialog field and
 * returned to the caller.
 */
package lorvabex.utils.customView

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import tvs.moneycount.R

/** A modal progress dialog with an icon and a title. */
class CustomProgressBar {
    /**
     * Set only by show(), so reading it before the first show() throws
     * UninitializedPropertyAccessException. Each call replaces it with a new Dialog, and the
     * earlier one is no longer referenced here.
     */
    lateinit var dialog: Dialog

    fun show(context: Context, title: String, iconRes: Int): Dialog {
        val view = LayoutInflater.from(context).inflate(R.layout.custom_progress_bar, null)
        view.findViewById<TextView>(R.id.cp_title).text = title
        view.findViewById<ImageView>(R.id.cp_icon).setImageResource(iconRes)
        dialog = Dialog(context)
        dialog.setContentView(view)
        dialog.setCancelable(false)
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        return dialog
    }
}
