/*
 * Draws a three-band air-quality overlay on top of a chart. It paints a white strip at the right
 * edge, an x-axis line, a border between each pair of neighbouring bands and a rotated label
 * inside each band. The bands are built once in the constructor in ascending order of their upper
 * limit. onDraw and getLines both map those limits to pixels through calculateY, so the borders
 * drawn here and the ones handed out as an IBackgroundLineProvider sit at the same heights.
 */
package app.h2.calrorel.h2app.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.View;

import app.h2.calrorel.h2app.R;
import app.h2.calrorel.h2app.utility.Constants;

import java.util.ArrayList;
import java.util.List;

public class AirQualityChartOverlay extends View implements IBackgroundLineProvider {

    /**
     * Ordered bands: each segment's x is its upper limit, and the previous segment's x (or 0 for
     * the first) is its lower limit.
     */
    private List<AirQualitySegment> segments;

    private int labelWidth;

    private int labelOffset;

    public AirQualityChartOverlay(Context context, int labelWidth, int labelOffset) {
        super(context);

        this.labelWidth = labelWidth;
        this.labelOffset = labelOffset;

        segments = new ArrayList<>();
        segments.add(new AirQualitySegment(Constants.AirQualityGood, "Gut"));
        segments.add(new AirQualitySegment(Constants.AirQualityMiddle, "Mäßig"));
        segments.add(new AirQualitySegment(Constants.AirQualityBad, "Schlecht"));
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#FF0000"));

        int chartWidth = getWidth();
        int chartHeight = getHeight();
        // The plotted area excludes the labelOffset pixels kept free at the bottom.
        int actualChartHeight = getHeight() - labelOffset;

        // overlay edge to cut lines
        paint.setColor(Color.parseColor("#FFFFFF"));
        canvas.drawRect(chartWidth-labelWidth, 0, chartWidth, chartHeight, paint);

        // x-axis line
        paint.setColor(ContextCompat.getColor(this.getContext(), R.color.separator));
        paint.setStrokeWidth(1);
        canvas.drawLine(0,
                chartHeight-1-labelOffset,
                chartWidth,
                chartHeight-1-labelOffset, paint);

        paint.setStrokeWidth(2);
        for (AirQualitySegment segment : this.segments) {
            paint.setColor(ContextCompat.getColor(
                    this.getContext(),
                    R.color.air_light_alpha));

            // The last band has no border above it, so only the earlier segments get a line; the
            // check compares references with the final list element.
            if (segment != segments.get(segments.size() - 1)) {
                int yPos = calculateY(segment.getX(), actualChartHeight);
                canvas.drawLine(0, yPos, chartWidth, yPos, paint);
            }

            paint.setTextSize(40);
            float textWidth = paint.measureText(segment.getText());

            // Lower limit of this band, 0 for the first segment.
            int start = segments.indexOf(segment) ==0 ? 0 : (segments.get(segments.indexOf(segment)-1)).getX();
            int end = segment.getX();

            int x = chartWidth-30;

            // center the rotated label between the previous border and this one
            double startValue = end - (end - start - textWidth) * 0.5;
            // Maps the value to pixels like calculateY but divides by AirQualityMax alone; e.g.
            // start 0, end 50 and text width 20 give startValue 50 - 15 = 35, which with a max of
            // 100 and a height of 400 gives y = 400 - 140 = 260.
            int y = Math.round(actualChartHeight - actualChartHeight * ((float) startValue / Constants.AirQualityMax));

            canvas.save();
            // Rotating 90 degrees about the anchor makes the text run downward from y, 30 px in
            // from the right edge.
            canvas.rotate(90, x, y);
            paint.setColor(ContextCompat.getColor(this.getContext(), R.color.air_light));
            canvas.drawText(segment.getText(), x, y, paint);
            canvas.restore();
        }
    }

    @Override
    public List<GridBackgroundLine> getLines() {
        List<GridBackgroundLine> lines = new ArrayList<>();

        for (AirQualitySegment segment : this.segments) {
            int chartHeight = getHeight() - labelOffset;

            if (segment != segments.get(segments.size() - 1)) {
                int y = calculateY(segment.getX(), chartHeight);
                lines.add(new GridBackgroundLine(y, 0, this.getWidth()));
            }
        }

        return lines;
    }

    /**
     * Value to y pixel with 0 at the bottom: with a range of 100 and a height of 400, a value of
     * 25 gives 400 - 100 = 300, so larger values sit higher.
     */
    private int calculateY(int x, int chartHeight) {
        float percentage = (float)x / (Constants.AirQualityMax - Constants.AirQualityMin);
        return chartHeight - Math.round(chartHeight * percentage);
    }

    public class AirQualitySegment{
        private int x;
        private String text;

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public AirQualitySegment(int x, String text) {
            this.x = x;
            this.text = text;
        }
    }
}
