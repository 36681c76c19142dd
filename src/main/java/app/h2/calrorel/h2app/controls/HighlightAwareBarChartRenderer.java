/*
 * Bar chart renderer whose value labels use highlightColor for the entry at highlightedIndex and
 * the supplied colour for every other entry.
 */
package app.h2.calrorel.h2app.controls;

import android.graphics.Canvas;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.renderer.BarChartRenderer;

public class HighlightAwareBarChartRenderer extends BarChartRenderer {

    private Integer highlightedIndex;

    private int highlightColor;

    public HighlightAwareBarChartRenderer(BarChart chart, int highlightColor) {
        super(chart, chart.getAnimator(), chart.getViewPortHandler());
        this.highlightColor = highlightColor;
    }

    public Integer getHighlightedIndex() {
        return highlightedIndex;
    }

    public void setHighlightedIndex(Integer highlightedIndex) {
        this.highlightedIndex = highlightedIndex;
    }

    @Override
    public void drawValue(Canvas c, ValueFormatter formatter, float value, Entry entry, int dataSetIndex,
                          float x, float y, int color) {

        // Both branches set the paint colour, so one value's highlight never carries over to the
        // next value drawn.
        if (entry.getXIndex() == this.highlightedIndex) {
            mValuePaint.setColor(highlightColor);
        } else {
            mValuePaint.setColor(color);
        }

        // The text is drawn at the position the library supplies, formatted by the given
        // formatter.
        c.drawText(formatter.getFormattedValue(value, entry, dataSetIndex, mViewPortHandler),
                x, y, mValuePaint);
    }
}
