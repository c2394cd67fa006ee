package lorvabex.utils.customView

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText

/** The app's text field inside a TextInputLayout */
class CustomTextInputEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = com.google.android.material.R.attr.editTextStyle) :
    TextInputEditText(context, attrs, defStyleAttr)
