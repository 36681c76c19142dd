// Stand-in for MPAndroidChart 2.x YAxis: the axis range (data or fixed min/max) and its label entries.
package com.github.mikephil.charting.components;

import java.text.DecimalFormat;

public class YAxis extends ComponentBase {
    public enum AxisDependency { LEFT, RIGHT }

    /** Label values, filled by YAxisRenderer.computeAxis even when the axis is disabled. */
    public float[] mEntries = new float[0];
    public int mEntryCount;
    public float mAxisMinimum, mAxisMaximum;
    private float mCustomMin = Float.NaN, mCustomMax = Float.NaN;
    private final AxisDependency mAxisDependency;

    public YAxis(AxisDependency axis) {
        mAxisDependency = axis;
    }

    public AxisDependency getAxisDependency() { return mAxisDependency; }

    public void setAxisMinValue(float min) { mCustomMin = min; }

    public void setAxisMaxValue(float max) { mCustomMax = max; }

    /** Sets the range: the fixed min/max where given, else the data's with 10% space. */
    public void calculate(float dataMin, float dataMax) {
        float space = (dataMax > dataMin ? dataMax - dataMin : 1) * 0.1f;
        mAxisMinimum = Float.isNaN(mCustomMin) ? dataMin - space : mCustomMin;
        mAxisMaximum = Float.isNaN(mCustomMax) ? dataMax + space : mCustomMax;
        if (mAxisMaximum <= mAxisMinimum) mAxisMaximum = mAxisMinimum + 1;
    }

    public String getFormattedLabel(int index) {
        return new DecimalFormat("0.##").format(mEntries[index]);
    }

    public boolean isDrawTopYLabelEntryEnabled() { return true; }
}
