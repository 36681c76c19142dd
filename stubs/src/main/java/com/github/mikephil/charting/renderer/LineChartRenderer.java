// Stand-in for MPAndroidChart 2.x LineChartRenderer: lines (straight or cubic), fill, circles and values.
package com.github.mikephil.charting.renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Draws every entry, not just the visible x range, and puts the line layer on the view in
 * drawValues rather than at the end of drawData as the library does; circles use a fixed 4 dp
 * radius instead of the set's circle radius, cubic curves use midpoint control points with no
 * intensity setting, the fill alpha is fixed at 85 rather than taken from the set, and values are
 * always drawn.
 */
public class LineChartRenderer extends DataRenderer {
    protected LineDataProvider mChart;
    protected Paint mCirclePaintInner = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** A layer of the chart's size: drawData draws the sets into it, drawValues puts it on the view, after the extras, so what they draw here shows. */
    protected Canvas mBitmapCanvas;
    private Bitmap mBitmap;

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    /** The set's entries as pixel x,y pairs. */
    private float[] pixels(LineDataSet set) {
        List<Entry> es = set.getYVals();
        float[] p = new float[es.size() * 2];
        for (int i = 0; i < es.size(); i++) {
            p[i * 2] = es.get(i).getXIndex();
            p[i * 2 + 1] = es.get(i).getVal() * mAnimator.getPhaseY();
        }
        mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(p);
        return p;
    }

    @Override
    public void drawData(Canvas c) {
        int w = Math.max(1, (int) mViewPortHandler.getChartWidth()), h = Math.max(1, (int) mViewPortHandler.getChartHeight());
        if (mBitmap == null || mBitmap.getWidth() != w || mBitmap.getHeight() != h) {
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mBitmapCanvas = new Canvas(mBitmap);
        }
        mBitmap.eraseColor(Color.TRANSPARENT);
        for (ILineDataSet s : mChart.getLineData().getDataSets()) {
            LineDataSet set = (LineDataSet) s;
            float[] p = pixels(set);
            if (p.length == 0) continue;
            Path path = new Path();
            path.moveTo(p[0], p[1]);
            for (int i = 2; i < p.length; i += 2) {
                if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    float cx = (p[i - 2] + p[i]) / 2;
                    path.cubicTo(cx, p[i - 1], cx, p[i + 1], p[i], p[i + 1]);
                } else path.lineTo(p[i], p[i + 1]);
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(path);
                fill.lineTo(p[p.length - 2], mViewPortHandler.contentBottom());
                fill.lineTo(p[0], mViewPortHandler.contentBottom());
                fill.close();
                mRenderPaint.setStyle(Paint.Style.FILL);
                mRenderPaint.setColor(set.getFillColor());
                mRenderPaint.setAlpha(85);
                mBitmapCanvas.drawPath(fill, mRenderPaint);
            }
            if (set.getLineWidth() > 0) {
                mRenderPaint.setStyle(Paint.Style.STROKE);
                mRenderPaint.setColor(set.getColor(0));
                mRenderPaint.setStrokeWidth(set.getLineWidth());
                mBitmapCanvas.drawPath(path, mRenderPaint);
            }
        }
    }

    /** Circles (with hole) on the points of sets that draw circles. */
    @Override
    public void drawExtras(Canvas c) {
        mRenderPaint.setStyle(Paint.Style.FILL);
        float r = Utils.convertDpToPixel(4f);
        for (ILineDataSet s : mChart.getLineData().getDataSets()) {
            LineDataSet set = (LineDataSet) s;
            if (!set.isDrawCirclesEnabled()) continue;
            float[] p = pixels(set);
            mRenderPaint.setColor(set.getColor(0));
            mCirclePaintInner.setColor(set.getCircleHoleColor());
            for (int i = 0; i < p.length; i += 2) {
                c.drawCircle(p[i], p[i + 1], r, mRenderPaint);
                if (set.isDrawCircleHoleEnabled()) c.drawCircle(p[i], p[i + 1], r / 2, mCirclePaintInner);
            }
        }
    }

    @Override
    public void drawValues(Canvas c) {
        if (mBitmap != null) c.drawBitmap(mBitmap, 0, 0, null);
        List<ILineDataSet> sets = mChart.getLineData().getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            LineDataSet set = (LineDataSet) sets.get(i);
            float[] p = pixels(set);
            mValuePaint.setTextSize(set.getValueTextSize());
            for (int j = 0; j < p.length; j += 2) {
                Entry e = set.getYVals().get(j / 2);
                drawValue(c, set.getValueFormatter(), e.getVal(), e, i, p[j], p[j + 1] - Utils.convertDpToPixel(4f), set.getValueTextColor());
            }
        }
    }
}
