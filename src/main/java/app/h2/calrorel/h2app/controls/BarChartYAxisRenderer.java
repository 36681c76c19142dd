/*
 * Draws y-axis labels like the library renderer but paints the label at selectedIndex in
 * highlightColor, leaving all other labels in the axis label colour.
 */
package app.h2.calrorel.h2app.controls;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChartYAxisRenderer extends YAxisRenderer {

    /**
     * Label index to highlight; null highlights none.
     */
    private Integer selectedIndex;

    private int highlightColor;

    public BarChartYAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans, int highlightColor ) {
        super(viewPortHandler, yAxis, trans);
        this.highlightColor = highlightColor;
    }

    public Integer getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(Integer selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    protected void drawYLabels(Canvas c, float fixedPosition, float[] positions, float offset) {

        for (int i = 0; i < mYAxis.mEntryCount; i++) {

            String text = mYAxis.getFormattedLabel(i);

            // With the top label disabled, the loop stops before the last entry.
            if (!mYAxis.isDrawTopYLabelEntryEnabled() && i >= mYAxis.mEntryCount - 1)
                break;

            // highlight the selected label, then restore the previous color
            int previousColor = mAxisLabelPaint.getColor();
            if (selectedIndex != null && i == selectedIndex) {
                mAxisLabelPaint.setColor(highlightColor);
            }

            // positions holds x,y pairs, so label i's y is at i*2+1.
            c.drawText(text, fixedPosition, positions[i * 2 + 1] + offset, mAxisLabelPaint);
            // Restoring the colour keeps the highlight off later labels and other drawing with the
            // shared paint.
            mAxisLabelPaint.setColor(previousColor);
        }
    }
}
