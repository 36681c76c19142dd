// Stand-in for MPAndroidChart 2.x ChartData: live lists of x labels and data sets.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub tracks no y min/max or entry counts, which the library's ChartData computes and
 * updates.
 */
public class ChartData<T> {
    protected List<String> mXVals;
    protected List<T> mDataSets = new ArrayList<>();

    public ChartData() {
        mXVals = new ArrayList<>();
    }

    public ChartData(List<String> xVals, T dataSet) {
        mXVals = xVals;
        mDataSets.add(dataSet);
    }

    public List<String> getXVals() { return mXVals; }

    public int getXValCount() { return mXVals.size(); }

    public void addXValue(String xVal) { mXVals.add(xVal); }

    public void removeXValue(int index) { mXVals.remove(index); }

    public List<T> getDataSets() { return mDataSets; }

    public T getDataSetByIndex(int index) { return mDataSets.get(index); }

    public void addDataSet(T dataSet) { mDataSets.add(dataSet); }
}
