/*
 * Shows the readings of one sensor node: the current, minimum and maximum values with status
 * icons, and a line chart that compares the current period with the one before it. Tabs choose
 * temperature, humidity or pressure, and three buttons choose a daily, weekly or monthly span.
 * Data come from SensorValueManager, and the node's rule from SensorRuleManager supplies the chart
 * limits and the text that interprets the current value. onResume reads the node id, builds the
 * screen and registers for "Sensor_Value_Changed" messages, and onPause unregisters. A one-permit
 * semaphore keeps first-time setup apart from message-driven redraws, and the initialized flag
 * decides which of the two a new entry triggers.
 */
package app.h2.calrorel.h2app.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.h2.calrorel.h2app.R;
import app.h2.calrorel.h2app.messaging.IMessageObserver;
import app.h2.calrorel.h2app.messaging.MessagingService;
import app.h2.calrorel.h2app.repositories.SensorRuleManager;
import app.h2.calrorel.h2app.repositories.SensorValueManager;
import app.h2.calrorel.h2app.repositories.data.ISensorDataRetriever;
import app.h2.calrorel.h2app.repositories.data.SensorData;
import app.h2.calrorel.h2app.utility.ChartHelper;
import app.h2.calrorel.h2app.utility.DisplayHelper;
import app.h2.calrorel.h2app.utility.NodeHelper;
import app.h2.calrorel.h2app.utility.TimeHelper;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;

import de.calrorel.h2.api.bos.DataEntry;
import de.calrorel.h2.api.bos.Rule;
import de.calrorel.h2.api.bos.UnitOfMeasurement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.Semaphore;

/**
 * Registered as an IMessageObserver only between onResume and onPause, so onMessage is called only
 * while the fragment is resumed.
 */
public class WeatherNodeSensorFragment extends Fragment implements IMessageObserver {

    /**
     * Used as the key both in the arguments bundle written by newInstance and in the saved-state
     * bundle.
     */
    public static final String ARG_NODE_ID = "Arg_Node_Id";
    /**
     * Cached view references, looked up on first use by the getters at the end of the class and
     * set back to null in onDestroyView so that the next view is looked up afresh.
     */
    private TabLayout tabLayout;
    private TextView weatherCurrent;
    private TextView weatherCurrentDate;
    private TextView weatherMin;
    private TextView weatherMinDate;
    private TextView weatherMax;
    private TextView weatherMaxDate;
    private ImageView weatherMaxIcon;
    private ImageView weatherMinIcon;
    private ImageView weatherCurrentIcon;
    private View weatherDiagramCircleContainer;
    private View currentValueCircleContainer;
    private TextView currentValueCircleText;
    private TextView circleValue;
    private TextView currentValueCircleInterpretation;

    /**
     * Looked up again in initializeData and on every updateData call rather than through a cached
     * getter.
     */
    private LineChart lineChart;

    /**
     * True once initializeData has run for the current view. onDestroyView clears it, and it
     * decides whether a new entry causes a redraw or a first-time setup.
     */
    private boolean initialized;

    /**
     * Every lookup in the managers is keyed by this id. It comes from the arguments in onResume or
     * from saved state in onViewStateRestored.
     */
    private String nodeId;

    /**
     * One permit, held for the body of initializeData and around the checks in onCreateView and
     * onMessage. It is not reentrant, so a thread that already holds it and calls initializeData
     * directly would wait on itself.
     */
    private Semaphore _updateLock = new Semaphore(1);

    /**
     * Chooses the retriever, unit and formatter used for all values. It is set by tab selection
     * and reset to Temperature when the view is destroyed.
     */
    private DisplayMode currentMode = DisplayMode.Temperature;

    /**
     * Chooses the chart span and bin width. The buttons set it, it returns to Dayly on every tab
     * change, and onDestroyView leaves it unchanged.
     */
    private ValueDisplayMode valueDisplayMode = ValueDisplayMode.Dayly;

