// Stand-in for MPAndroidChart 2.x XAxis: the x labels, their step, grid and axis line style.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class XAxis extends ComponentBase {
    /** Labels are drawn below the content; BOTTOM is the only position. */
    public enum XAxisPosition { BOTTOM }

    /** Every mAxisLabelModulus-th label is drawn. */
    public int mAxisLabelModulus = 1;
    private List<String> mValues = new ArrayList<>();
    private int mSpaceBetweenLabels = 4, mLabelsToSkip = -1, mGridColor = Color.GRAY, mAxisLineColor = Color.GRAY;
    private float mGridLineWidth = Utils.convertDpToPixel(1f);
    private boolean mDrawGridLines = true, mAvoidFirstLastClipping;

    public void setPosition(XAxisPosition position) {
    }

    public List<String> getValues() { return mValues; }

    public void setValues(List<String> values) { mValues = values; }

    /** Space between labels, in characters. */
    public void setSpaceBetweenLabels(int characters) { mSpaceBetweenLabels = characters; }

    public int getSpaceBetweenLabels() { return mSpaceBetweenLabels; }

    /** Fixes the label step to count + 1; -1 (the default) lets the width decide. */
    public void setLabelsToSkip(int count) { mLabelsToSkip = count; }

    public int getLabelsToSkip() { return mLabelsToSkip; }

    public void setAvoidFirstLastClipping(boolean enabled) { mAvoidFirstLastClipping = enabled; }

    public boolean isAvoidFirstLastClippingEnabled() { return mAvoidFirstLastClipping; }

    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }

    public boolean isDrawGridLinesEnabled() { return mDrawGridLines; }

    /** The width in dp. */
    public void setGridLineWidth(float width) { mGridLineWidth = Utils.convertDpToPixel(width); }

    public float getGridLineWidth() { return mGridLineWidth; }

    public void setGridColor(int color) { mGridColor = color; }

    public int getGridColor() { return mGridColor; }

    public void setAxisLineColor(int color) { mAxisLineColor = color; }

    public int getAxisLineColor() { return mAxisLineColor; }
}
