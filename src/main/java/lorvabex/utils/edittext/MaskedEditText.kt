/*
 * Rewrites the field's content after each edit into dd-MM-yyyy form. Non-digits are dropped, at
 * most eight digits are kept, and a dash is put before the third and the fifth digit.
 */
package lorvabex.utils.edittext

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * A date field with the mask dd-MM-yyyy: the digits put in ("05032099") read back with the dashes
 * ("05-03-2099"). Empty text stays empty and partial input is not padded.
 */
class MaskedEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle) :
    AppCompatEditText(context, attrs, defStyleAttr) {

    /**
     * Set while the watcher replaces the text. That replace fires afterTextChanged again, and
     * without this flag the watcher would re-enter itself.
     */
    private var formatting = false

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                if (formatting) return
                val digits = s.filter { it.isDigit() }.take(8)
                val masked = StringBuilder()
                for (i in digits.indices) {
                    // Dashes go only before a third or fifth digit that exists. For example,
                    // "0503" becomes "05-03" with no trailing dash, and "0503209912" keeps eight
                    // digits and becomes "05-03-2099".
                    if (i == 2 || i == 4) masked.append('-')
                    masked.append(digits[i])
                }
                // Replacing only when the text differs ends the cycle, because the nested call
                // finds the text already masked.
                if (masked.toString() != s.toString()) {
                    formatting = true
                    s.replace(0, s.length, masked)
                    formatting = false
                }
            }
        })
    }
}
