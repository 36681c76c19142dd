/*
 * Overlays a line chart with a white label column on its right edge, a separator line near the
 * chart's bottom and a temperature label for each Y axis entry. Label heights come from the Y
 * axis's computed entries, converted to pixels by the transformer passed in. The labels therefore
 * follow the chart's grid as long as both use the same transformer and the axis has computed its
 * entries before onDraw.
 */
package app.h2.calrorel.h2app.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.View;

import app.h2.calrorel.h2app.R;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TemperatureChartOverlay extends View {
    private int labelWidth;
    private int labelOffset;

    private LineChart lineChart;
    private Transformer trans;
    private YAxis yAxis;

    /**
     * Despite the name, x holds a Y axis value in chart units, used for vertical placement.
     */
    public class TemperatureSegment {
        private float x;
        private String text;

        public TemperatureSegment(float x, String text) {
            this.x = x;
            this.text = text;
        }

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    public TemperatureChartOverlay(Context context, int labelWidth, int labelOffset, LineChart lineChart, Transformer trans, YAxis yAxis) {
        super(context);
        this.labelWidth = labelWidth;
        this.labelOffset = labelOffset;
        this.lineChart = lineChart;
        this.yAxis = yAxis;
        this.trans = trans;
    }

    private List<TemperatureSegment> getSegments() {
        List<TemperatureSegment> ranges = new ArrayList<>();
        for (int i = 0; i < yAxis.mEntries.length; i++) {
            // The entry is cast to int before the degree sign is appended, so 21.7 becomes "21°".
            ranges.add(new TemperatureSegment(yAxis.mEntries[i], (int) yAxis.mEntries[i] + "\u00b0"));
        }
        return ranges;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();

        List<TemperatureSegment> ranges = getSegments();
        int screenWidth = getWidth();
        int chartHeight = (int) lineChart.getViewPortHandler().getChartHeight();
        int screenHeight = getHeight() - labelOffset;

        paint.setColor(Color.parseColor("#FFFFFF"));
        // Blanks the label column from the top down to the chart's height, so anything below it
        // stays visible.
        canvas.drawRect(screenWidth - labelWidth, 0, screenWidth, chartHeight, paint);

        paint.setColor(ContextCompat.getColor(getContext(), R.color.separator));
        paint.setStrokeWidth(1f);
        // The separator lies one pixel above the chart height less labelOffset, across the full
        // width.
        canvas.drawLine(0, chartHeight - 1 - labelOffset, screenWidth, chartHeight - 1 - labelOffset, paint);

        float[] rangeVal = new float[2];

        for (TemperatureSegment s : ranges) {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.weather_dark));
            rangeVal[1] = s.getX();
            trans.pointValuesToPixel(rangeVal);
            // Labels start 10 pixels inside the left edge of the label column.
            int x = screenWidth - labelWidth + 10;
            paint.setAntiAlias(true);
            paint.setTextSize(35f);

            // Adding part of the text height lowers the baseline so the text sits roughly centered
            // on the grid line; a 25 px height shifts it by 10.
            float height = Utils.calcTextHeight(paint, "A") / 2.5f;

            canvas.drawText(s.getText(), x, rangeVal[1] + height, paint);
        }
    }
}
