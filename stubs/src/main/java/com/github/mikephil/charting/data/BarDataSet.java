// Stand-in for MPAndroidChart 2.x BarDataSet.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/**
 * Unlike the library's BarDataSet, this stub holds no stack, bar-space or shadow settings.
 */
public class BarDataSet extends DataSet<BarEntry> {
    private int mBarBorderColor = Color.BLACK, mHighLightAlpha = 120;
    private float mBarBorderWidth;

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    public void setBarBorderColor(int color) { mBarBorderColor = color; }

    public int getBarBorderColor() { return mBarBorderColor; }

    /** The width in pixels; 0 draws no border. */
    public void setBarBorderWidth(float width) { mBarBorderWidth = width; }

    public float getBarBorderWidth() { return mBarBorderWidth; }

    public void setHighLightAlpha(int alpha) { mHighLightAlpha = alpha; }

    public int getHighLightAlpha() { return mHighLightAlpha; }
}
