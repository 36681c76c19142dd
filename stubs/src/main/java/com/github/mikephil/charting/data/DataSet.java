// Stand-in for MPAndroidChart 2.x DataSet (with BaseDataSet): a live list of entries (sorted by x index) and their style.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    public enum Rounding { UP, DOWN }

    protected List<T> mYVals;
    private int[] mColors = {Color.rgb(140, 234, 255)};
    private int mHighLightColor = Color.rgb(255, 187, 115), mValueTextColor = Color.BLACK;
    private float mValueTextSize = Utils.convertDpToPixel(10f);
    private ValueFormatter mValueFormatter = (v, e, i, h) -> new DecimalFormat("0.#").format(v);

    /** The label would name the set in the legend, which is not drawn. */
    public DataSet(List<T> yVals, String label) {
        mYVals = yVals;
    }

    public List<T> getYVals() { return mYVals; }

    public int getEntryCount() { return mYVals.size(); }

    public boolean removeLast() {
        if (mYVals.isEmpty()) return false;
        mYVals.remove(mYVals.size() - 1);
        return true;
    }

    public T getEntryForIndex(int index) { return mYVals.get(index); }

    public int getEntryIndex(Entry e) { return mYVals.indexOf(e); }

    public List<T> getEntriesForXIndex(int xIndex) {
        List<T> found = new ArrayList<>();
        for (T e : mYVals) if (e.getXIndex() == xIndex) found.add(e);
        return found;
    }

    /** The entry at xIndex; without one, the next one up or down as asked (the other side if there is none). */
    public T getEntryForXIndex(int xIndex, Rounding rounding) {
        T down = null, up = null;
        for (T e : mYVals) {
            if (e.getXIndex() <= xIndex) down = e;
            else if (up == null) up = e;
        }
        if (down != null && down.getXIndex() == xIndex) return down;
        return rounding == Rounding.UP ? (up != null ? up : down) : (down != null ? down : up);
    }

    /** Every set of the app belongs to the left axis. */
    public YAxis.AxisDependency getAxisDependency() { return YAxis.AxisDependency.LEFT; }

    public void setColor(int color) { mColors = new int[]{color}; }

    public void setColors(int[] colors) { mColors = colors; }

    public int getColor(int index) { return mColors[index % mColors.length]; }

    public void setHighLightColor(int color) { mHighLightColor = color; }

    public int getHighLightColor() { return mHighLightColor; }

    public void setValueTextColor(int color) { mValueTextColor = color; }

    public int getValueTextColor() { return mValueTextColor; }

    /** The size in dp. */
    public void setValueTextSize(float size) { mValueTextSize = Utils.convertDpToPixel(size); }

    public float getValueTextSize() { return mValueTextSize; }

    public void setValueFormatter(ValueFormatter formatter) { mValueFormatter = formatter; }

    public ValueFormatter getValueFormatter() { return mValueFormatter; }
}
