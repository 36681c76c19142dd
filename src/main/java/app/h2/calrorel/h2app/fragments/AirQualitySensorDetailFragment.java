/*
 * Shows the air quality of one sensor node, whose id comes from the fragment arguments. The
 * display has a current value text, an interpretation icon and text, a pie ring of the value
 * against the maximum, and a line chart. On each resume the fragment subscribes to
 * "Sensor_Value_Changed", reads the node's data from SensorValueManager and builds everything in
 * initializeData; on pause it unsubscribes. Matching messages then refresh all displays through
 * updateCurrentValue, or retry initializeData while no data has been shown yet. The view fields
 * are only filled by initializeData, so the update methods need it to have run with data first.
 */
package app.h2.calrorel.h2app.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.h2.calrorel.h2app.R;
import app.h2.calrorel.h2app.controls.AirQualityChartOverlay;
import app.h2.calrorel.h2app.controls.ColoredXAxisRenderer;
import app.h2.calrorel.h2app.messaging.IMessageObserver;
import app.h2.calrorel.h2app.messaging.MessagingService;
import app.h2.calrorel.h2app.repositories.SensorValueManager;
import app.h2.calrorel.h2app.repositories.data.SensorData;
import app.h2.calrorel.h2app.utility.ChartHelper;
import app.h2.calrorel.h2app.utility.NodeHelper;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import de.calrorel.h2.api.bos.DataEntry;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fragment for displaying the detailed data of air quality sensors
 */
public class AirQualitySensorDetailFragment extends Fragment implements IMessageObserver {

    /**
     * Bundle key used both for the creation arguments and for the saved instance state.
     */
    public static final String ARG_NODE_ID = "Arg_Node_Id";
    /**
     * Set from the arguments in onResume or from saved state, and compared with each incoming
     * entry's node id in onMessage.
     */
    private String nodeId;

    private RelativeLayout rView;
    private LineChart lineChart;
    private PieChart pieChart;
    private TextView currentValueTxt;
    private PieDataSet pieDataSet;

    /**
     * Becomes true only after initializeData found a latest entry and built the charts, and is
     * never reset; onMessage uses it to choose between updating in place and retrying
     * initialization.
     */
    private boolean initialized;

    /**
     * Exactly one of this container and noDataTxt is visible, depending on whether a latest entry
     * exists.
     */
    private View container;

    private View noDataTxt;

    public AirQualitySensorDetailFragment() {
    }

