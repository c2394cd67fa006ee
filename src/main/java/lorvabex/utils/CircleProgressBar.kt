/*
 * A ring view: onDraw paints a light-grey full circle and then a blue arc over it. setProgress
 * stores the fraction, and invalidate() schedules a redraw.
 */
package lorvabex.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** A ring that fills clockwise with the progress, a fraction from 0 to 1. */
class CircleProgressBar(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var progress = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 12f }
    private val oval = RectF()

    fun setProgress(p: Float) {
        progress = p
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Inset by the stroke width so that the stroke, drawn centred on the oval's edge, is not
        // clipped at the view's bounds.
        oval.set(paint.strokeWidth, paint.strokeWidth, width - paint.strokeWidth, height - paint.strokeWidth)
        paint.color = Color.LTGRAY
        canvas.drawArc(oval, 0f, 360f, false, paint)
        paint.color = Color.rgb(0x1A, 0x4F, 0x8B)
        // The arc starts at -90°, which is the top; a progress of 0.25 sweeps 90° to the
        // right-hand side.
        canvas.drawArc(oval, -90f, 360f * progress, false, paint)
    }
}
