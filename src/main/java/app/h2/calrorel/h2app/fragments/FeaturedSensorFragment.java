/*
 * Shows one node's name, type icon, latest value text and status icon, or a no-data view when
 * SensorValueManager has no latest entry for it. The node is held in a plain field set by
 * newInstance or updateData. updateView draws only once the node and every view field are present.
 * The call made from newInstance, before any view exists, therefore does nothing, and onCreateView
 * draws the node afterwards. While resumed, each "Sensor_Value_Changed" message, for any node,
 * reruns the update on the UI thread and rereads the latest entry.
 */
package app.h2.calrorel.h2app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.h2.calrorel.h2app.R;
import app.h2.calrorel.h2app.messaging.IMessageObserver;
import app.h2.calrorel.h2app.messaging.MessagingService;
import app.h2.calrorel.h2app.repositories.SensorValueManager;
import app.h2.calrorel.h2app.utility.BosHelper;
import app.h2.calrorel.h2app.utility.NodeHelper;

import de.calrorel.h2.api.bos.DataEntry;
import de.calrorel.h2.api.bos.Node;

/**
 * Fragment to display latest sensor entry of a given node.
 * IDs:
 *  item_place_overview_fs_sensor_name -> sensorName Textview
 *  item_place_overview_fs_sensor_icon -> Sensor Typ Icon
 *  item_place_overview_fs_sensor_value -> Formatted value text
 *  item_place_overview_fs_sensor_value_icon -> Status icon
 *  item_place_overview_fs_no_value -> value when no data could be found
 */
public class FeaturedSensorFragment extends Fragment implements IMessageObserver {

    /**
     * The view fields are filled in onCreateView; until then they are null and updateView does no
     * work.
     */
    public TextView sensorName;
    public ImageView sensorTypeIcon;
    public TextView sensorValue;
    public ImageView sensorValueIcon;
    public View noDataView;
    /**
     * Lives only in this field; it is not stored in the arguments or saved state.
     */
    public Node node;

    public FeaturedSensorFragment() {
    }

    public static FeaturedSensorFragment newInstance(Node node) {
        FeaturedSensorFragment fragment = new FeaturedSensorFragment();
        // No views exist yet, so this only stores the node; drawing happens in onCreateView.
        fragment.updateData(node);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.item_place_overview_featured_sensor, container, false);

        sensorName = (TextView) rootView.findViewById(R.id.item_place_overview_fs_sensor_name);
        sensorTypeIcon = (ImageView) rootView.findViewById(R.id.item_place_overview_fs_sensor_icon);
        sensorValue = (TextView) rootView.findViewById(R.id.item_place_overview_fs_sensor_value);
        sensorValueIcon = (ImageView) rootView.findViewById(R.id.item_place_overview_fs_sensor_value_icon);
        noDataView = rootView.findViewById(R.id.item_place_overview_fs_no_value);

        // Draws the node stored earlier, now that the views are found.
        updateView();

        return rootView;
    }

    public void updateData(Node node) {
        this.node = node;
        updateView();
    }

    private void updateView() {
        DataEntry latestEntry;
        // Without a node or with any view missing, nothing changes, so calls made before
        // onCreateView are no-ops.
        if (node != null && sensorName != null && sensorTypeIcon != null && sensorValue != null && sensorValueIcon != null && noDataView != null) {
            sensorTypeIcon.setImageDrawable(null);
            sensorValueIcon.setVisibility(node != null ? View.VISIBLE : View.GONE);

            latestEntry = null;
            if (node != null) {
                // Read from the manager on every call, so each refresh shows the newest entry.
                latestEntry = SensorValueManager.getInstance().getLatestEntry(node);
            }

            if (node != null) {
                sensorTypeIcon.setImageResource(BosHelper.getIconForNodeType(node.getNodeType()));
                sensorName.setText(node.getFormattedName());
            }

            // Value text and status icon appear only when an entry exists; otherwise they are
            // hidden and the no-data view is shown.
            if (latestEntry != null) {
                noDataView.setVisibility(View.GONE);
                sensorValueIcon.setVisibility(View.VISIBLE);
                sensorValue.setVisibility(View.VISIBLE);

                sensorValueIcon.setVisibility(latestEntry != null ? View.VISIBLE : View.GONE);
                // The text and status icon are set only when the node has a type, which
                // getFullSensorText takes as input.
                if (latestEntry != null && node.getNodeType() != null) {
                    sensorValue.setText(NodeHelper.getFullSensorText(latestEntry, node.getNodeType(), getContext()));
                    sensorValueIcon.setImageResource(NodeHelper.getStatusIconResource(latestEntry, node));
                }
            } else {
                noDataView.setVisibility(View.VISIBLE);
                sensorValueIcon.setVisibility(View.GONE);
                sensorValue.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the subscription so no redraws happen while paused.
        MessagingService.getInstance().unregisterObserver("Sensor_Value_Changed", this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MessagingService.getInstance().registerObserver("Sensor_Value_Changed", this);
        // Redraws on resume in case entries changed while the fragment was paused.
        updateView();
    }

    @Override
    public void onMessage(String message, Object messageObject) {
        // Messages are not filtered by node, so any sensor change redraws this fragment; the work
        // is posted to the UI thread because it touches views.
        if (message.equals("Sensor_Value_Changed")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateData(node);
                }
            });
        }
    }
}
