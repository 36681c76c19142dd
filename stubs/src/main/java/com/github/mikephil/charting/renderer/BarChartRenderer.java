// Stand-in for MPAndroidChart 2.x BarChartRenderer: one bar per entry from 0 to its value, the highlighted one overlaid.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Bars take a fixed 80% of each x slot, with no bar space, stacks or shadows as in the library;
 * the highlight comes from the chart's mHighlightX and mHighlightDataSet fields, and values are
 * always drawn above each bar's upper edge, negative ones too.
 */
public class BarChartRenderer extends DataRenderer {
    protected BarChart mChart;

    public BarChartRenderer(BarChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    /** The bar's left, top, right, bottom in pixels; bars fill 80% of their x slot. */
    private float[] bar(BarDataSet set, BarEntry e) {
        float[] r = {e.getXIndex() - 0.4f, e.getVal() * mAnimator.getPhaseY(), e.getXIndex() + 0.4f, 0};
        mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(r);
        return r;
    }

    @Override
    public void drawData(Canvas c) {
        List<BarDataSet> sets = mChart.getData().getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            BarDataSet set = sets.get(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                float[] r = bar(set, e);
                mRenderPaint.setStyle(Paint.Style.FILL);
                mRenderPaint.setColor(set.getColor(j));
                c.drawRect(r[0], r[1], r[2], r[3], mRenderPaint);
                if (e.getXIndex() == mChart.mHighlightX && i == mChart.mHighlightDataSet) {
                    mRenderPaint.setColor(set.getHighLightColor());
                    mRenderPaint.setAlpha(set.getHighLightAlpha());
                    c.drawRect(r[0], r[1], r[2], r[3], mRenderPaint);
                }
                if (set.getBarBorderWidth() > 0) {
                    mRenderPaint.setStyle(Paint.Style.STROKE);
                    mRenderPaint.setColor(set.getBarBorderColor());
                    mRenderPaint.setStrokeWidth(set.getBarBorderWidth());
                    c.drawRect(r[0], r[1], r[2], r[3], mRenderPaint);
                }
            }
        }
    }

    @Override
    public void drawExtras(Canvas c) {
    }

    /** Each visible bar's value above it. */
    @Override
    public void drawValues(Canvas c) {
        List<BarDataSet> sets = mChart.getData().getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            BarDataSet set = sets.get(i);
            mValuePaint.setTextSize(set.getValueTextSize());
            for (BarEntry e : set.getYVals()) {
                float[] r = bar(set, e);
                float x = (r[0] + r[2]) / 2;
                if (mViewPortHandler.isInBoundsX(x))
                    drawValue(c, set.getValueFormatter(), e.getVal(), e, i, x, Math.min(r[1], r[3]) - Utils.convertDpToPixel(4f), set.getValueTextColor());
            }
        }
    }
}