    /**
     * Only the node id is passed, through the arguments bundle, which onResume reads back.
     */
    public static WeatherNodeSensorFragment newInstance(String nodeId) {
        WeatherNodeSensorFragment result = new WeatherNodeSensorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NODE_ID, nodeId);
        result.setArguments(args);
        return result;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_weather_node_detail, container, false);
        v.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits until initializeData or onMessage has finished with the permit.
                    _updateLock.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Returns without releasing, because the permit was never obtained.
                    return;
                }
                // When the node has no entry yet, nothing is drawn here, and onResume's own call
                // to initializeData does the setup.
                DataEntry latest = SensorValueManager.getInstance().getLatestEntry(nodeId);
                if (latest != null) {
                    DataEntry entry = latest;
                    // An entry that belongs to another node is ignored.
                    if (entry.getNode().getId().equals(nodeId)) {
                        if (initialized) {
                            // updateCurrentValue only queues updateData on the UI thread, so the
                            // drawing happens after this runnable releases the permit.
                            updateCurrentValue(entry);
                        } else {
                            // Posted again, so it runs after this pass has released the permit
                            // that initializeData acquires.
                            v.post(new Runnable() {
                                @Override
                                public void run() {
                                    initializeData();
                                }
                            });
                        }
                    }
                }
                // Reached on every path after a successful acquire, so the permit is always
                // returned.
                _updateLock.release();
            }
        });
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_NODE_ID, nodeId);
    }

    /**
     * Binds click handlers to the three span buttons and colours the selected one. Each handler
     * sets the span, calls this method again to recolour the buttons, and redraws from the latest
     * entry. Setting the handlers again replaces the earlier ones. The method relies on the
     * fragment's view existing and does nothing if the layout lacks any of the three buttons.
     */
    private void updateDisplayMode() {

        Button daylyBtn = (Button) getView().findViewById(R.id.dayly_btn);

        Button weeklyBtn = (Button) getView().findViewById(R.id.weekly_btn);

        Button monthlyBtn = (Button) getView().findViewById(R.id.monthly_btn);

        if (daylyBtn == null || weeklyBtn == null || monthlyBtn == null) {
            return;
        }

        daylyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                valueDisplayMode = ValueDisplayMode.Dayly;
                updateDisplayMode();
                DataEntry latest = SensorValueManager.getInstance().getLatestEntry(nodeId);
                updateData(latest);
            }
        });

        weeklyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                valueDisplayMode = ValueDisplayMode.Weekly;
                updateDisplayMode();
                DataEntry latest = SensorValueManager.getInstance().getLatestEntry(nodeId);
                updateData(latest);
            }
        });

        monthlyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                valueDisplayMode = ValueDisplayMode.Monthly;
                updateDisplayMode();
                DataEntry latest = SensorValueManager.getInstance().getLatestEntry(nodeId);
                updateData(latest);
            }
        });


        // The active span gets the normal text colour and the other two get the light one.
        int selectedColor = ContextCompat.getColor(getActivity(), R.color.color_text);
        int unselectedColor = ContextCompat.getColor(getActivity(), R.color.text_light);

        daylyBtn.setTextColor(valueDisplayMode == ValueDisplayMode.Dayly ? selectedColor : unselectedColor);
        weeklyBtn.setTextColor(valueDisplayMode == ValueDisplayMode.Weekly ? selectedColor : unselectedColor);
        monthlyBtn.setTextColor(valueDisplayMode == ValueDisplayMode.Monthly ? selectedColor : unselectedColor);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);


        if (savedInstanceState != null) {
            this.nodeId = savedInstanceState.getString(ARG_NODE_ID);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // If getArguments() returns null, the exception is caught and the id restored from
            // saved state is kept. If the key is absent, the id becomes null.
            this.nodeId = getArguments().getString(ARG_NODE_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a node id there is nothing to show, so the screen is left.
        if (this.nodeId != null) {
            initializeData();
        } else {
            getActivity().onBackPressed();
        }
        // Registered on every resume and paired with unregisterObserver in onPause, so messages
        // arrive only while the fragment is in the foreground.
        MessagingService.getInstance().registerObserver("Sensor_Value_Changed", this);
        // Runs after initializeData, so the button colours match the current span.
        updateDisplayMode();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops onMessage from drawing while the fragment is not in the foreground.
        MessagingService.getInstance().unregisterObserver("Sensor_Value_Changed", this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A recreated view has views of its own to look up, and gets its tabs and chart set up
        // again, starting on the first tab.
        tabLayout = null;
        weatherCurrent = null;
        weatherCurrentDate = null;
        weatherMin = null;
        weatherMinDate = null;
        weatherMax = null;
        weatherMaxDate = null;
        weatherMaxIcon = null;
        weatherMinIcon = null;
        weatherCurrentIcon = null;
        weatherDiagramCircleContainer = null;
        currentValueCircleContainer = null;
        currentValueCircleText = null;
        circleValue = null;
        currentValueCircleInterpretation = null;
        currentMode = DisplayMode.Temperature;
        // The next posted check or message therefore runs initializeData again against the new
        // view.
        initialized = false;
    }

    /**
     * Runs only once per view, because the initialized flag is set before the first draw and
     * cleared when the view is destroyed. A missing node id finishes the activity instead.
     */
    private void initializeData() {
        if (!initialized) {
            if (nodeId == null) {
                getActivity().finish();
            } else {
                try {
                    // While the permit is held, onMessage and the posted check in onCreateView
                    // cannot start their updates, so the first draw and the chart setup are not
                    // interleaved with them.
                    _updateLock.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                initialized = true;
                DataEntry latest = SensorValueManager.getInstance().getLatestEntry(nodeId);
                // Draws the values and chart for the current tab and span. When the latest entry
                // is missing or not recent, it only shows the no-data view.
                updateData(latest);
                lineChart = (LineChart) getView().findViewById(R.id.fragment_weather_node_detail_chart);
                // Tabs are added only when the layout has none, so the same TabLayout never gets
                // duplicates. Positions 0, 1 and 2 are Temperature, Humidity and Pressure, which
                // matches the switch below.
                if (getTabLayout().getTabCount() == 0) {
                    getTabLayout().addTab(getTabLayout().newTab().setText(
                            getString(R.string.temperature)));
                    getTabLayout().addTab(getTabLayout().newTab().setText(
                            getString(R.string.humidity)));
                    getTabLayout().addTab(getTabLayout().newTab().setText(
                            getString(R.string.pressure)));
                    // The switch maps tab position to mode explicitly because DisplayMode declares
                    // its values in a different order. Each selection also resets the span to
                    // daily, redraws, and then recolours the buttons.
                    getTabLayout().setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            switch (tab.getPosition()) {
                                case 0:
                                    currentMode = DisplayMode.Temperature;
                                    break;
                                case 1:
                                    currentMode = DisplayMode.Humidity;
                                    break;
                                case 2:
                                    currentMode = DisplayMode.Pressure;
                            }
                            DataEntry latest = SensorValueManager.getInstance().getLatestEntry(nodeId);
                            valueDisplayMode = ValueDisplayMode.Dayly;
                            updateData(latest);
                            updateDisplayMode();
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {
                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {
                        }
                    });
                }

                // Both y axes and the legend are hidden. The x labels sit at the bottom without
                // grid lines.
                lineChart.getAxisRight().setEnabled(false);
                lineChart.getAxisLeft().setEnabled(false);
                lineChart.getLegend().setEnabled(false);
                lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
                lineChart.getXAxis().setDrawGridLines(false);
                // Zero offsets on three sides let the chart use the full width, and the bottom
                // offset, from DisplayHelper.getPx(30, ...), leaves room for the x-axis labels.
                lineChart.setViewPortOffsets(0,0,0,DisplayHelper.getPx(30, getContext()));

                lineChart.setDescription("");
                lineChart.setPinchZoom(false);
                _updateLock.release();
            }
        }
    }

    /**
     * Redraws everything for the current mode and span, starting from the given latest entry. It
     * finds the minimum and maximum over the node's cached data, builds a series for the previous
     * period and one for the current period, fills gaps in them, hands both to ChartHelper, and
     * then fills in the current, minimum and maximum texts and icons.
     */
    private void updateData(DataEntry currentValue) {

        if (nodeId == null) {
            getActivity().onBackPressed();
            return;
        }

        // NodeHelper.isRecent decides whether the entry is fresh enough. If it is not, only the
        // no-data view changes, and the rest of the screen keeps its earlier content.
        boolean hasData = currentValue != null && NodeHelper.isRecent(currentValue);
        if (hasData) {
            getView().findViewById(R.id.no_data).setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.no_data).setVisibility(View.VISIBLE);
            return;
        }

        // The minimum and maximum are taken over all cached entries of the node, not only over the
        // span the chart shows.
        SensorData data = SensorValueManager.getInstance().getSensorData(nodeId);
        DataEntry min = null;
        DataEntry max = null;
        // These start values never become the result, because the null checks on min and max make
        // the first real value replace both. Example: values 3.0 then -2.0 give min = max = 3.0
        // after the first, then min = -2.0.
        double minVal = Double.MAX_VALUE;
        double maxVal = Double.MIN_VALUE;

        ISensorDataRetriever retriever = getCurrentRetriever();

        NodeHelper.IMeasurementValueFormatter formatter = getCurrentFormatter();

        for (DataEntry e : data.getSensorData()) {
            // Entries without data are skipped, as are entries whose value for the current
            // quantity is null.
            if (!e.hasData()) {
                continue;
            }
            Double value = retriever.getValue(e);

            if (value != null) {
                if (min == null || value < minVal) {
                    minVal = value;
                    min = e;
                }
                if (max == null || value > maxVal) {
                    maxVal = value;
                    max = e;
                }
            }
        }
        Double value = null;
        // Reference point for the previous series: now minus one day for Dayly, seven days for
        // Weekly or one month for Monthly. Example: at 14:20 in daily mode, the previous series is
        // centred on 14:20 yesterday.
        Calendar c = Calendar.getInstance();

        switch (valueDisplayMode) {
            case Dayly:
                c.add(Calendar.DAY_OF_YEAR, -1);
                break;
            case Weekly:
                c.add(Calendar.DAY_OF_YEAR, -7);
                break;
            case Monthly:
                c.add(Calendar.MONTH, -1);
                break;
        }

        SensorData sensorData = SensorValueManager.getInstance().getSensorData(nodeId);

        lineChart = (LineChart) getView().findViewById(R.id.fragment_weather_node_detail_chart);
        // Zooming and dragging are switched off on every redraw, so the chart stays fixed.
        lineChart.setScaleEnabled(false);
        lineChart.setDragEnabled(false);

        // The current series uses the accent colour and the previous series the light text colour.
        // The grey colour is passed on to ChartHelper.setLineChartData.
        int accentColor = ContextCompat.getColor(getActivity(), R.color.highlight_alternative);
        int greyColor = ContextCompat.getColor(getActivity(), R.color.highlight);
        int colorLight = ContextCompat.getColor(getActivity(), R.color.text_light);

        ChartHelper.LineChartSeries previousSeries = getIntervalData(c.getTimeInMillis(), sensorData, colorLight, "Last 24 Hours", currentValue);

        if (previousSeries == null) {
            return;
        }

        // Fill leading gaps with the first known value
        int i = 0;
        // Example: bins null, null, 5, 6 become 5, 5, 5, 6. If every bin is null, the series stays
        // unchanged.
        while (i < previousSeries.intervalData.size()) {
            if (previousSeries.intervalData.get(i).value != null) {
                for (int x = 0; x < i; x++) {
                    previousSeries.intervalData.get(x).value = previousSeries.intervalData.get(i).value;
                }
                break;
            }
            i++;
        }

        // Fill trailing gaps with the last known value
        i = previousSeries.intervalData.size() - 1;
        // Example: bins 4, 7, null, null become 4, 7, 7, 7.
        while (i > 0) {
            if (previousSeries.intervalData.get(i).value != null) {
                for (int x = previousSeries.intervalData.size() - 1; x > i; x--) {
                    previousSeries.intervalData.get(x).value = previousSeries.intervalData.get(i).value;
                }
                break;
            }
            i--;
        }

        // The current series is centred on now. Only its leading gaps are filled, so the bins
        // after the present hour or day, which have no data yet, stay null instead of repeating
        // the last reading.
        ChartHelper.LineChartSeries series = getIntervalData(System.currentTimeMillis(), sensorData, accentColor, "Last 12 Hours", currentValue);


        if (series == null) {
            return;
        }

        i = 0;
        while (i < series.intervalData.size()) {
            if (series.intervalData.get(i).value != null) {
                for (int x = 0; x < i; x++) {
                    series.intervalData.get(x).value = series.intervalData.get(i).value;
                }
                break;
            }
            i++;
        }

        // Both series go to the chart together, previous first, and are formatted with the unit
        // formatter of the current mode.
        ChartHelper.setLineChartData(lineChart, Arrays.asList(previousSeries, series), formatter, greyColor, getContext());

        // The chart and its bottom line are hidden when both series report no data, and shown
        // again otherwise.
        if (previousSeries.getDataCount() == 0 && series.getDataCount() == 0) {
            lineChart.setVisibility(View.GONE);
            getView().findViewById(R.id.fragment_weather_node_detail_bottom_line).setVisibility(View.GONE);
        } else {
            lineChart.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.fragment_weather_node_detail_bottom_line).setVisibility(View.VISIBLE);
        }

        // Shown again first, because the branches below hide them when a value is missing, and a
        // later redraw with data must bring them back.
        getWeatherMaxIcon().setVisibility(View.VISIBLE);
        getWeatherMinIcon().setVisibility(View.VISIBLE);
        getWeatherCurrentIcon().setVisibility(View.VISIBLE);
        getWeatherDiagramCircleContainer().setVisibility(View.VISIBLE);
        getView().findViewById(R.id.fragment_weather_node_detail_current_line).setVisibility(View.VISIBLE);

        value = null;
        // Null when the entry carries no value for the current quantity, for example no pressure
        // reading.
        if (currentValue != null)
            value = retriever.getValue(currentValue);

        if (value != null) {
            getWeatherCurrent().setText(formatter.getFormattedValue(value, 1, getActivity()));
            getWeatherCurrentDate().setText(TimeHelper.getTimeStringWithMinutes(currentValue.getTimestamp()));
            // The circle repeats the formatted current value.
            getCurrentValueCircleText().setText(formatter.getFormattedValue(value, 1, getActivity()));
            getWeatherCurrentIcon().setImageResource(NodeHelper.getStatusIconResource(value, nodeId, getCurrentUnitOfMeasurement()));
            // The rule for this node and unit may be null. It is passed as-is to NodeHelper, which
            // turns the value into the interpretation text under the circle.
            Rule r = SensorRuleManager.getInstance().getRule(nodeId, getCurrentUnitOfMeasurement());
            ((TextView) getView().findViewById(R.id.fragment_weather_current_circle_interpretation)).setText(NodeHelper.getRuleInterpretation(value, r, getContext()));
        } else {
            // Without a current value, the icon, the circle and the current line are hidden, and
            // the text says "no data".
            getWeatherCurrent().setText(getString(R.string.no_data));
            getWeatherCurrentDate().setText("");
            getWeatherCurrentIcon().setVisibility(View.GONE);
            getWeatherDiagramCircleContainer().setVisibility(View.GONE);
            getView().findViewById(R.id.fragment_weather_node_detail_current_line).setVisibility(View.GONE);

        }
        value = null;
        // The value is read again from the chosen entry through the retriever rather than taken
        // from minVal.
        if (min != null)
            value = retriever.getValue(min);
        if (value != null) {
            getWeatherMin().setText(formatter.getFormattedValue(value, 1, getContext()));
            getWeatherMinDate().setText(TimeHelper.getTimeStringWithMinutes(min.getTimestamp()));
            getWeatherMinIcon().setImageResource(NodeHelper.getStatusIconResource(value, nodeId, getCurrentUnitOfMeasurement()));
        } else {
            getWeatherMin().setText(getString(R.string.no_data));
            getWeatherMinDate().setText("");
            // Only the icon is hidden. The next updateData call that gets this far makes it
            // visible again.
            getWeatherMinIcon().setVisibility(View.GONE);
        }
        value = null;
        if (max != null)
            value = retriever.getValue(max);
        if (value != null) {
            getWeatherMax().setText(formatter.getFormattedValue(value, 1, getContext()));
            getWeatherMaxDate().setText(TimeHelper.getTimeStringWithMinutes(max.getTimestamp()));
            getWeatherMaxIcon().setImageResource(NodeHelper.getStatusIconResource(value, nodeId, getCurrentUnitOfMeasurement()));
        } else {
            getWeatherMax().setText(getString(R.string.no_data));
            getWeatherMaxDate().setText("");
            getWeatherMaxIcon().setVisibility(View.GONE);
        }
    }

    /**
     * Creates a new retriever on every call, including once per bin in getIntervalData. It falls
     * back to temperature for any unmatched mode.
     */
    private ISensorDataRetriever getCurrentRetriever() {
        ISensorDataRetriever result = null;
        switch (currentMode) {
            case Temperature:
                result = new ISensorDataRetriever.TemperatureSensorDataRetriever();
                break;
            case Humidity:
                result = new ISensorDataRetriever.HumidtySensorDataRetriever();
                break;
            case Pressure:
                result = new ISensorDataRetriever.PressureSensorDataRetriever();
                break;
            default:
                result = new ISensorDataRetriever.TemperatureSensorDataRetriever();
        }
        return result;
    }

    /**
     * Each of the three modes maps to its unit. The unit keys the rule lookup and the status
     * icons.
     */
    private UnitOfMeasurement getCurrentUnitOfMeasurement() {
        UnitOfMeasurement result = null;
        switch (currentMode) {
            case Temperature:
                result = UnitOfMeasurement.TEMPERATURE_CELCIUS;
                break;
            case Humidity:
                result = UnitOfMeasurement.HUMIDITY_PERCENT;
                break;
            case Pressure:
                result = UnitOfMeasurement.PRESSURE_HECTOPASCAL;
                break;
        }
        return result;
    }

    /**
     * The formatter matches the unit of the current mode and is used for the value texts and the
     * chart.
     */
    private NodeHelper.IMeasurementValueFormatter getCurrentFormatter() {
        NodeHelper.IMeasurementValueFormatter result = null;
        switch (currentMode) {
            case Temperature:
                result = new NodeHelper.IMeasurementValueFormatter.TemperatureValueFormatter();
                break;
            case Humidity:
                result = new NodeHelper.IMeasurementValueFormatter.HumidityValueFormatter();
                break;
            case Pressure:
                result = new NodeHelper.IMeasurementValueFormatter.PressureValueFormatter();
                break;
        }
        return result;
    }

    /**
     * Builds one chart series of bins around referenceTimestamp: 23 hourly bins from -11 to +11
     * hours for Dayly, 7 daily bins from -3 to +3 days for Weekly, and 31 daily bins from -15 to
     * +15 days for Monthly. An empty bin gets null. The bin whose newest entry has the latest
     * entry's timestamp gets that entry's exact value, and any other bin gets the average. The
     * rule's upper and lower limits go into the series, and the method returns null only when
     * latest is null.
     */
    private ChartHelper.LineChartSeries getIntervalData(long referenceTimestamp, SensorData cache,
                                                        int color, String label, DataEntry latest) {
        if (latest == null) {
            return null;
        }
        ChartHelper.LineChartSeries result = null;
        Rule r = SensorRuleManager.getInstance().getRule(nodeId, getCurrentUnitOfMeasurement());
        Double max = null;
        if (r != null) {
            max = r.getUpperLimit();
        }

        Double min = null;
        if (r != null) {
            min = r.getLowerLimit();
        }

        result = new ChartHelper.LineChartSeries(color, new ArrayList<ChartHelper.LineChartInterval>(),
                label, max, min);

        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(referenceTimestamp);

        int iStart = 0;
        int iEnd = 0;
        switch (valueDisplayMode) {
            case Dayly:
                iStart = -11;
                iEnd = 11;
                break;
            case Weekly:
                iStart = -3;
                iEnd = 3;
                break;
            case Monthly:
                iStart = -15;
                iEnd = 15;
                break;
        }
        // Example, daily mode with reference 14:37: i = -11 gives a bin from 03:00:00.000 to
        // 03:59:59.999, and i = 0 gives 14:00 to 14:59:59.999.
        for (int i = iStart; i <= iEnd; i++) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(referenceTimestamp);
            switch (valueDisplayMode) {
                case Dayly:
                    c.add(Calendar.HOUR_OF_DAY, i);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MILLISECOND, 0);
                    break;
                case Weekly:
                    c.add(Calendar.DAY_OF_YEAR, i);
                    c.set(Calendar.HOUR_OF_DAY, 0);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);
                    // Daily bins for the weekly and monthly spans start at millisecond 1 of the
                    // day and end at 23:59:59.999.
                    c.set(Calendar.MILLISECOND, 1);
                    break;
                case Monthly:
                    c.add(Calendar.DAY_OF_YEAR, i);
                    c.set(Calendar.HOUR_OF_DAY, 0);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MILLISECOND, 1);
                    break;
            }
            long start = c.getTimeInMillis();
            switch (valueDisplayMode) {
                case Dayly:
                    c.set(Calendar.MINUTE, 59);
                    c.set(Calendar.SECOND, 59);
                    c.set(Calendar.MILLISECOND, 999);
                    break;
                case Weekly:
                    c.set(Calendar.HOUR_OF_DAY, 23);
                    c.set(Calendar.MINUTE, 59);
                    c.set(Calendar.SECOND, 59);
                    c.set(Calendar.MILLISECOND, 999);
                    break;
                case Monthly:
                    c.set(Calendar.HOUR_OF_DAY, 23);
                    c.set(Calendar.MINUTE, 59);
                    c.set(Calendar.SECOND, 59);
                    c.set(Calendar.MILLISECOND, 999);
                    break;
            }
            long end = c.getTimeInMillis();
            // Entries of the cached data that fall in this bin's range.
            SensorData sData = cache.getValuesBetween(start, end);
            String intervalLabel = "";
            // The label shows the time of day for hourly bins, the weekday for the weekly span and
            // the day of the month for the monthly span, all derived from the bin start.
            switch (valueDisplayMode) {
                case Dayly:
                    intervalLabel = TimeHelper.getMinutesTimeString(start);
                    break;
                case Weekly:
                    intervalLabel = TimeHelper.getDayOfWeekTimeString(start);
                    break;
                case Monthly:
                    intervalLabel = TimeHelper.getDayOfTheMonth(start);
                    break;
            }
            Double value = null;
            if (sData.getSensorData().size() > 0) {
                // The interval holding the latest entry shows its exact value instead of the average
                DataEntry latestInData = sData.getLatestDataEntry();
                if (latestInData.getTimestamp() == latest.getTimestamp()) {
                    value = getCurrentRetriever().getValue(latest);
                } else {
                    value = sData.getAverage(getCurrentRetriever());
                }
            }
            // Bins are added in time order, so index 0 is the earliest and the gap filling in
            // updateData relies on that order.
            result.intervalData.add(new ChartHelper.LineChartInterval(intervalLabel, value));
        }
        return result;
    }

    @Override
    public void onMessage(String message, Object messageObject) {
        if (message.equals("Sensor_Value_Changed")) {
            try {
                // The same permit as in initializeData, so this check never runs while setup is
                // drawing.
                _updateLock.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
            DataEntry entry = (DataEntry) messageObject;
            // Changes for other nodes are ignored.
            if (entry.getNode().getId().equals(nodeId)) {
                if (initialized) {
                    updateCurrentValue(entry);
                } else {
                    // On the UI thread, after the permit that initializeData acquires is released.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initializeData();
                        }
                    });
                }
            }
            // Released on every path after a successful acquire.
            _updateLock.release();
        }
    }

    /**
     * Span of the chart. It sets the bin count and width in getIntervalData and how far updateData
     * shifts the previous series.
     */
    public enum ValueDisplayMode {
        Dayly, Weekly, Monthly
    }

    /**
     * Quantity shown. Its declaration order differs from the tab order, which is why onTabSelected
     * maps positions explicitly.
     */
    public enum DisplayMode {
        Temperature, Pressure, Humidity
    }

    /**
     * updateData touches views, so it is queued on the UI thread instead of running on the
     * caller's thread.
     */
    private void updateCurrentValue(final DataEntry entry) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateData(entry);
            }
        });
    }

    /**
     * Looks the view up once per fragment view and caches it. It returns null if the layout lacks
     * the id. The cache is cleared in onDestroyView.
     */
    private TabLayout getTabLayout() {
        if (tabLayout != null) {
            return tabLayout;
        } else {
            tabLayout = (TabLayout) getView().findViewById(R.id.fragment_weather_tabs);
            return tabLayout;
        }
    }

    private TextView getWeatherCurrent() {
        if (weatherCurrent != null) {
            return weatherCurrent;
        } else {
            weatherCurrent = (TextView) getView().findViewById(R.id.fragment_weather_current);
            return weatherCurrent;
        }
    }

    private TextView getWeatherCurrentDate() {
        if (weatherCurrentDate != null) {
            return weatherCurrentDate;
        } else {
            weatherCurrentDate = (TextView) getView().findViewById(R.id.fragment_weather_current_date);
            return weatherCurrentDate;
        }
    }

    private TextView getWeatherMin() {
        if (weatherMin != null) {
            return weatherMin;
        } else {
            weatherMin = (TextView) getView().findViewById(R.id.fragment_weather_min);
            return weatherMin;
        }
    }

    private TextView getWeatherMinDate() {
        if (weatherMinDate != null) {
            return weatherMinDate;
        } else {
            weatherMinDate = (TextView) getView().findViewById(R.id.fragment_weather_minimum_date);
            return weatherMinDate;
        }
    }

    private TextView getWeatherMax() {
        if (weatherMax != null) {
            return weatherMax;
        } else {
            weatherMax = (TextView) getView().findViewById(R.id.fragment_weather_max);
            return weatherMax;
        }
    }

    private TextView getWeatherMaxDate() {
        if (weatherMaxDate != null) {
            return weatherMaxDate;
        } else {
            weatherMaxDate = (TextView) getView().findViewById(R.id.fragment_weather_maximum_date);
            return weatherMaxDate;
        }
    }

    /**
     * Resolves the same id as getWeatherDiagramCircleContainer, but caches it in a field of its
     * own.
     */
    private View getCurrentValueCircleContainer() {
        if (currentValueCircleContainer == null) {
            currentValueCircleContainer = getView().findViewById(R.id.fragment_weather_current_circle_container);
        }
        return currentValueCircleContainer;
    }

    /**
     * Resolves the same id as getCurrentValueCircleText, but caches it in currentValueCircleText.
     */
    private TextView getCurrentValueText() {
        if (currentValueCircleText == null) {
            currentValueCircleText = (TextView) getView().findViewById(R.id.fragment_weather_current_circle_value);
        }
        return currentValueCircleText;
    }

    /**
     * Resolves the view under the circle that shows the rule interpretation.
     */
    private TextView getCurrentValueCircleInterpretation() {
        if (currentValueCircleInterpretation == null) {
            currentValueCircleInterpretation = (TextView) getView().findViewById(R.id.fragment_weather_current_circle_interpretation);
        }
        return currentValueCircleInterpretation;
    }

    /**
     * Caches the circle's value view in circleValue. updateData writes the formatted current value
     * through this getter.
     */
    private TextView getCurrentValueCircleText() {
        if (circleValue == null) {
            circleValue = (TextView) getView().findViewById(R.id.fragment_weather_current_circle_value);
        }
        return circleValue;
    }

    /**
     * Status icon of the maximum. updateData hides it when there is no maximum and shows it again
     * on the next redraw.
     */
    private ImageView getWeatherMaxIcon() {
        if (weatherMaxIcon == null) {
            weatherMaxIcon = (ImageView) getView().findViewById(R.id.fragment_weather_max_icon);
        }
        return weatherMaxIcon;
    }
    /**
     * Status icon of the minimum, hidden and shown the same way as the maximum's icon.
     */
    private ImageView getWeatherMinIcon() {
        if (weatherMinIcon == null) {
            weatherMinIcon = (ImageView) getView().findViewById(R.id.fragment_weather_min_icon);
        }
        return weatherMinIcon;
    }
    /**
     * Status icon of the current value, hidden together with the circle when the current entry has
     * no value.
     */
    private ImageView getWeatherCurrentIcon() {
        if (weatherCurrentIcon == null) {
            weatherCurrentIcon = (ImageView) getView().findViewById(R.id.fragment_weather_current_icon);
        }
        return weatherCurrentIcon;
    }
    /**
     * Circle container around the current value, shown at the start of each redraw and hidden when
     * the current value is missing.
     */
    private View getWeatherDiagramCircleContainer() {
        if (weatherDiagramCircleContainer == null) {
            weatherDiagramCircleContainer = getView().findViewById(R.id.fragment_weather_current_circle_container);
        }
        return weatherDiagramCircleContainer;
    }
}
