// Stand-in for MPAndroidChart 2.x BarLineChartBase: x axis, two y axes with transformers and renderers, fixed offsets, x zoom.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    protected XAxis mXAxis = new XAxis();
    protected YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT), mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected Transformer mLeftAxisTransformer = new Transformer(mViewPortHandler), mRightAxisTransformer = new Transformer(mViewPortHandler);
    protected XAxisRenderer mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
    protected YAxisRenderer mAxisRendererLeft = new YAxisRenderer(mViewPortHandler, mAxisLeft, mLeftAxisTransformer),
            mAxisRendererRight = new YAxisRenderer(mViewPortHandler, mAxisRight, mRightAxisTransformer);
    /** The x value at the content's left edge, and the x range across it (unzoomed). */
    protected float mXChartMin, mDeltaX = 1;

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Sets mXChartMin and mDeltaX for count x values. */
    protected void calcXRange(int count) {
        mXChartMin = 0;
        mDeltaX = Math.max(count - 1, 1);
    }

    @Override
    public void notifyDataSetChanged() {
        if (mData == null) return;
        calcXRange(mData.getXValCount());
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (Object set : mData.getDataSets())
            for (Entry e : ((DataSet<?>) set).getYVals()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        if (min > max) min = max = 0;
        // every set is on the left axis; the right one takes the same data range
        mAxisLeft.calculate(min, max);
        mAxisRight.calculate(min, max);
        mLeftAxisTransformer.prepare(mXChartMin, mDeltaX, mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum - mAxisLeft.mAxisMinimum);
        mRightAxisTransformer.prepare(mXChartMin, mDeltaX, mAxisRight.mAxisMinimum, mAxisRight.mAxisMaximum - mAxisRight.mAxisMinimum);
        mAxisRendererLeft.computeAxis(mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum);
        mAxisRendererRight.computeAxis(mAxisRight.mAxisMinimum, mAxisRight.mAxisMaximum);
        mXAxisRenderer.computeAxis(mData.getXVals());
    }

    @Override
    protected void onDraw(Canvas c) {
        if (mData == null) return;
        mXAxisRenderer.computeAxis(mData.getXVals()); // the label step depends on the width, known now
        mXAxisRenderer.calcXBounds(this, mXAxis.mAxisLabelModulus);
        mRenderer.calcXBounds(this, mXAxis.mAxisLabelModulus);
        mXAxisRenderer.renderGridLines(c);
        mXAxisRenderer.renderAxisLine(c);
        c.save();
        c.clipRect(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(), mViewPortHandler.contentRight(), mViewPortHandler.contentBottom());
        mRenderer.drawData(c);
        c.restore();
        mRenderer.drawExtras(c);
        mXAxisRenderer.renderAxisLabels(c);
        mAxisRendererLeft.renderAxisLabels(c);
        mAxisRendererRight.renderAxisLabels(c);
        mRenderer.drawValues(c);
        drawDescription(c);
    }

    public int getLowestVisibleXIndex() {
        return (int) Math.ceil(mXChartMin + mViewPortHandler.getShiftX() * mDeltaX - 0.001f);
    }

    public int getHighestVisibleXIndex() {
        return (int) Math.floor(mXChartMin + (mViewPortHandler.getShiftX() + 1 / mViewPortHandler.getScaleX()) * mDeltaX + 0.001f);
    }

    public XAxis getXAxis() { return mXAxis; }

    public YAxis getAxisLeft() { return mAxisLeft; }

    public YAxis getAxisRight() { return mAxisRight; }

    public Transformer getTransformer(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mLeftAxisTransformer : mRightAxisTransformer;
    }

    public XAxisRenderer getRendererXAxis() { return mXAxisRenderer; }

    public void setXAxisRenderer(XAxisRenderer renderer) { mXAxisRenderer = renderer; }

    /** Fixed offsets of the content area from the view's edges, in pixels. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
        invalidate();
    }

    /** Zooms x in to at least scaleX; y is never zoomed. */
    public void setScaleMinima(float scaleX, float scaleY) {
        mViewPortHandler.setMinimumScaleX(scaleX);
    }

    /** Scrolls x so that xIndex is in the middle; y is never scrolled. */
    public void centerViewTo(float xIndex, float yValue, YAxis.AxisDependency axis) {
        mViewPortHandler.centerX((xIndex - mXChartMin) / mDeltaX);
        invalidate();
    }

    // There is no touch handling, and neither borders nor a grid background are drawn: these flags have nothing to switch.
    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }
}
