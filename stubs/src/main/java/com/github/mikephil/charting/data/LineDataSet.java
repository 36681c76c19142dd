// Stand-in for MPAndroidChart 2.x LineDataSet.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/**
 * setDrawHighlightIndicators ignores its argument, unlike the library's, which switches highlight
 * lines; the circle hole is always drawn, always in white, with no setter.
 */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    public enum Mode { LINEAR, CUBIC_BEZIER }

    private Mode mMode = Mode.LINEAR;
    private float mLineWidth = Utils.convertDpToPixel(1f);
    private boolean mDrawCircles = true, mDrawFilled;
    private int mFillColor = Color.rgb(140, 234, 255);

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setMode(Mode mode) { mMode = mode; }

    public Mode getMode() { return mMode; }

    /** The width in dp; 0 draws no line. */
    public void setLineWidth(float width) { mLineWidth = Utils.convertDpToPixel(width); }

    public float getLineWidth() { return mLineWidth; }

    public void setDrawCircles(boolean enabled) { mDrawCircles = enabled; }

    public boolean isDrawCirclesEnabled() { return mDrawCircles; }

    public void setDrawFilled(boolean enabled) { mDrawFilled = enabled; }

    public boolean isDrawFilledEnabled() { return mDrawFilled; }

    public void setFillColor(int color) { mFillColor = color; }

    public int getFillColor() { return mFillColor; }

    /** Line charts draw no highlight, so there is nothing to switch. */
    public void setDrawHighlightIndicators(boolean enabled) {
    }

    public int getCircleHoleColor() { return Color.WHITE; }

    public boolean isDrawCircleHoleEnabled() { return true; }
}
