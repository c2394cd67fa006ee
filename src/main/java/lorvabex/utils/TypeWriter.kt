/*
 * animateText resets the index, drops any pending run and posts characterAdder on the main-thread
 * Handler. Each run shows one more character, then reposts itself after mDelay until the whole
 * text is shown.
 */
package lorvabex.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A TextView that types its text one character at a time. */
class TypeWriter @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    private var mText: CharSequence = ""
    private var mIndex = 0
    private var mDelay = 150L
    private val mHandler = Handler(Looper.getMainLooper())
    private val characterAdder = object : Runnable {
        override fun run() {
            text = mText.subSequence(0, mIndex++)
            // mIndex has already been incremented here. For "ab", the runs show "", then "a", then
            // "ab", and then stop: three runs in all.
            if (mIndex <= mText.length) mHandler.postDelayed(this, mDelay)
        }
    }

    fun animateText(text: CharSequence?) {
        mText = text ?: ""
        mIndex = 0
        setText("")
        mHandler.removeCallbacks(characterAdder)
        mHandler.postDelayed(characterAdder, mDelay)
    }

    fun setCharacterDelay(millis: Long) {
        mDelay = millis
    }
}
