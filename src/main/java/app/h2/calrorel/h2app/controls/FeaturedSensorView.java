/*
 * Shows one sensor node: its type icon, formatted name, latest value and a status icon, or a
 * no-value view when the latest entry is not recent. setNode fills the view from
 * SensorValueManager's latest entry. The view also listens on MessagingService for
 * "Sensor_Value_Changed" messages and updates itself when an entry has the same node id. Updates
 * from messages are passed to the UI thread through the hosting Activity.
 */
package app.h2.calrorel.h2app.controls;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.h2.calrorel.h2app.R;
import app.h2.calrorel.h2app.messaging.IMessageObserver;
import app.h2.calrorel.h2app.messaging.MessagingService;
import app.h2.calrorel.h2app.repositories.SensorValueManager;
import app.h2.calrorel.h2app.utility.BosHelper;
import app.h2.calrorel.h2app.utility.NodeHelper;

import de.calrorel.h2.api.bos.DataEntry;
import de.calrorel.h2.api.bos.Node;

public class FeaturedSensorView extends RelativeLayout implements IMessageObserver {

    private Node node;

    private View rootView;


    public FeaturedSensorView(Context context) {
        super(context);
        this.node = node;

        init(context);
    }

    public FeaturedSensorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.node = node;

        init(context);
    }

    public void setNode(Node node){
        this.node = node;
        updateData();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again after a detach; registering twice has no effect.
        MessagingService.getInstance().registerObserver("Sensor_Value_Changed", this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Registered in init from the constructor and again on every attach, so a re-attached
        // view gets value messages again.
        MessagingService.getInstance().unregisterObserver("Sensor_Value_Changed", this);
    }

    private void init(Context context) {
        // Inflating into this view lets the findViewById calls below find the children.
        rootView = View.inflate(context, R.layout.control_place_overview_featured_sensor, this);

        MessagingService.getInstance().registerObserver("Sensor_Value_Changed", this);
    }

    private void updateData() {

        // init also registers for messages.
        if (rootView == null)
            init(this.getContext());

        // Without a node type nothing is updated, and the view keeps what it showed before.
        if (node == null || node.getNodeType() == null)
            return;


        // set icon
        try{
            ImageView iconView = (ImageView)findViewById(R.id.fs_sensor_icon);
            iconView.setImageResource(BosHelper.getIconForNodeType(node.getNodeType()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // set name
        TextView name = (TextView)findViewById(R.id.fs_sensor_name);
        name.setText(this.node.getFormattedName());

        if (this.node != null) {
            // If the manager has no entry yet, the value views stay as they were until a message
            // arrives.
            final DataEntry latestEntry = SensorValueManager.getInstance().getLatestEntry(this.node);
            if (latestEntry != null){
                updateData(latestEntry);
            }
        }
    }

    private void updateData(DataEntry entry) {
        // A recent entry shows the value text and status icon; an older one hides both and shows
        // the no-value view.
        boolean isValid = NodeHelper.isRecent(entry);
        findViewById(R.id.fs_no_value).setVisibility(isValid ? GONE : VISIBLE);
        findViewById(R.id.fs_sensor_value).setVisibility(isValid ? VISIBLE : GONE);
        findViewById(R.id.fs_sensor_value_icon).setVisibility(!isValid ? GONE : VISIBLE);

        if (isValid) {

            TextView sensorValue = (TextView) findViewById(R.id.fs_sensor_value);
            sensorValue.setText(NodeHelper.getFullSensorText(entry, this.node.getNodeType(), this.getContext()));

            ImageView iconView = (ImageView)findViewById(R.id.fs_sensor_value_icon);
            iconView.setImageResource(NodeHelper.getStatusIconResource(entry, this.node));
        }
    }

    @Override
    public void onMessage(String message, Object messageObject) {
        if (message.equals("Sensor_Value_Changed")) {

            try {
                // A payload that is not a DataEntry throws here and is caught and logged below.
                final DataEntry entry = (DataEntry)messageObject;
                if (this.node == null)
                    return;



                // Entries for other nodes are ignored; ids are compared with equals.
                if (this.node.getId().equals(entry.getNode().getId())) {
                    ((Activity) this.getContext()).runOnUiThread(new Runnable() {
                        public void run() {
                            updateData(entry);
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
