// Stand-in for MPAndroidChart 2.x PieChartRenderer: slices clockwise from the top, the hole, the values.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Slices always start at the top, ignoring any rotation angle; the hole is plain white with no
 * transparent ring or centre text, and slices carry no x-value labels, all of which the library's
 * renderer can draw.
 */
public class PieChartRenderer extends DataRenderer {
    protected PieChart mChart;

    public PieChartRenderer(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    private float cx() { return mViewPortHandler.contentLeft() + mViewPortHandler.contentWidth() / 2; }

    private float cy() { return mViewPortHandler.contentTop() + mViewPortHandler.contentHeight() / 2; }

    private float radius() { return Math.min(mViewPortHandler.contentWidth(), mViewPortHandler.contentHeight()) / 2; }

    @Override
    public void drawData(Canvas c) {
        PieDataSet set = mChart.getData().getDataSetByIndex(0);
        float[] angles = mChart.getDrawAngles();
        float r = radius(), start = 270;
        RectF oval = new RectF(cx() - r, cy() - r, cx() + r, cy() + r);
        for (int i = 0; i < angles.length; i++) {
            mRenderPaint.setColor(set.getColor(i));
            c.drawArc(oval, start, angles[i], true, mRenderPaint);
            start += angles[i];
        }
    }

    /** The white hole in the middle. */
    @Override
    public void drawExtras(Canvas c) {
        mRenderPaint.setColor(Color.WHITE);
        c.drawCircle(cx(), cy(), radius() * mChart.getHoleRadius() / 100, mRenderPaint);
    }

    /** Each value in the middle of its slice's ring. */
    @Override
    public void drawValues(Canvas c) {
        PieDataSet set = mChart.getData().getDataSetByIndex(0);
        float[] angles = mChart.getDrawAngles();
        float rv = radius() * (1 + mChart.getHoleRadius() / 100) / 2, start = 270;
        mValuePaint.setTextSize(set.getValueTextSize());
        for (int i = 0; i < angles.length; i++) {
            double mid = Math.toRadians(start + angles[i] / 2);
            Entry e = set.getEntryForIndex(i);
            drawValue(c, set.getValueFormatter(), e.getVal(), e, 0, cx() + rv * (float) Math.cos(mid), cy() + rv * (float) Math.sin(mid), set.getValueTextColor());
            start += angles[i];
        }
    }
}
