// Stand-in for MPAndroidChart 2.x Renderer: the view port and the range of x indices to draw.
package com.github.mikephil.charting.renderer;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Renderer {
    protected ViewPortHandler mViewPortHandler;
    /** First (a multiple of the label step) and last visible x index; mMaxX is at most the x value count - 1. */
    protected int mMinX, mMaxX;

    public Renderer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    public void calcXBounds(BarLineChartBase<?> chart, int xAxisModulus) {
        int low = Math.max(0, chart.getLowestVisibleXIndex());
        mMinX = low - low % xAxisModulus;
        mMaxX = Math.min(chart.getHighestVisibleXIndex(), chart.getData().getXValCount() - 1);
    }
}