    /**
     * Creates a new instance with a given nodeId-parameter
     *
     * @param nodeId the id of the node to display
     * @return the new fragment
     */
    public static AirQualitySensorDetailFragment newInstance(String nodeId) {
        // The id travels in the arguments bundle, so onResume can read it again every time the
        // fragment resumes.
        AirQualitySensorDetailFragment result = new AirQualitySensorDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NODE_ID, nodeId);
        result.setArguments(args);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates; the view lookups happen in initializeData, which runs from onResume once
        // getView() is available.
        View rootView = inflater.inflate(R.layout.fragment_air_quality_detail, container, false);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current id so onViewStateRestored can put it back after the fragment is
        // recreated.
        outState.putString(ARG_NODE_ID, nodeId);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            // This runs before onResume, which then reads the arguments again, so the restored
            // value is kept only when reading the arguments throws.
            nodeId = savedInstanceState.getString(ARG_NODE_ID);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // If getArguments() is null, the resulting exception is caught and printed, and nodeId
        // keeps its earlier value; if the key is absent, getString gives null.
        try {
            nodeId = getArguments().getString(ARG_NODE_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registered on every resume and removed in onPause, so messages only arrive while the
        // fragment is resumed.
        MessagingService.getInstance().registerObserver("Sensor_Value_Changed", this);
        getView().findViewById(R.id.fragment_air_quality_detail_more_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Without an id nothing can be looked up, so the fragment leaves through a back press on
        // its activity.
        if (nodeId != null) {
            initializeData();
        } else {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MessagingService.getInstance().unregisterObserver("Sensor_Value_Changed", this);
    }

    private void initializeData() {
        // The returned SensorData is used right away, so the manager must return an object for
        // this id; only a missing latest entry is handled below.
        SensorData sensorData = SensorValueManager.getInstance().getSensorData(nodeId);
        DataEntry latest = sensorData.getLatestDataEntry();

        // Views are looked up on every call because initializeData runs on each resume and may run
        // again from onMessage.
        lineChart = (LineChart) getView().findViewById(R.id.fragment_air_quality_detail_chart);
        pieChart = (PieChart) getView().findViewById(R.id.fragment_air_quality_detail_piechart);
        rView = (RelativeLayout) getView().findViewById(R.id.fragment_air_quality_detail_chart_container);
        currentValueTxt = (TextView) (getView().findViewById(R.id.fragment_air_quality_detail_current_value_txt));
        container = getView().findViewById(R.id.fragment_air_quality_overview_container);
        noDataTxt = getView().findViewById(R.id.fragment_air_quality_no_data);

        if (latest != null) {
            currentValueTxt.setText(NodeHelper.getAirQualityValueString(latest));


            updateIconImage(latest);

            noDataTxt.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);

            int chartColor = ContextCompat.getColor(getActivity(), R.color.air_dark);
            int labelColor = ContextCompat.getColor(getContext(), R.color.light_text);
            int fillColor = ContextCompat.getColor(getActivity(), R.color.air_light);
            int fillAlpha = ContextCompat.getColor(getActivity(), R.color.air_light_alpha);


            // The same label bar height is used as the chart label size and passed to the overlay.
            float labelSize = getResources().getDimension(R.dimen.label_bar_height);

            // The NodeHelper bounds fix the line chart's value range; the maximum also defines the
            // pie ring's full circle.
            float maxValue = new Double(NodeHelper.getAirQualityMax().doubleValue()).floatValue();
            float minValue = new Double(NodeHelper.getAirQualityMin().doubleValue()).floatValue();
            // The renderer is built from this chart's viewport, x axis and left-axis transformer,
            // so it can only be made after the chart view is found.
            ColoredXAxisRenderer xAxisRenderer = new ColoredXAxisRenderer(lineChart.getViewPortHandler(), lineChart.getXAxis(), lineChart.getTransformer(YAxis.AxisDependency.LEFT), chartColor, labelColor, null);
            ChartHelper.initializeLineChart(lineChart, chartColor, labelColor, maxValue, minValue, labelSize, xAxisRenderer);
            // one data set, which updateLineChartData adds the readings to
            LineData lineData = new LineData();
            lineData.addDataSet(new LineDataSet(new ArrayList<Entry>(), ""));
            // Fresh data on every initialization drops points from an earlier resume, so
            // updateLineChartData starts from an empty set.
            lineChart.setData(lineData);
            // The overlay is added once per view; a resume sets the rest up again in the same view.
            if (!(rView.getChildAt(rView.getChildCount() - 1) instanceof AirQualityChartOverlay)) {
                AirQualityChartOverlay aqco = new AirQualityChartOverlay(getActivity(), 75, (int) getResources().getDimension(R.dimen.label_bar_height));
                rView.addView(aqco);
            }

            // With description, legend, rotation and touch turned off the pie acts only as a
            // gauge, and a hole radius of 88 percent leaves a thin ring.
            pieChart.setDescription("");
            pieChart.getLegend().setEnabled(false);
            pieChart.setHoleRadius(88);
            pieChart.setRotationEnabled(false);
            pieChart.setTouchEnabled(false);
            setPieChartData(sensorData.getLatestDataEntry());


            // From now on, matching messages update the existing views instead of rebuilding them.
            initialized = true;

        } else {
            // With no entry yet only the no-data text shows; a later message for this node calls
            // initializeData again.
            noDataTxt.setVisibility(View.VISIBLE);
            container.setVisibility(View.GONE);
        }


    }

    /**
     * Sets the value of the pie chart
     *
     * @param entry the dataEntry to display
     */
    private void setPieChartData(DataEntry entry) {
        // A null entry hides the pie chart instead of drawing an empty ring.
        if (entry == null) {
            pieChart.setVisibility(View.GONE);
        } else {
            pieChart.setVisibility(View.VISIBLE);
            float usedValue = new Double(NodeHelper.getAirQualityValue(entry).doubleValue()).floatValue();
            // The ring splits into the value and the rest up to the maximum; with a maximum of 100
            // and a value of 30, the slices are 30 and 70.
            float unusedValue = new Double(NodeHelper.getAirQualityMax().doubleValue()).floatValue() - usedValue;

            // The data set is built once per chart, so a new view gets its own, and later calls
            // change its two entries in place. This relies on exactly one entry at x index 0 and
            // one at x index 1.
            if (pieChart.getData() == null) {
                pieDataSet = new PieDataSet(Arrays.asList(new Entry(usedValue, 0), new Entry(unusedValue, 1)), "");
                PieData pieData = new PieData(Arrays.asList("", ""), pieDataSet);
                // A text size of 0 hides the slice value labels; the first slice takes the air
                // color and the remainder the separator color.
                pieDataSet.setValueTextSize(0f);
                pieDataSet.setColors(new int[]{ContextCompat.getColor(getActivity(), R.color.air_dark), ContextCompat.getColor(getContext(), R.color.separator)});
                pieChart.setData(pieData);
            } else {
                pieDataSet.getEntriesForXIndex(0).get(0).setVal(usedValue);
                pieDataSet.getEntriesForXIndex(1).get(0).setVal(unusedValue);
            }
            // Lets the chart recompute from the new or edited entries before invalidate redraws
            // it.
            pieChart.notifyDataSetChanged();
            pieChart.invalidate();
        }
    }

    /**
     * Sets the image and the text of the interpretation for a given value
     *
     * @param entry the dataEntry to interpret
     */
    private void updateIconImage(DataEntry entry) {
        // One interpretation picks both the icon and the text, so the two always agree.
        NodeHelper.AirQualityInterpretation interpretation = NodeHelper.getAirQualityInterpretation(entry);
        int newResource = NodeHelper.getAirQualityIconResource(interpretation);
        ImageView image = (ImageView) getView().findViewById(R.id.fragment_air_quality_detail_icon_image);
        image.setImageResource(newResource);

        TextView iText = (TextView) getView().findViewById(R.id.fragment_air_quality_detail_interpretation_text);
        iText.setText(NodeHelper.getAirQualityInterpretationText(interpretation));
    }

    /**
     * Adds a new entry to the LineChart
     *
     * @param entry the dataEntry to add
     */
    private void updateLineChartData(DataEntry entry) {
        // Expects the line data set up by initializeData; the set at index 0 is the one created
        // there.
        LineData data = lineChart.getLineData();
        LineDataSet set = (LineDataSet) data.getDataSetByIndex(0); //dataset 0 is the data set where we need to update the data

        if (set != null) {
            // Each reading is kept as two points with the same value, labelled "Jetzt" and an
            // empty string. Before a new pair is added, the previous pair is removed from both the
            // entries and the x labels.
            if (set.getYVals().size() > 1) {

                set.removeLast();
                data.removeXValue(data.getXValCount() - 1);

                set.removeLast();
                data.removeXValue(data.getXValCount() - 1);
            }

            data.addXValue("Jetzt");
            // The x index is the set size before the add, so the pair lands at 0 and 1. Starting
            // empty, a value of 40 gives (40, 0) and (40, 1); a following 55 removes both and adds
            // (55, 0) and (55, 1), so the set holds two points after every call.
            set.getYVals().add(new Entry(new Double(NodeHelper.getAirQualityValue(entry).doubleValue()).floatValue(), set.getYVals().size()));

            data.addXValue("");
            set.getYVals().add(new Entry(new Double(NodeHelper.getAirQualityValue(entry).doubleValue()).floatValue(), set.getYVals().size()));

            // Recomputes the chart from the changed data, then redraws it.
            lineChart.notifyDataSetChanged();
            lineChart.invalidate();

        }
    }

    @Override
    public void onMessage(String message, Object messageObject) {
        // Only this topic is handled; the object is cast to DataEntry without a check, and entries
        // for other nodes are ignored.
        if (message.equals("Sensor_Value_Changed")) {
            DataEntry entry = (DataEntry) messageObject;
            if (entry.getNode().getId().equals(nodeId)) {
                // While uninitialized, a matching message retries initializeData on the UI thread;
                // that call rereads the manager rather than using this entry.
                if (initialized) {
                    updateCurrentValue(entry);
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initializeData();
                        }
                    });
                }
            }
        }
    }

    private void updateCurrentValue(final DataEntry entry) {
        // onMessage may be called off the UI thread, so the view updates are posted to it; all
        // four read the same entry.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentValueTxt.setText(NodeHelper.getAirQualityValueString(entry));
                setPieChartData(entry);
                updateLineChartData(entry);
                updateIconImage(entry);
            }
        });
    }
}
