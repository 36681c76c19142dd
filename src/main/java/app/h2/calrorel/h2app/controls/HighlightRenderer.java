/*
 * Line chart renderer whose drawExtras marks one point per data set. Each mark is a filled circle
 * in the set's highlight colour, a value-with-unit label on a white box above it and an optional
 * inner hole. The point is the entry at index mMaxX - 1, worked out again on every draw, and its
 * text comes from the NodeTypeValueFormatter passed in. Each data set is drawn inside its own try
 * block, so a failing lookup skips only that set.
 */
package app.h2.calrorel.h2app.controls;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import app.h2.calrorel.h2app.utility.NodeHelper;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class HighlightRenderer extends LineChartRenderer {

    private NodeHelper.NodeTypeValueFormatter formatter;

    /**
     * -1 means no highlight; drawExtras overwrites this on every call.
     */
    private int highlightIndex = -1;

    public HighlightRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler, NodeHelper.NodeTypeValueFormatter formatter) {
        super(chart, animator, viewPortHandler);

        this.formatter = formatter;
    }

    public void setCurrentHighlightIndex(int highlightIndex) {
        this.highlightIndex = highlightIndex;
    }

    @Override
    public void drawExtras(Canvas c) {

        // FILL makes the outer circle solid.
        mRenderPaint.setStyle(Paint.Style.FILL);

        float phaseX = Math.max(0.f, Math.min(1.f, mAnimator.getPhaseX()));
        float phaseY = mAnimator.getPhaseY();

        float[] pointBuffer = new float[2];

        List<ILineDataSet> dataSets = mChart.getLineData().getDataSets();

        for (int i = 0; i < dataSets.size(); i++) {

            ILineDataSet dataSet = dataSets.get(i);

            mCirclePaintInner.setColor(dataSet.getCircleHoleColor());

            Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

            Entry entryFrom = dataSet.getEntryForXIndex(mMinX < 0 ? 0 : mMinX, DataSet.Rounding.DOWN);
            Entry entryTo = dataSet.getEntryForXIndex(mMaxX, DataSet.Rounding.UP);

            int diff = (entryFrom == entryTo) ? 1 : 0;
            if (dataSet.getMode() == LineDataSet.Mode.CUBIC_BEZIER)
                diff++;

            Math.max(dataSet.getEntryIndex(entryFrom) - diff, 0);

            // Radii are in pixels; the hole is drawn only when it is enabled and smaller than the
            // outer circle.
            float circleRadius = 20f;

            float circleHoleRadius = 14f;
            boolean drawCircleHole = dataSet.isDrawCircleHoleEnabled() && circleHoleRadius < circleRadius &&
                    circleHoleRadius > 0.f;

            // When mMaxX is 0 this becomes -1 and the set is skipped.
            highlightIndex = mMaxX -1;

            Entry e;
            if (highlightIndex != -1) {
                try {
                    e = dataSet.getEntryForIndex(highlightIndex);

                    if (e == null)
                        continue;

                    pointBuffer[0] = e.getXIndex();
                    // Scaling by phaseY keeps the marker on the line while the chart animates in
                    // vertically.
                    pointBuffer[1] = e.getVal() * phaseY;

                    trans.pointValuesToPixel(pointBuffer);

                    // draw the lower circle
                    mRenderPaint.setColor(dataSet.getHighLightColor());
                    c.drawCircle(
                            pointBuffer[0],
                            pointBuffer[1],
                            circleRadius,
                            mRenderPaint);


                    // The text size is 10 dp, converted to pixels.
                    mRenderPaint.setTextSize(Utils.convertDpToPixel(10f));
                    String text = formatter.getValueStringWithUnit(e.getVal());

                    Rect mDrawTextRectBuffer = new Rect();
                    Paint.FontMetrics mFontMetricsBuffer = new Paint.FontMetrics();
                    float lineHeight = mRenderPaint.getFontMetrics(mFontMetricsBuffer);

                    mRenderPaint.getTextBounds(text, 0, text.length(), mDrawTextRectBuffer);
                    int left = mDrawTextRectBuffer.left;
                    float drawOffsetY = -mFontMetricsBuffer.ascent;

                    mRenderPaint.setTextAlign(Paint.Align.LEFT);

                    // center the label horizontally above the point
                    float drawOffsetX = pointBuffer[0] - mDrawTextRectBuffer.width() / 2;
                    float drawOffsetYBackground = pointBuffer[1] - lineHeight;
                    // The baseline sits one line height above the point's centre.
                    drawOffsetY = pointBuffer[1] - lineHeight;

                    int padding = 2;
                    Paint p = new Paint();
                    p.setColor(Color.parseColor("#FFFFFF"));
                    // The box reaches from one line height above the baseline down to the font's
                    // bottom below it, padded by 2 px; e.g. a point at y 200 with a line height of
                    // 30 gives baseline 170 and box top 138.
                    c.drawRect(drawOffsetX - padding,
                            drawOffsetYBackground - padding - lineHeight,
                            (mDrawTextRectBuffer.width() + drawOffsetX) + padding,
                            (mFontMetricsBuffer.bottom + drawOffsetYBackground) + padding,
                            p);
                    // The text is drawn after the box so that it stays readable on top of it.
                    c.drawText(text, drawOffsetX, drawOffsetY, mRenderPaint);

                    // draw inner hole
                    mCirclePaintInner.setColor(dataSet.getCircleHoleColor());
                    // The hole is drawn last so it sits on top of the outer circle.
                    if (drawCircleHole){
                        c.drawCircle(
                                pointBuffer[0],
                                pointBuffer[1],
                                circleHoleRadius,
                                mCirclePaintInner);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }


        }
    }
}
