/*
 * Draws a circular progress indicator sized to the smaller of its padded width and height. It
 * paints a full grey ring, then a blue arc over it covering progress out of MAX, and optionally
 * the value with a percent sign in the centre. setProgress clamps the value and asks for a redraw
 * with postInvalidate. setTextIsDisplayable uses invalidate, so it belongs on the UI thread.
 */
package com.calmeto.mops.widget.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress 0..100: a grey ring filled clockwise from the top, with an optional "NN%" text
 * in the centre.
 */
public class RoundProgressBar extends View {

    private static final int MAX = 100;
    private static final int RING_COLOR = 0xFFD8D8D8;
    private static final int PROGRESS_COLOR = 0xFF1C90D9;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int progress;
    private boolean textIsDisplayable = true;

    public RoundProgressBar(Context context) {
        super(context);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Values outside 0..100 are clamped. Safe to call from any thread. */
    public synchronized void setProgress(int progress) {
        // For example, 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        postInvalidate();
    }

    /** Shows or hides the percentage text. */
    public void setTextIsDisplayable(boolean textIsDisplayable) {
        this.textIsDisplayable = textIsDisplayable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        // Nothing is drawn before layout, or when the padding leaves no room.
        if (size <= 0) {
            return;
        }
        float centerX = getPaddingLeft() + width / 2f;
        float centerY = getPaddingTop() + height / 2f;
        float stroke = size / 10;
        // The stroke is a tenth of the size, and the radius keeps half a stroke inside the bounds.
        // For example, size 200 gives stroke 20 and radius 90, so the ring's outer edge lies at
        // 100 from the centre.
        float radius = (size - stroke) / 2;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(RING_COLOR);
        canvas.drawCircle(centerX, centerY, radius, mPaint);
        mPaint.setColor(PROGRESS_COLOR);
        mOval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // An angle of -90 starts at the top. The sweep is 360 * progress / 100, so 25 gives 90
        // degrees clockwise to the right-hand side.
        canvas.drawArc(mOval, -90, 360f * progress / MAX, false, mPaint);

        if (textIsDisplayable) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTextSize(size / 4);
            mPaint.setTextAlign(Paint.Align.CENTER);
            // Adding a third of the text size moves the baseline down, so the text sits close to
            // the vertical centre.
            canvas.drawText(progress + "%", centerX, centerY + mPaint.getTextSize() / 3, mPaint);
        }
    }
}
