/*
 * Shows one place of a gateway: an image picked from the place's image assignment and a list with
 * one row for each of the place's nodes, each row showing the node's latest sensor reading.
 * updateData stores the gateway, place and permission data, and updateView draws it once both the
 * views and the data exist, so either may come first. While resumed, the fragment listens for
 * "Sensor_Value_Changed" messages and refreshes the list, whose rows read the latest entry from
 * SensorValueManager each time they are bound. Weather nodes also get three ring charts for
 * humidity, temperature and pressure, with their data sets cached in each row's holder.
 */
package app.h2.calrorel.h2app.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.h2.calrorel.h2app.AddNode;
import app.h2.calrorel.h2app.AssignNodes;
import app.h2.calrorel.h2app.R;
import app.h2.calrorel.h2app.SensorDetail;
import app.h2.calrorel.h2app.messaging.IMessageObserver;
import app.h2.calrorel.h2app.messaging.MessagingService;
import app.h2.calrorel.h2app.repositories.SensorValueManager;
import app.h2.calrorel.h2app.utility.BosHelper;
import app.h2.calrorel.h2app.utility.NodeHelper;
import app.h2.calrorel.h2app.utility.PlaceImageAssignment;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.google.gson.Gson;

import de.calrorel.h2.api.bos.DataEntry;
import de.calrorel.h2.api.bos.Node;
import de.calrorel.h2.api.bos.NodeType;
import de.calrorel.h2.api.bos.Place;
import de.calrorel.h2.commons.serialize.AppSerializationHelper;

import java.util.Arrays;

public class PlaceDetailFragment extends AbstractCloudFragment implements IMessageObserver {

    private View addBtn;
    private View assignNodesBtn;

    private View noNodesView;
    private ListView nodesList;
    private NodeArrayAdapter adapter;
    private ImageView image;

    private String gatewayName;
    private String gatewayId;
    /**
     * Resolved from the gateway id and place id in updateData; while it is null, updateView draws
     * nothing.
     */
    private PlaceImageAssignment assignment;

    private Place place;
    /**
     * Only decides whether the assign-nodes button is shown.
     */
    private boolean canAssign;

    /**
     * State is kept only in fields, not in an arguments Bundle, so an instance made through the
     * empty constructor renders nothing until updateData is called, because updateView's guard
     * returns early.
     */
    public static PlaceDetailFragment newInstance(String gatewayId, String gatewayName, Place place, boolean canAssign) {
        PlaceDetailFragment fragment = new PlaceDetailFragment();
        fragment.updateData(gatewayId, gatewayName, place, canAssign);
        return fragment;
    }

    /**
     * Empty public constructor, which the framework needs in order to re-create the fragment.
     */
    public PlaceDetailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container attaches the returned view itself.
        View rootView =  inflater.inflate(R.layout.fragment_place_detail, container, false);

