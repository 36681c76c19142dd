// Stand-in for MPAndroidChart 2.x PieChart: a ring of slices (the first data set), sized in notifyDataSetChanged.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.renderer.PieChartRenderer;

import java.util.List;

public class PieChart extends Chart<PieData> {
    private float mHoleRadius = 50f;
    private float[] mDrawAngles = new float[0];

    public PieChart(Context context) {
        this(context, null, 0);
    }

    public PieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRenderer = new PieChartRenderer(this, mAnimator, mViewPortHandler);
    }

    /** Each slice's angle, in proportion to its entry's value. */
    @Override
    public void notifyDataSetChanged() {
        if (mData == null) return;
        List<Entry> entries = mData.getDataSetByIndex(0).getYVals();
        float sum = 0;
        for (Entry e : entries) sum += Math.abs(e.getVal());
        mDrawAngles = new float[entries.size()];
        for (int i = 0; i < mDrawAngles.length; i++)
            mDrawAngles[i] = sum == 0 ? 0 : Math.abs(entries.get(i).getVal()) / sum * 360f;
    }

    public float[] getDrawAngles() { return mDrawAngles; }

    /** The hole's radius in percent of the pie's. */
    public void setHoleRadius(float percent) { mHoleRadius = percent; }

    public float getHoleRadius() { return mHoleRadius; }

    /** There is no touch handling: the flag has nothing to switch. */
    public void setRotationEnabled(boolean enabled) {
    }
}
