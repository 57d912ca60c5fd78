/*
 * Draws a progress ring centred in the padded area. A grey full circle is drawn first, then a
 * green arc on top whose sweep is the clamped percent of 360 degrees, so setPercent only stores
 * the value and asks for a redraw.
 */
package com.lormetro.cview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the percentage set by {@link #setPercent(int)}.
 */
public class CircleProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float strokeWidth;
    private int percent;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The 4 dp stroke is turned into pixels once, so it is 8 px on a density 2 screen, and
        // onDraw reuses it to inset the oval.
        strokeWidth = 4 * getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** 0..100; values outside are clamped. */
    public void setPercent(int percent) {
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        // The square is centred along the longer side and inset by half the stroke so the stroke
        // stays inside the view. For a 100 by 60 px view with no padding and an 8 px stroke, size
        // is 60, left is 24 and top is 4, giving the oval 24,4 to 76,56.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2 + strokeWidth / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2 + strokeWidth / 2;
        oval.set(left, top, left + size - strokeWidth, top + size - strokeWidth);
        paint.setColor(Color.parseColor("#E0E0E0"));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.parseColor("#4CAF50"));
        // Start angle -90 is twelve o'clock, so 25 percent sweeps 90 degrees clockwise to three
        // o'clock, over the grey ring drawn first.
        canvas.drawArc(oval, -90, 360f * percent / 100, false, paint);
    }
}