        image = (ImageView)rootView.findViewById(R.id.fragment_place_detail_image);
        noNodesView = rootView.findViewById(R.id.fragment_place_detail_no_nodes);
        nodesList = (ListView)rootView.findViewById(R.id.fragment_place_detail_node_list);
        assignNodesBtn = rootView.findViewById(R.id.fragment_place_detail_nodes_assign_btn);
        addBtn = rootView.findViewById(R.id.fragment_place_detail_nodes_add_btn);

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), AddNode.class);
                i.putExtra("GatewayName", gatewayName);
                i.putExtra("GatewayId", gatewayId);
                // The whole place goes to AddNode as JSON made by a plain Gson, while the assign
                // screen below gets only the place id.
                i.putExtra("Place", new Gson().toJson(place));
                startActivity(i);
            }
        });

        assignNodesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), AssignNodes.class);
                i.putExtra("PlaceId", place.getId());
                i.putExtra("IntentedAction", AssignNodes.INTENTED_ACTION_ASSIGN_OR_CREATE);
                getActivity().startActivity(i);
            }
        });

        // Covers the case where updateData ran before the views existed, when its own updateView
        // call returned early.
        updateView();

        return rootView;
    }

    public void updateData(String gatewayId, String gatewayName, Place place, boolean canAssign){
        this.place = place;
        this.gatewayId = gatewayId;
        // The lookup runs before updateView, which needs the result to pick the image.
        this.assignment = BosHelper.getAssignmentForGatewayIdAndPlaceId(getContext(), gatewayId, place.getId());
        this.gatewayName = gatewayName;
        this.canAssign = canAssign;
        updateView();
    }

    private void updateView(){
        // Returns while the views are not inflated yet (image is null) or any required data is
        // missing, which lets updateData and onCreateView both call this in either order.
        if (this.image == null || place == null || this.gatewayId == null || assignment == null) return;

        this.noNodesView.setVisibility(place == null || place.getNodes().size() == 0 ? View.VISIBLE : View.GONE);
        this.nodesList.setVisibility(place != null && place.getNodes().size() > 0 ? View.VISIBLE : View.GONE);
        this.assignNodesBtn.setVisibility(this.canAssign ? View.VISIBLE : View.GONE);

        // The assigned image is either a bundled drawable resource or an image at a URI string.
        if(!assignment.getImage().isResourceImage()){
            image.setImageURI(Uri.parse(assignment.getImage().getImageUri()));
        }else{
            image.setImageResource(assignment.getImage().getImageResource());
        }

        // Asks for a new measure pass, since the new image may have a different size.
        image.requestLayout();

        if (place != null) {
            // A new adapter is built over a fresh array copy of the place's nodes, so nodes added
            // to the place later show up only after the next updateView, for example from
            // onResume.
            adapter = new NodeArrayAdapter(getActivity(), place.getNodes().toArray(new Node[0]));
            nodesList.setAdapter(adapter);
        }
    }

    @Override
    public void onPause(){
        super.onPause();

        // Paired with the registration in onResume, so messages are handled only while the
        // fragment is resumed.
        MessagingService.getInstance().unregisterObserver("Sensor_Value_Changed", this);
    }

    @Override
    public void onResume(){
        super.onResume();

        // The list is redrawn after registering to pick up any values that changed while the
        // fragment was paused and not listening.
        MessagingService.getInstance().registerObserver("Sensor_Value_Changed", this);

        updateView();
    }

    @Override
    public void onMessage(String message, Object object){
        // The message payload is ignored: notifyDataSetChanged makes getView run again, and it
        // reads the newest entry for each node from SensorValueManager.
        if(message.equals("Sensor_Value_Changed")){
            // Adapter changes must happen on the UI thread, so the refresh is posted there
            // whatever thread sent the message.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if(adapter != null){
                        adapter.notifyDataSetChanged();
                    }

                }
            });
        }
    }

    public class NodeArrayAdapter extends ArrayAdapter<Node> {

        public NodeArrayAdapter(Context context, Node[] nodes) {
            // getView below inflates its own row layout, so rows are built from
            // item_place_detail_node.
            super(context, R.layout.item_assign_nodes_node, nodes);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final Node node = getItem(position);

            View rowView = null;
            NodeViewHolder holder;

            // View holder pattern: child views are looked up once per new row, and recycled rows
            // get them back from the tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                rowView = inflater.inflate(R.layout.item_place_detail_node, parent,
                        false);

                // configure view holder
                holder = new NodeViewHolder();

                holder.nameTxt = (TextView) rowView
                        .findViewById(R.id.li_place_detail_node_name);

                holder.imgIcon = (ImageView) rowView
                        .findViewById(R.id.li_place_detail_node_type_icon);

                holder.sensorValueIcon = (ImageView) rowView
                        .findViewById(R.id.li_place_detail_node_sensor_value_icon);

                holder.sensorValueText = (TextView) rowView
                        .findViewById(R.id.li_place_detail_node_sensor_value_text);

                holder.weatherDetail = rowView.findViewById(R.id.li_place_detail_weather_detail);
                holder.humidtyChart = (PieChart)rowView.findViewById(R.id.li_place_detail_weather_humidity_chart);
                holder.humidityText = (TextView) rowView.findViewById(R.id.li_place_detail_weather_humidity_text);
                holder.temperatureChart = (PieChart)rowView.findViewById(R.id.li_place_detail_weather_temperature_chart);
                holder.temperatureText = (TextView) rowView.findViewById(R.id.li_place_detail_weather_temperature_text);
                holder.pressureChart = (PieChart)rowView.findViewById(R.id.li_place_detail_weather_pressure_chart);
                holder.pressureText = (TextView) rowView.findViewById(R.id.li_place_detail_weather_pressure_text);

                holder.noData = rowView.findViewById(R.id.li_place_detail_node_sensor_no_value);

                // store holder with view
                rowView.setTag(holder);
            } else {
                // re-use already created view
                holder = (NodeViewHolder) convertView.getTag();
                rowView = convertView;
            }

             // fill data in holder
            holder.nameTxt.setText(node.getFormattedName());
            holder.imgIcon.setImageResource(BosHelper.getIconForNodeType(node.getNodeType()));

            DataEntry entry = null;
            if(node != null){
                entry = SensorValueManager.getInstance().getLatestEntry(node);
            }

            // Set here for weather nodes, but the branches below hide the panel again when there
            // is no recent entry or a weather reading is missing.
            holder.weatherDetail.setVisibility(node.getNodeType() == NodeType.WEATHER ? View.VISIBLE : View.GONE);

            // An entry that NodeHelper.isRecent rejects is shown the same way as no entry at all,
            // with the no-data view.
            if(entry != null
                    && NodeHelper.isRecent(entry)){

                holder.sensorValueText.setText(NodeHelper.getFullSensorText(entry, node.getNodeType(), getContext()));
                holder.sensorValueIcon.setImageResource(NodeHelper.getStatusIconResource(entry, node));
                initializeWeatherDetail(holder, entry);

                Double temperature = null;
                Double humidty = null;
                Double pressure = null;
                if(node.getNodeType() == NodeType.WEATHER){
                    temperature = NodeHelper.getTemperatureValue(entry);
                    humidty = NodeHelper.getHumidtyValue(entry);
                    pressure = NodeHelper.getPressureValue(entry);
                }

                // if it is a weather station and one of the values is missing
                if((node.getNodeType() == NodeType.WEATHER
                        && (temperature == null || humidty == null || pressure == null))){
                    // A weather node missing any of its three readings falls back to the same
                    // no-data layout as the final else branch.
                    holder.noData.setVisibility(View.VISIBLE);
                    holder.sensorValueText.setVisibility(View.GONE);
                    holder.weatherDetail.setVisibility(View.GONE);
                    holder.sensorValueIcon.setVisibility(View.GONE);

                }else{
                    // Non-weather nodes with a recent entry always reach this branch, because the
                    // three values are only looked up for weather nodes.
                    holder.noData.setVisibility(View.GONE);
                    holder.sensorValueText.setVisibility(View.VISIBLE);
                    holder.sensorValueIcon.setVisibility(View.VISIBLE);

                    stylePieChart(holder.humidtyChart);
                    stylePieChart(holder.temperatureChart);
                    stylePieChart(holder.pressureChart);

                    // The returned set is stored in the holder, so the next bind of this recycled
                    // row changes slice values in place instead of building new PieData; a null
                    // value stores null, and the next call builds a fresh set.
                    holder.humidityDataSet = setPieChartData(holder.humidtyChart, holder.humidityDataSet, NodeHelper.getHumidtyValue(entry), NodeHelper.getHumidtyMin(), NodeHelper.getHumidityMax());
                    holder.temperatureDataSet = setPieChartData(holder.temperatureChart, holder.temperatureDataSet, NodeHelper.getTemperatureValue(entry), NodeHelper.getTemperatureMin(), NodeHelper.getTemperatureMax());
                    holder.pressureDataSet = setPieChartData(holder.pressureChart, holder.pressureDataSet, NodeHelper.getPressureValue(entry), NodeHelper.getPressureMin(), NodeHelper.getPressureMax());

                    holder.humidityText.setText(NodeHelper.getHumidtyValueString(entry) + "%");
                    holder.temperatureText.setText(NodeHelper.getTemperatureValueString(entry) + "°C");
                    holder.pressureText.setText(NodeHelper.getPressureValueString(entry) + " hPa");
                }

            } else {
                holder.noData.setVisibility(View.VISIBLE);
                holder.sensorValueText.setVisibility(View.GONE);
                holder.weatherDetail.setVisibility(View.GONE);
                holder.sensorValueIcon.setVisibility(View.GONE);
            }

            // The listener is set again on every bind because it captures this position's node,
            // and a recycled row must open the node it now shows.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // SensorDetail gets the place and node as JSON from AppSerializationHelper's
                    // Gson, plus the raw gateway id.
                    Gson gson = AppSerializationHelper.createGson();

                    Intent i = new Intent(getActivity(), SensorDetail.class);
                    i.putExtra("Parameter_Place", gson.toJson(place));
                    i.putExtra("Parameter_Node", gson.toJson(node));
                    i.putExtra("Parameter_Gateway_Id", gatewayId);
                    startActivity(i);
                }
            });

            return rowView;
        }

        /**
         * Only hides the weather panel, and only when there is no entry.
         */
        private void initializeWeatherDetail(NodeViewHolder holder, DataEntry entry){
            if(entry == null){
                holder.weatherDetail.setVisibility(View.GONE);
            }
        }

        /**
         * Fills a two-slice ring for value within min..max and returns the data set the caller
         * should cache. When value is null it returns null and leaves the chart's current data
         * untouched.
         */
        private PieDataSet setPieChartData(PieChart pieChart, PieDataSet dataSet, Double value, Double min, Double max){

            if(value == null){
                return null;
            }

            // The ring shows the value as a share of the min..max span: slice 0 is the filled part
            // and slice 1 the rest, so both add up to gapW. With min 0, max 100 and value 40: gapW
            // = 100, gap = 100 - (40 - 0) = 60, entry = 100 - 60 = 40, giving slices of 40 and 60.
            Double gapW = Math.abs(max - min);
            Double gap = gapW - (value - min);

            Double entry = gapW - Math.abs(gap);

            PieDataSet set;
            // First bind for this row: builds the data set, wraps it in PieData with empty labels
            // and attaches it to the chart.
            if(dataSet == null){
                set = new PieDataSet(Arrays.asList(new Entry(entry.floatValue(), 0),
                        new Entry(gap.floatValue(), 1)), "");

                PieData data = new PieData(Arrays.asList("", ""), set);
                // A text size of 0 together with empty x labels hides all slice text, so only the
                // coloured ring shows.
                set.setValueTextSize(0);
                // Colours go by slice order: the filled slice (index 0) gets the highlight colour
                // and the rest gets the background colour.
                set.setColors(new int[]{
                    ContextCompat.getColor(getActivity(), R.color.highlight_alternative)
                        , ContextCompat.getColor(getContext(), R.color.light_background)
                });
                pieChart.setData(data);
            } else {
                // Updates the existing entries created above, found by their x index (0 for the
                // filled part, 1 for the rest), so the chart keeps the same data object.
                dataSet.getEntriesForXIndex(0).get(0).setVal(entry.floatValue());
                dataSet.getEntriesForXIndex(1).get(0).setVal(gap.floatValue());
                set = dataSet;
            }

            // Changing entry values in place does not redraw on its own; the chart must recompute
            // and then invalidate to draw the new values.
            pieChart.notifyDataSetChanged();
            pieChart.invalidate();

            return set;
        }

        private void stylePieChart(PieChart pieChart){
            pieChart.setDescription("");
            pieChart.getLegend().setEnabled(false);
            // The hole radius is a percentage of the chart radius, so 88 leaves a thin ring.
            pieChart.setHoleRadius(88f);
            pieChart.setRotationEnabled(false);
            pieChart.setTouchEnabled(false);
            // Copies the layout width into the height, so a fixed width gives a square chart; a
            // MATCH_PARENT or WRAP_CONTENT width is copied as that same constant.
            pieChart.getLayoutParams().height = pieChart.getLayoutParams().width;
        }
    }

    /**
     * Holds one row's child views, stored in the row's tag, along with the chart data sets last
     * attached to that row's three charts.
     */
    public class NodeViewHolder {
        public TextView nameTxt;
        public ImageView imgIcon;
        public ImageView sensorValueIcon;
        public TextView sensorValueText;
        public View noData;

        public View weatherDetail;

        public PieChart humidtyChart;
        /**
         * Null until a humidity value is first drawn on this row, and set back to null when a bind
         * has no humidity value.
         */
        public PieDataSet humidityDataSet;

        public TextView humidityText;

        public PieChart temperatureChart;
        public PieDataSet temperatureDataSet;

        public TextView temperatureText;

        public PieChart pressureChart;
        public PieDataSet pressureDataSet;

        public TextView pressureText;
    }
}
