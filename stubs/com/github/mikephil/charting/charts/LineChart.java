/* Stand-in for MPAndroidChart 1.x (com.github.mikephil.charting), which is not served: only the members this app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Draws its LineData as straight lines between the points, with the y labels on the left, the x
 * labels under the data and the legend at the bottom. Sizes set in the settings are in dp.
 */
public class LineChart extends BarLineChartBase {

    private static final DecimalFormat FORMAT = new DecimalFormat("0.#");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The area the data is drawn in, and the ranges it shows; set by onDraw. */
    private final RectF mContent = new RectF();
    private float mMinY;
    private float mMaxY;
    private int mXCount;

    private LineData mData;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, where MPAndroidChart writes its no-data message in
        // the middle of the chart.
        if (mData == null) {
            return;
        }
        ArrayList<String> xVals = mData.getXVals();
        LineDataSet set = mData.getDataSet();
        ArrayList<Entry> entries = set.getYVals();
        float density = getResources().getDisplayMetrics().density;
        float pad = 8 * density;

        mXCount = xVals.size();
        mMinY = Float.MAX_VALUE;
        mMaxY = -Float.MAX_VALUE;
        for (Entry e : entries) {
            mMinY = Math.min(mMinY, e.getVal());
            mMaxY = Math.max(mMaxY, e.getVal());
            mXCount = Math.max(mXCount, e.getXIndex() + 1);
        }
        if (entries.isEmpty()) {
            mMinY = 0;
            mMaxY = 1;
        }
        if (mStartAtZero) {
            mMinY = Math.min(mMinY, 0);
        }
        if (mMaxY == mMinY) {
            mMaxY = mMinY + 1;
        }

        // Y labels, evenly spread over the range; their widest one sets the left edge.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(mYLabels.getTextSize() * density);
        int labelCount = Math.max(mYLabels.getLabelCount(), 2);
        String[] yLabels = new String[labelCount];
        float yLabelWidth = 0;
        for (int i = 0; i < labelCount; i++) {
            yLabels[i] = FORMAT.format(mMinY + (mMaxY - mMinY) * i / (labelCount - 1));
            yLabelWidth = Math.max(yLabelWidth, mPaint.measureText(yLabels[i]));
        }
        float yTextSize = mPaint.getTextSize();
        // X labels are centred on their points, so half the widest one must fit at each side.
        float xTextSize = mXLabels.getTextSize() * density;
        mPaint.setTextSize(xTextSize);
        float xLabelHalf = 0;
        for (String label : xVals) {
            xLabelHalf = Math.max(xLabelHalf, mPaint.measureText(label) / 2);
        }
        float legendHeight = Math.max(mLegend.getTextSize(), mLegend.getFormSize()) * density;

        mContent.set(getPaddingLeft() + Math.max(yLabelWidth + pad, xLabelHalf),
                getPaddingTop() + pad + yTextSize,
                getWidth() - getPaddingRight() - Math.max(pad, xLabelHalf),
                getHeight() - getPaddingBottom() - legendHeight - xTextSize - 3 * pad);
        if (mContent.width() <= 0 || mContent.height() <= 0) {
            return;
        }

        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextSize(yTextSize);
        mPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < labelCount; i++) {
            float value = mMinY + (mMaxY - mMinY) * i / (labelCount - 1);
            canvas.drawText(yLabels[i], mContent.left - pad / 2, yPos(value) + yTextSize / 3, mPaint);
        }

        if (mDrawBorder) {
            mPaint.setColor(mBorderColor);
            mPaint.setStrokeWidth(density);
            for (BorderPosition position : mBorderPositions) {
                if (position == BorderPosition.BOTTOM) {
                    canvas.drawLine(mContent.left, mContent.bottom, mContent.right, mContent.bottom, mPaint);
                }
            }
        }

        // X labels; one that would come closer to the previous one than the set space is skipped.
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextSize(xTextSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        float space = mXLabels.getSpaceBetweenLabels() * mPaint.measureText("0");
        float lastEnd = -Float.MAX_VALUE;
        for (int i = 0; i < xVals.size(); i++) {
            String label = xVals.get(i);
            float x = xPos(i);
            float halfWidth = mPaint.measureText(label) / 2;
            if (x - halfWidth >= lastEnd + space) {
                canvas.drawText(label, x, mContent.bottom + pad + xTextSize, mPaint);
                lastEnd = x + halfWidth;
            }
        }

        mPaint.setColor(set.getColor());
        mPaint.setStrokeWidth(set.getLineWidth() * density);
        for (int i = 1; i < entries.size(); i++) {
            Entry from = entries.get(i - 1);
            Entry to = entries.get(i);
            canvas.drawLine(xPos(from.getXIndex()), yPos(from.getVal()),
                    xPos(to.getXIndex()), yPos(to.getVal()), mPaint);
        }
        float radius = set.isDrawCirclesEnabled() ? set.getCircleSize() * density : 0;
        for (Entry e : entries) {
            float x = xPos(e.getXIndex());
            float y = yPos(e.getVal());
            if (radius > 0) {
                canvas.drawCircle(x, y, radius, mPaint);
            }
            if (mDrawYValues) {
                canvas.drawText(FORMAT.format(e.getVal()), x, y - radius - pad / 2, mPaint);
            }
        }

        // Legend: a square in the line's colour, then the data set's label.
        float legendTop = getHeight() - getPaddingBottom() - pad - legendHeight;
        float formSize = mLegend.getFormSize() * density;
        float formTop = legendTop + (legendHeight - formSize) / 2;
        canvas.drawRect(mContent.left, formTop, mContent.left + formSize, formTop + formSize, mPaint);
        mPaint.setColor(mLegend.getTextColor());
        mPaint.setTextSize(mLegend.getTextSize() * density);
        mPaint.setTextAlign(Paint.Align.LEFT);
        float textBaseline = legendTop + legendHeight / 2 + mPaint.getTextSize() / 3;
        canvas.drawText(set.getLabel(), mContent.left + formSize + pad / 2, textBaseline, mPaint);

        if (!TextUtils.isEmpty(mDescription)) {
            mPaint.setColor(Color.DKGRAY);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, mContent.right, textBaseline, mPaint);
        }
    }

    private float xPos(int xIndex) {
        if (mXCount <= 1) {
            return mContent.centerX();
        }
        return mContent.left + mContent.width() * xIndex / (mXCount - 1);
    }

    private float yPos(float value) {
        float fraction = (value - mMinY) / (mMaxY - mMinY);
        return mInvertYAxis ? mContent.top + fraction * mContent.height()
                : mContent.bottom - fraction * mContent.height();
    }
}
