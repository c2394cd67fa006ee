// Stand-in for the loading-indicator library com.wang.avi (not served by the package registry):
// a plain View that shows a spinning arc, with the members the app calls.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private float mAngle;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(6f);
        mPaint.setColor(0xFF1A4F8B);
    }

    /** Makes the indicator visible and starts it turning. */
    public void smoothToShow() {
        setVisibility(VISIBLE);
        invalidate();
    }

    /** Hides the indicator. */
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = mPaint.getStrokeWidth();
        mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(mOval, mAngle, 270f, false, mPaint);
        mAngle = (mAngle + 12f) % 360f;
        if (getVisibility() == VISIBLE) postInvalidateDelayed(50);
    }
}
