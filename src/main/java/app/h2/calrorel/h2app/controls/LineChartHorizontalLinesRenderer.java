/*
 * Draws up to four horizontal reference lines across a line chart after the normal extras. A max
 * and a min line share one color, and an alarm max and alarm min line share another; each is
 * skipped while its value is null. Each value is scaled by the animator's Y phase and turned into
 * pixels with the transformer of the first data set's axis. The max, min and alarm max lines also
 * get a formatted label near the left edge, while alarm min gets only its line.
 */
package app.h2.calrorel.h2app.controls;

import android.content.Context;
import android.graphics.Canvas;

import app.h2.calrorel.h2app.utility.DisplayHelper;
import app.h2.calrorel.h2app.utility.NodeHelper;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChartHorizontalLinesRenderer extends LineChartRenderer {
    /**
     * Each bound is in chart Y units; null means that line and its label are not drawn.
     */
    private Integer min, max, alarmMax, alarmMin;
    private int minMaxColor;
    private int alarmColor;
    private NodeHelper.IMeasurementValueFormatter formatter;
    private Context ctx;

    public LineChartHorizontalLinesRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler, NodeHelper.IMeasurementValueFormatter formatter, Context ctx) {
        super(chart, animator, viewPortHandler);
        this.formatter = formatter;
        this.ctx = ctx;
    }

    @Override
    public void drawExtras(Canvas c) {
        super.drawExtras(c);
        // The phase runs from 0 to 1 during the chart's Y animation, so the lines rise with the
        // data: max 30 at phase 0.5 is drawn at 15.
        float phaseY = mAnimator.getPhaseY();
        // Two x/y pairs, the start and end of one line. Transforming converts them to pixels in
        // place, so the bounds after max set the x values again along with their y values.
        float[] points = new float[4];
        points[0] = 0;
        points[2] = c.getWidth();

        // Uses the axis of the first data set, so the chart must hold line data with at least one
        // data set before this runs.
        Transformer trans = mChart.getTransformer(mChart.getLineData().getDataSets().get(0).getAxisDependency());

        if (null != max) {
            points[1] = (max * phaseY);
            points[3] = points[1];
            trans.pointValuesToPixel(points);
            drawLine(points, c, minMaxColor);
            // The label's y is passed in chart units because drawText transforms it itself; offset
            // 0 puts the text at getPx(16).
            drawText(formatter.getFormattedValue(new Double(max), 0, ctx), 0, max * phaseY, trans);
        }

        if (null != min) {
            points[0] = 0;
            points[1] = (min * phaseY);
            points[2] = c.getWidth();
            points[3] = points[1];
            trans.pointValuesToPixel(points);
            drawLine(points, c, minMaxColor);
            drawText(formatter.getFormattedValue(new Double(min), 0, ctx), 0, min * phaseY, trans);
        }

        if (null != alarmMax) {
            points[0] = 0;
            points[1] = (alarmMax * phaseY);
            points[2] = c.getWidth();
            points[3] = points[1];
            trans.pointValuesToPixel(points);
            drawLine(points, c, alarmColor);
            // Offset 60 places the alarm max label at getPx(76), to the right of where min and max
            // labels start.
            drawText(formatter.getFormattedValue(new Double(alarmMax), 0, ctx), 60, alarmMax * phaseY, trans);
        }

        if (null != alarmMin) {
            points[0] = 0;
            points[1] = (alarmMin * phaseY);
            points[2] = c.getWidth();
            points[3] = points[1];
            trans.pointValuesToPixel(points);
            drawLine(points, c, alarmColor);
        }
    }

    private void drawLine(float[] points, Canvas c, int color) {
        // Sets color and stroke width on the inherited render paint, so they stay set after this
        // returns.
        mRenderPaint.setColor(color);
        mRenderPaint.setStrokeWidth(1);
        c.drawLine(points[0], points[1], points[2], points[3], mRenderPaint);
    }

    /**
     * Only y goes through the transformer; x is a fixed density-scaled offset, and the text sits
     * getPx(5) above the line in the inherited bitmap canvas rather than in the canvas given to
     * drawExtras.
     */
    private void drawText(String text, int xOffset, float y, Transformer trans) {
        float points[] = new float[2];
        points[1] = y;
        trans.pointValuesToPixel(points);
        mRenderPaint.setTextSize(DisplayHelper.getPx(12));
        points[1] -= DisplayHelper.getPx(5);
        points[0] = DisplayHelper.getPx(xOffset + 16);
        mBitmapCanvas.drawText(text, points[0], points[1], mRenderPaint);
    }

    public Integer getMin() {
        return min;
    }

    public void setMin(Integer min) {
        this.min = min;
    }

    public Integer getMax() {
        return max;
    }

    public void setMax(Integer max) {
        this.max = max;
    }

    public Integer getAlarmMax() {
        return alarmMax;
    }

    public void setAlarmMax(Integer alarmMax) {
        this.alarmMax = alarmMax;
    }

    public Integer getAlarmMin() {
        return alarmMin;
    }

    public void setAlarmMin(Integer alarmMin) {
        this.alarmMin = alarmMin;
    }

    public int getMinMaxColor() {
        return minMaxColor;
    }

    public void setMinMaxColor(int minMaxColor) {
        this.minMaxColor = minMaxColor;
    }

    public int getAlarmColor() {
        return alarmColor;
    }

    public void setAlarmColor(int alarmColor) {
        this.alarmColor = alarmColor;
    }
}
