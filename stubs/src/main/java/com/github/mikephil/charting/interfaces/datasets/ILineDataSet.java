// Stand-in for MPAndroidChart 2.x ILineDataSet: the members the project reads; LineDataSet is its only implementation.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

public interface ILineDataSet {
    YAxis.AxisDependency getAxisDependency();

    Entry getEntryForXIndex(int xIndex, DataSet.Rounding rounding);

    Entry getEntryForIndex(int index);

    int getEntryIndex(Entry e);

    LineDataSet.Mode getMode();

    int getCircleHoleColor();

    boolean isDrawCircleHoleEnabled();

    int getHighLightColor();
}
