// Stand-in for MPAndroidChart 2.x YAxisRenderer: label entries at round steps, labels beside the content (drawYLabels).
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Always aims at about six labels, ignoring any label count, draws labels only outside the
 * content, and has no grid, zero or limit lines, unlike the library.
 */
public class YAxisRenderer extends AxisRenderer {
    protected YAxis mYAxis;

    public YAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler, trans);
        mYAxis = yAxis;
    }

    /** Fills the axis entries: multiples of a 1, 2 or 5 step giving about six labels within min..max. */
    public void computeAxis(float min, float max) {
        double step = (max - min) / 5.0, mag = Math.pow(10, Math.floor(Math.log10(step))), r = step / mag;
        step = (r > 5 ? 10 : r > 2 ? 5 : r > 1 ? 2 : 1) * mag;
        double first = Math.ceil(min / step) * step;
        int n = Math.max(0, (int) Math.floor((max - first) / step + 1e-6) + 1);
        mYAxis.mEntries = new float[n];
        for (int i = 0; i < n; i++) mYAxis.mEntries[i] = (float) (first + i * step);
        mYAxis.mEntryCount = n;
    }

    public void renderAxisLabels(Canvas c) {
        if (!mYAxis.isEnabled()) return;
        float[] pos = new float[mYAxis.mEntryCount * 2];
        for (int i = 0; i < mYAxis.mEntryCount; i++) pos[i * 2 + 1] = mYAxis.mEntries[i];
        mTrans.pointValuesToPixel(pos);
        mAxisLabelPaint.setTextSize(mYAxis.getTextSize());
        mAxisLabelPaint.setColor(mYAxis.getTextColor());
        boolean left = mYAxis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        mAxisLabelPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float gap = Utils.convertDpToPixel(5f);
        drawYLabels(c, left ? mViewPortHandler.contentLeft() - gap : mViewPortHandler.contentRight() + gap, pos,
                Utils.calcTextHeight(mAxisLabelPaint, "A") / 2.5f);
    }

    /** positions holds x,y pairs; label i is drawn at y = positions[i * 2 + 1] + offset. */
    protected void drawYLabels(Canvas c, float fixedPosition, float[] positions, float offset) {
        for (int i = 0; i < mYAxis.mEntryCount; i++) {
            if (!mYAxis.isDrawTopYLabelEntryEnabled() && i >= mYAxis.mEntryCount - 1) break;
            c.drawText(mYAxis.getFormattedLabel(i), fixedPosition, positions[i * 2 + 1] + offset, mAxisLabelPaint);
        }
    }
}
