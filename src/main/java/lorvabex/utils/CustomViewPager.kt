package lorvabex.utils

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/** The app's ViewPager, used in layouts. */
class CustomViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs)
