// Stand-in for MPAndroidChart 2.x BarChart: one bar slot per x value, one bar highlighted from code.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.renderer.BarChartRenderer;

public class BarChart extends BarLineChartBase<BarData> {
    /** The highlighted bar: x index (-1: none) and data set index. */
    public int mHighlightX = -1, mHighlightDataSet;

    public BarChart(Context context) {
        this(context, null, 0);
    }

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRenderer = new BarChartRenderer(this, mAnimator, mViewPortHandler);
    }

    /** Bars are centred on their x index. */
    @Override
    protected void calcXRange(int count) {
        mXChartMin = -0.5f;
        mDeltaX = Math.max(count, 1);
    }

    public void highlightValue(int xIndex, int dataSetIndex) {
        mHighlightX = xIndex;
        mHighlightDataSet = dataSetIndex;
        invalidate();
    }
}
