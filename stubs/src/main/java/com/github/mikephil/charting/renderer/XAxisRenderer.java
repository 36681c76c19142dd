// Stand-in for MPAndroidChart 2.x XAxisRenderer: x labels below the content (drawLabels -> drawLabel), grid and axis line.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Labels are always placed below the content, whatever position the axis is set to, and drawLabel
 * ignores its anchor and angle; the axis line is drawn at a fixed 1 dp whenever the axis is
 * enabled, without the library's draw-axis-line switch or line width, and no limit lines are
 * drawn.
 */
public class XAxisRenderer extends AxisRenderer {
    protected XAxis mXAxis;
    private final Paint mLinePaint = new Paint();

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, trans);
        mXAxis = xAxis;
    }

    /** Sets the labels and the label step: labelsToSkip + 1 if set, else as many labels as fit the zoomed content width. */
    public void computeAxis(List<String> xValues) {
        mXAxis.setValues(xValues);
        if (mXAxis.getLabelsToSkip() >= 0) {
            mXAxis.mAxisLabelModulus = mXAxis.getLabelsToSkip() + 1;
            return;
        }
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        float w = 0;
        for (String s : xValues) w = Math.max(w, Utils.calcTextWidth(mAxisLabelPaint, s));
        w += mXAxis.getSpaceBetweenLabels() * Utils.calcTextWidth(mAxisLabelPaint, " ");
        float room = mViewPortHandler.contentWidth() * mViewPortHandler.getScaleX();
        mXAxis.mAxisLabelModulus = room > 0 ? Math.max(1, (int) Math.ceil(xValues.size() * w / room)) : 1;
    }

    public void renderGridLines(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawGridLinesEnabled() || mXAxis.getGridLineWidth() <= 0) return;
        mLinePaint.setColor(mXAxis.getGridColor());
        mLinePaint.setStrokeWidth(mXAxis.getGridLineWidth());
        float[] p = new float[2];
        for (int i = mMinX; i <= mMaxX; i += mXAxis.mAxisLabelModulus) {
            p[0] = i;
            mTrans.pointValuesToPixel(p);
            if (mViewPortHandler.isInBoundsX(p[0]))
                c.drawLine(p[0], mViewPortHandler.contentTop(), p[0], mViewPortHandler.contentBottom(), mLinePaint);
        }
    }

    public void renderAxisLine(Canvas c) {
        if (!mXAxis.isEnabled()) return;
        mLinePaint.setColor(mXAxis.getAxisLineColor());
        mLinePaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        float y = mViewPortHandler.contentBottom();
        c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mLinePaint);
    }

    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled()) return;
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        drawLabels(c, mViewPortHandler.contentBottom() + Utils.convertDpToPixel(4f), new PointF(0.5f, 0f));
    }

    /** Draws every mAxisLabelModulus-th visible label at y = pos, anchored at its top centre. */
    protected void drawLabels(Canvas c, float pos, PointF anchor) {
        List<String> values = mXAxis.getValues();
        float[] p = new float[2];
        for (int i = mMinX; i <= mMaxX && i < values.size(); i += mXAxis.mAxisLabelModulus) {
            p[0] = i;
            mTrans.pointValuesToPixel(p);
            if (!mViewPortHandler.isInBoundsX(p[0])) continue;
            String label = values.get(i);
            if (mXAxis.isAvoidFirstLastClippingEnabled() && (i == 0 || i == values.size() - 1)) {
                float half = Utils.calcTextWidth(mAxisLabelPaint, label) / 2f;
                p[0] = Math.min(Math.max(p[0], half), mViewPortHandler.getChartWidth() - half);
            }
            drawLabel(c, label, i, p[0], pos, anchor, 0f);
        }
    }

    /** The app only uses the anchor (0.5, 0) and angle 0. */
    protected void drawLabel(Canvas c, String formattedLabel, int xIndex, float x, float y, PointF anchor, float angleDegrees) {
        mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
        c.drawText(formattedLabel, x, y - mAxisLabelPaint.ascent(), mAxisLabelPaint);
    }
}
