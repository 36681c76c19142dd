/*
 * Renders the air quality summary for one sensor node in the overview layout, using the same view
 * ids as the detail screen: current value, interpretation icon and text, a pie gauge against the
 * maximum, and a line chart. The node id travels in the arguments and saved state. onResume reads
 * it, subscribes to "Sensor_Value_Changed" and calls initializeData, and onPause unsubscribes.
 * initializeData fills the view fields and sets initialized only when an entry exists. Matching
 * messages then refresh everything through updateCurrentValue on the UI thread, or retry
 * initializeData while still uninitialized.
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

public class AirQualitySensorOverviewFragment extends Fragment implements IMessageObserver {

    /**
     * Key shared by the creation arguments and the saved instance state.
     */
    public static final String ARG_NODE_ID = "Arg_Node_Id";
    private String nodeId;

    private RelativeLayout rView;
    private LineChart lineChart;
    private PieChart pieChart;
    private TextView currentValueTxt;
    private PieDataSet pieDataSet;

    /**
     * True once initializeData has drawn an entry; never cleared, and checked in onMessage to pick
     * update or retry.
     */
    private boolean initialized;

    /**
     * Shown when a latest entry exists; noDataTxt is shown otherwise, never both.
     */
    private View container;
    private View noDataTxt;

    public AirQualitySensorOverviewFragment() {
    }


    public static AirQualitySensorOverviewFragment newInstance(String nodeId) {
        AirQualitySensorOverviewFragment result = new AirQualitySensorOverviewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NODE_ID, nodeId);
        // Keeping the id in the arguments lets every onResume read it again.
        result.setArguments(args);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_air_quality_overview, container, false);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the id so onViewStateRestored can restore it after recreation.
        outState.putString(ARG_NODE_ID, nodeId);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            // Restored before onResume runs; onResume rereads the arguments and keeps this value
            // only if that read throws.
            nodeId = savedInstanceState.getString(ARG_NODE_ID);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // A null arguments bundle throws here and the exception is only printed, leaving
            // nodeId as it was; a missing key sets it to null.
            nodeId = getArguments().getString(ARG_NODE_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Paired with the unregister in onPause, so updates arrive only while resumed.
        MessagingService.getInstance().registerObserver("Sensor_Value_Changed", this);
        getView().findViewById(R.id.fragment_air_quality_detail_more_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // With no id there is nothing to show, so the fragment backs out through its activity.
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
        // The SensorData object is dereferenced directly, so it must exist for this id; only a
        // null latest entry has its own branch.
        SensorData sensorData = SensorValueManager.getInstance().getSensorData(nodeId);
        DataEntry latest = sensorData.getLatestDataEntry();

        // Looked up on each call, since this runs on every resume and possibly again from
        // onMessage.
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


            // Used as the chart's label size and also handed to the overlay.
            float labelSize = getResources().getDimension(R.dimen.label_bar_height);

            // These bounds set the chart's value range, and the maximum is also the pie's full
            // scale.
            float maxValue = new Double(NodeHelper.getAirQualityMax().doubleValue()).floatValue();
            float minValue = new Double(NodeHelper.getAirQualityMin().doubleValue()).floatValue();
            // Built from this chart's viewport, x axis and left-axis transformer, so it needs the
            // chart view found above.
            ColoredXAxisRenderer xAxisRenderer = new ColoredXAxisRenderer(lineChart.getViewPortHandler(), lineChart.getXAxis(), lineChart.getTransformer(YAxis.AxisDependency.LEFT), chartColor, labelColor, null);
            ChartHelper.initializeLineChart(lineChart, chartColor, labelColor, maxValue, minValue, labelSize, xAxisRenderer);
            // one data set, which updateLineChartData adds the readings to
            LineData lineData = new LineData();
            lineData.addDataSet(new LineDataSet(new ArrayList<Entry>(), ""));
            // Replacing the data each time clears points from an earlier resume, so the line
            // starts empty.
            lineChart.setData(lineData);
            // The overlay is added once per view; a resume sets the rest up again in the same view.
            if (!(rView.getChildAt(rView.getChildCount() - 1) instanceof AirQualityChartOverlay)) {
                AirQualityChartOverlay aqco = new AirQualityChartOverlay(getActivity(), 75, (int) getResources().getDimension(R.dimen.label_bar_height));
                rView.addView(aqco);
            }

            pieChart.setDescription("");
            pieChart.getLegend().setEnabled(false);
            // Description, legend, rotation and touch are turned off so the pie serves as a gauge,
            // and a hole radius of 88 percent leaves a narrow ring.
            pieChart.setHoleRadius(88);
            pieChart.setRotationEnabled(false);
            pieChart.setTouchEnabled(false);
            setPieChartData(sensorData.getLatestDataEntry());


            // Later matching messages take the in-place update path.
            initialized = true;

        } else {
            // No entry yet: only the no-data view shows until a message for this node triggers
            // initializeData again.
            noDataTxt.setVisibility(View.VISIBLE);
            container.setVisibility(View.GONE);
        }


    }

    private void setPieChartData(DataEntry dataEntry) {
        if (dataEntry == null) {
            // Hides the pie when there is no entry to show.
            pieChart.setVisibility(View.GONE);
        } else {
            pieChart.setVisibility(View.VISIBLE);
            float usedValue = new Double(NodeHelper.getAirQualityValue(dataEntry).doubleValue()).floatValue();
            // The second slice is the maximum minus the value; a maximum of 100 and a value of 65
            // gives slices of 65 and 35.
            float unusedValue = new Double(NodeHelper.getAirQualityMax().doubleValue()).floatValue() - usedValue;

            // Built on the first call for each chart, so a new view gets its own; afterwards the
            // single entry at x index 0 and the one at x index 1 are updated in place.
            if (pieChart.getData() == null) {
                pieDataSet = new PieDataSet(Arrays.asList(new Entry(usedValue, 0), new Entry(unusedValue, 1)), "");
                PieData pieData = new PieData(Arrays.asList("", ""), pieDataSet);
                // Zero text size hides the slice labels; the value slice gets the air color, the
                // remainder the separator color.
                pieDataSet.setValueTextSize(0f);
                pieDataSet.setColors(new int[]{ContextCompat.getColor(getActivity(), R.color.air_dark), ContextCompat.getColor(getContext(), R.color.separator)});
                pieChart.setData(pieData);
            } else {
                pieDataSet.getEntriesForXIndex(0).get(0).setVal(usedValue);
                pieDataSet.getEntriesForXIndex(1).get(0).setVal(unusedValue);
            }
            // Recomputes the chart from the new or edited entries, then redraws.
            pieChart.notifyDataSetChanged();
            pieChart.invalidate();
        }
    }


    private void updateIconImage(DataEntry entry) {
        // A single interpretation drives both the icon and the text, so they stay consistent.
        NodeHelper.AirQualityInterpretation interpretation = NodeHelper.getAirQualityInterpretation(entry);
        int newResource = NodeHelper.getAirQualityIconResource(interpretation);
        ImageView image = (ImageView) getView().findViewById(R.id.fragment_air_quality_detail_icon_image);
        image.setImageResource(newResource);

        TextView iText = (TextView) getView().findViewById(R.id.fragment_air_quality_detail_interpretation_text);
        iText.setText(NodeHelper.getAirQualityInterpretationText(interpretation));
    }

    private void updateLineChartData(DataEntry dataEntry) {
        LineData data = lineChart.getLineData();
        // Index 0 is the single set created in initializeData.
        LineDataSet set = (LineDataSet) data.getDataSetByIndex(0); //dataset 0 is the data set where we need to update the data

        if (set != null) {
            // A reading is drawn as a flat pair of equal points; the old pair and its two x labels
            // are removed before the new pair is added.
            if (set.getYVals().size() > 1) {

                set.removeLast();
                data.removeXValue(data.getXValCount() - 1);

                set.removeLast();
                data.removeXValue(data.getXValCount() - 1);
            }

            data.addXValue("Jetzt");
            // The x index equals the set size before adding, so the pair sits at 0 and 1. For
            // example, 20 gives (20, 0) and (20, 1) labelled "Jetzt" and ""; the next reading of
            // 30 replaces them with (30, 0) and (30, 1).
            set.getYVals().add(new Entry(new Double(NodeHelper.getAirQualityValue(dataEntry).doubleValue()).floatValue(), set.getYVals().size()));

            data.addXValue("");
            set.getYVals().add(new Entry(new Double(NodeHelper.getAirQualityValue(dataEntry).doubleValue()).floatValue(), set.getYVals().size()));

            // Makes the chart recompute from the changed set before redrawing.
            lineChart.notifyDataSetChanged();
            lineChart.invalidate();

        }
    }

    @Override
    public void onMessage(String message, Object messageObject) {
        // The message object is cast to DataEntry unchecked, and entries for other node ids are
        // skipped.
        if (message.equals("Sensor_Value_Changed")) {
            DataEntry entry = (DataEntry) messageObject;
            if (entry.getNode().getId().equals(nodeId)) {
                // Before initialization a matching message retries initializeData on the UI
                // thread, which reads the manager again instead of this entry.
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
        // The message may come from another thread, so the view changes are posted to the UI
        // thread.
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
