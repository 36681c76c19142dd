/*
 * Fills and styles MPAndroidChart bar and line charts from sensor data. getOverviewIntervals makes
 * 49 one-hour buckets ending at the current hour. setBarChartData walks those buckets in order,
 * asks the SensorData cache for each one, and carries the last value of one hour into the next, so
 * active time can span bucket edges. setLineChartData merges several LineChartSeries, whose cached
 * min and max (widened to cover alarm limits) set a shared y-range. It then installs a renderer
 * that draws min, max and alarm lines. setCurrentLineChartXIndex passes a highlight index on to
 * the custom renderers when they are present.
 */
package app.h2.calrorel.h2app.utility;

import android.content.Context;
import android.graphics.Color;

import app.h2.calrorel.h2app.controls.ColoredXAxisRenderer;
import app.h2.calrorel.h2app.controls.HighlightRenderer;
import app.h2.calrorel.h2app.controls.LineChartHorizontalLinesRenderer;
import app.h2.calrorel.h2app.repositories.data.ISensorDataRetriever;
import app.h2.calrorel.h2app.repositories.data.SensorData;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import de.calrorel.h2.api.bos.DataEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChartHelper {
    /**
     * i runs from 48 down to 0, giving 49 intervals from oldest to newest. At 14:37, for example,
     * the first starts at 14:00 two days earlier and the last at 14:00 today, labeled "14:00".
     * Each spans exactly 3,600,000 ms, so the last one ends in the future.
     */
    public static List<ChartInterval> getOverviewIntervals() {
        List<ChartInterval> intervals = new ArrayList<ChartInterval>();

        // Uses the default locale and time zone; the pattern prints the hour followed by a literal
        // ":00".
        final SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:00");
        for (int i = 48; i >= 0; i--) {
            // A new Calendar on each pass means every offset is counted from now, not added on top
            // of the previous one.
            Calendar c = Calendar.getInstance();
            c.add(Calendar.HOUR_OF_DAY, i * -1);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);

            intervals.add(new ChartInterval(c.getTimeInMillis(), c.getTimeInMillis() + 1000 * 60 * 60, dateFormatter.format(c.getTime())));
        }

        return intervals;
    }

    /**
     * When max or min is given, the y-range reaches 20 units past it; null leaves that side
     * automatic. Both y-axes are hidden, but their limits still scale the drawing. The offsets
     * keep 75 px free on the right and labelBarHeight free at the bottom for the x labels.
     */
    public static void initializeLineChart(LineChart lineChart, int accentColor, int textColor, Float max, Float min, float labelBarHeight, XAxisRenderer colorXAxisRenderer) {
        //line chart
        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChart.getXAxis().setGridLineWidth(0);
        lineChart.getXAxis().setTextColor(accentColor);
        lineChart.getXAxis().setTextSize(12);
        lineChart.getXAxis().setSpaceBetweenLabels(0);
        // "#00FFFFFF" has zero alpha, so the grid and axis line stay enabled but draw nothing.
        lineChart.getXAxis().setGridColor(Color.parseColor("#00FFFFFF"));
        lineChart.getXAxis().setAxisLineColor(Color.parseColor("#00FFFFFF"));
        lineChart.getAxisRight().setEnabled(false);
        lineChart.getAxisLeft().setEnabled(false);
        lineChart.getLegend().setEnabled(false);
        lineChart.setDescription("");
        lineChart.setPadding(0, 0, 0, 0);
        lineChart.setViewPortOffsets(0, 0, 75, labelBarHeight);
        lineChart.setScaleEnabled(false);

        if (max != null)
        {
            lineChart.getAxisRight().setAxisMaxValue(max + 20f);
            lineChart.getAxisLeft().setAxisMaxValue(max + 20f);
        }

        if (min != null)
        {
            lineChart.getAxisRight().setAxisMinValue(min - 20f);
            lineChart.getAxisLeft().setAxisMinValue(min - 20f);
        }

        lineChart.setDrawBorders(false);
        lineChart.setDrawGridBackground(false);

        lineChart.setXAxisRenderer(colorXAxisRenderer);
    }

    /**
     * The fixed 0–80 range is the same for every chart, so bar heights compare directly. A
     * 60-minute bar fills three quarters of the height. Tap and drag highlighting are turned off,
     * so only the code moves the highlight.
     */
    public static void initializeBarChart(BarChart barChart, float labelBarHeight, BarChartRenderer renderer) {
        //bar chart
        barChart.getLegend().setEnabled(false);
        barChart.setDescription("");
        barChart.setDrawBorders(false);
        barChart.setDrawGridBackground(false);
        barChart.setViewPortOffsets(0, 0, 0, labelBarHeight);
        barChart.getAxisLeft().setEnabled(false);
        barChart.getAxisRight().setEnabled(false);
        barChart.getXAxis().setLabelsToSkip(0);
        barChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        barChart.getXAxis().setGridLineWidth(0);
        barChart.setPinchZoom(false);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.getXAxis().setGridColor(Color.parseColor("#00FFFFFF"));
        barChart.getAxisLeft().setAxisMaxValue(80);
        barChart.getAxisRight().setAxisMaxValue(80);
        barChart.getAxisLeft().setAxisMinValue(0);
        barChart.getAxisRight().setAxisMinValue(0);
        barChart.setHighlightPerTapEnabled(false);
        barChart.setHighlightPerDragEnabled(false);

        barChart.setRenderer(renderer);
    }

    /**
     * Returns false and leaves the chart untouched when no interval gives an active time.
     * Otherwise it sets the data, zooms so about seven bars show, and highlights and centers the
     * newest bar.
     */
    public static boolean setBarChartData(BarChart barChart, SensorData cache, ISensorDataRetriever retriever, int barColor, int valueColor, int highlightColor) {
        ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
        ArrayList<String> dates = new ArrayList<String>();
        BarDataSet dataSet = new BarDataSet(entries, "entries");
        final BarData data = new BarData(dates, dataSet);

        List<ChartHelper.ChartInterval> intervals = ChartHelper.getOverviewIntervals();
        Double previousValue = null;
        int barCount = 0;

        for (ChartHelper.ChartInterval i : intervals) {
            SensorData hourData = cache.getValuesBetween(i.getFrom(), i.getTo());

            // The last interval is cut at the current time instead of its hour end, so the running
            // hour counts only the time that has passed. previousValue gives the state at the
            // start of the hour.
            Long millis = hourData.getMillisecondsActive(previousValue, retriever, i.getFrom(), intervals.get(intervals.size() - 1) != i ? i.getTo() : System.currentTimeMillis());
            // Intervals with null millis are skipped, so bar x indices stay contiguous and labels
            // stay lined up with their entries. Gaps in time are therefore not shown as empty
            // slots.
            if (millis != null) {
                // Converts milliseconds to minutes, e.g. 1,800,000 ms becomes a bar of 30.0.
                entries.add(new BarEntry(millis / (float) (1000 * 60), barCount));
                dates.add(i.getName());
                barCount++;
            }

            DataEntry latest = hourData.getLatestDataEntry();

            // An hour with no entries resets previousValue to null, so the next hour starts with
            // no known earlier state.
            if (latest != null) {
                previousValue = retriever.getValue(latest);
            } else {
                previousValue = null;
            }
        }

        if (entries.size() == 0) {
            //We don't have values for this interval / day and therefore we leave the visualization as it is
            return false;
        }

        //We have values for this intervale or day and therefore we can calculate and show the visualization
        dataSet.setBarBorderColor(barColor);
        dataSet.setColor(barColor);
        dataSet.setBarBorderWidth(0);
        dataSet.setHighLightColor(highlightColor);
        dataSet.setHighLightAlpha(255);
        dataSet.setValueTextColor(valueColor);
        dataSet.setValueTextSize(12);
        dataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, com.github.mikephil.charting.data.Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Casting truncates, so 29.9 shows as "29min".
                return ((int) value) + "min";
            }
        });
        barChart.setData(data);

        barChart.highlightValue(entries.size() - 1, 0);

        // The x zoom is the bar count divided by 7: 49 bars give 7x zoom, so about seven bars fit
        // the view. Labels and entries are added together, so the x value count equals the bar
        // count.
        barChart.setScaleMinima(data.getXValCount() / 7f, 1f);
        barChart.highlightValue(entries.size() - 1, 0);
        // Scrolls so the newest, highlighted bar is centered.
        barChart.centerViewTo(entries.size() - 1, 0f, YAxis.AxisDependency.RIGHT);

        return true;
    }

    /**
     * Always returns true. Each series' min and max already include its alarm limits, so the
     * overall range covers both data and alarms.
     */
    public static boolean setLineChartData(LineChart lineChart, List<LineChartSeries> series, NodeHelper.IMeasurementValueFormatter formatter, int alertColor, Context ctx) {
        Double min = Double.MAX_VALUE;
        Double max = -Double.MAX_VALUE;

        Double alertMax = null;
        Double alertMin = null;

        for (LineChartSeries s:series) {
            if (s.getMax() > max) {
                max = s.getMax();
            }

            if (s.getMin() < min) {
                min = s.getMin();
            }
        }

        lineChart.getXAxis().setAvoidFirstLastClipping(true);
        // Resets the zoom so a new data set starts fully zoomed out.
        lineChart.setScaleMinima(1f, 1f);

        LineData data = new LineData();

        // The data sets are added after setData, so notifyDataSetChanged near the end is needed
        // for the chart to recompute its bounds.
        lineChart.setData(data);

        for (LineChartSeries s: series) {
            LineDataSet dataSet = createDatasetForDay(s.intervalData, data);
            data.addDataSet(dataSet);

            dataSet.setFillColor(s.color);

            // For the alarm limits, the last series with a non-null value wins.
            if (s.alarmMax != null) {
                alertMax = s.alarmMax;
            }

            if (s.alarmMin != null) {
                alertMin = s.alarmMin;
            }
        }

        //We calculate a delta depending on the min and max twenty percent of the min and maxs
        double diffinmax = Math.abs(max - min);
        // The margin is 20% of the span, with a floor of 3. For example, min 18 and max 24 give a
        // span of 6 and a delta of 1.2, raised to 3, so the axis runs from 15 to 27.
        double delta = diffinmax * 0.2;
        if (delta < 3) {
            delta = 3;
        }

        lineChart.getAxisRight().setAxisMinValue(new Double(min - delta).floatValue());
        lineChart.getAxisRight().setAxisMaxValue(new Double(max + delta).floatValue());

        lineChart.getAxisLeft().setAxisMinValue(new Double(min - delta).floatValue());
        lineChart.getAxisLeft().setAxisMaxValue(new Double(max + delta).floatValue());

        // Continuing that example: lineMax = 27 − 1.2 = 25.8 and lineMin = 15 + 1.2 = 16.2. The
        // renderer then gets max ceil(25.8) − 1 = 25 and min ceil(16.2) + 1 = 18.
        Double lineMax = new Double(max + delta) - 0.2 * diffinmax;
        Double lineMin = new Double(min - delta) + 0.2 * diffinmax;

        //Add min/max line
        LineChartHorizontalLinesRenderer renderer = new LineChartHorizontalLinesRenderer(lineChart, lineChart.getAnimator(), lineChart.getViewPortHandler(), formatter, ctx);
        renderer.setMax((int) Math.ceil(lineMax) - 1);
        renderer.setMin((int) Math.ceil(lineMin) + 1);
        renderer.setMinMaxColor(Color.parseColor("#000000"));
        // intValue truncates toward zero, so an alarm of 22.7 draws at 22.
        renderer.setAlarmMax(alertMax != null ? alertMax.intValue() : null);
        renderer.setAlarmMin(alertMin != null ? alertMin.intValue() : null);
        renderer.setAlarmColor(alertColor);

        lineChart.setRenderer(renderer);

        lineChart.notifyDataSetChanged();
        lineChart.invalidate();

        return true;
    }

    /**
     * A label joins the shared LineData x values only if it is not there yet, so series share
     * labels. Each entry's x index, though, is its position in this series' own list. A null value
     * adds no entry but still moves the counter on, which leaves a gap.
     */
    private static LineDataSet createDatasetForDay(List<LineChartInterval> intervals, LineData data) {
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        LineDataSet dataSet = new LineDataSet(yVals, "DataSet Today");

        int counter = 0;

        for (LineChartInterval i : intervals) {
            if (!data.getXVals().contains(i.label)) {
                data.addXValue(i.label);
            }

            if (i.value != null) {
                yVals.add(new Entry(i.value.floatValue(), counter));
            }
            counter++;
        }

        // Zero line width with fill enabled draws each series as a filled area only.
        dataSet.setLineWidth(0f);
        dataSet.setDrawCircles(false);
        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        dataSet.setValueTextSize(0f);
        dataSet.setDrawHighlightIndicators(false);
        dataSet.setDrawFilled(true);

        return dataSet;
    }

    /**
     * The two checks are independent; renderers that are not the custom types ignore the index.
     */
    public static void setCurrentLineChartXIndex(LineChart chart, int index) {
        if (chart.getRenderer() instanceof HighlightRenderer) {
            ((HighlightRenderer)chart.getRenderer()).setCurrentHighlightIndex(index);
        }

        if (chart.getRendererXAxis() instanceof ColoredXAxisRenderer) {
            ((ColoredXAxisRenderer)chart.getRendererXAxis()).setCurrentHighlightIndex(index);
        }
    }

    /**
     * One curve for setLineChartData, holding a fill color, one value per interval and optional
     * alarm limits. Min and max are computed on first request and cached, so later changes to
     * intervalData or the alarms do not update them.
     */
    public static class LineChartSeries {
        public int color;
        public List<LineChartInterval> intervalData;
        public String name;
        public Double alarmMin;
        public Double alarmMax;

        private Double max;
        private Double min;

        public LineChartSeries(int color, List<LineChartInterval> intervalData, String name, Double alarmMax, Double alarmMin) {
            this.color = color;
            this.intervalData = intervalData;
            this.name = name;
            this.alarmMax = alarmMax;
            this.alarmMin = alarmMin;
        }

        public Double getMax() {
            if (this.max == null) {
                calculateMinMax();
            }

            return this.max;
        }

        public Double getMin() {
            if (this.min == null) {
                calculateMinMax();
            }

            return this.min;
        }

        /**
         * Counts only intervals whose value is non-null.
         */
        public int getDataCount() {
            int result = 0;

            for (LineChartInterval i:intervalData)
            {
                if (i.value != null) {
                    result++;
                }
            }

            return result;
        }

        /**
         * Example: values 20, null and 25 with alarmMax 30 give min 20 and max 30. A side with no
         * values and no alarm falls back to 0. With a null intervalData, nothing is set and both
         * stay null.
         */
        private void calculateMinMax() {
            if (intervalData != null) {
                min = Double.MAX_VALUE;
                max = -Double.MAX_VALUE;

                for (LineChartInterval d : intervalData) {
                    if (d.value != null) {
                        if (d.value < min) {
                            min = d.value;
                        }

                        if (d.value > max) {
                            max = d.value;
                        }
                    }
                }

                if (alarmMax != null && alarmMax > max) {
                    max = alarmMax;
                }

                if (alarmMin != null && alarmMin < min) {
                    min = alarmMin;
                }

                if (min == Double.MAX_VALUE) {
                    min = 0d;
                }

                if (max == -Double.MAX_VALUE) {
                    max = 0d;
                }
            }
        }
    }

    /**
     * One labeled x position; a null value means no data for that label.
     */
    public static class LineChartInterval {
        public LineChartInterval(String label, Double value) {
            this.label = label;
            this.value = value;
        }

        public String label;
        public Double value;
    }

    public static class LineDataSetResult {
        /**
         * Holder pairing a line data set with its value range.
         */
        public LineDataSetResult(LineDataSet set, Double min, Double max) {
            this.set = set;
            this.min = min;
            this.max = max;
        }

        public LineDataSet set;
        public Double min;
        public Double max;
    }

    public static class ChartInterval {
        /**
         * One time bucket in epoch milliseconds, plus its display label; getOverviewIntervals sets
         * to exactly one hour after from.
         */
        public ChartInterval(long from, long to, String name) {
            this.from = from;
            this.to = to;
            this.name = name;
        }

        private long from;
        private long to;
        private String name;

        public long getFrom() {
            return from;
        }

        public void setFrom(long from) {
            this.from = from;
        }

        public long getTo() {
            return to;
        }

        public void setTo(long to) {
            this.to = to;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
