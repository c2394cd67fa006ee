/*
 * A TextView that, once constructed, switches whatever typeface its attributes gave it to that
 * family's bold style.
 */
package lorvabex.utils.customView

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A TextView in the bold face */
class CustomTextViewBold @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) :
    AppCompatTextView(context, attrs, defStyleAttr) {
    init {
        // Keeps the family the attributes set and changes only its style.
        setTypeface(typeface, Typeface.BOLD)
    }
}
