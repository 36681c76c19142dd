/*
 * An activity that edits one node: its name and its alarm rules. onResume takes the node id from
 * the intent and loads the node and then its rules, and updateNode fills the name field and builds
 * alarm controls that suit the node type. Save reads those controls back into Rule objects through
 * getRules and sends them with the node, then closes the screen. Delete asks for confirmation,
 * removes the node by id and returns to the place screen. Both actions, and the loading, set the
 * refreshing flag, which the click handlers check so one task cannot start while another is
 * running.
 */
package app.h2.calrorel.h2app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import app.h2.calrorel.h2app.tasks.ITaskListener;
import app.h2.calrorel.h2app.tasks.LoadNodeTask;
import app.h2.calrorel.h2app.tasks.LoadRulesTask;
import app.h2.calrorel.h2app.tasks.RemoveNodeTask;
import app.h2.calrorel.h2app.tasks.UpdateNodeTask;
import app.h2.calrorel.h2app.utility.NodeHelper;

import de.calrorel.h2.api.bos.Node;
import de.calrorel.h2.api.bos.NodeType;
import de.calrorel.h2.api.bos.Permission;
import de.calrorel.h2.api.bos.Rule;
import de.calrorel.h2.api.bos.UnitOfMeasurement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditNode extends LoggedInBaseActivity {


    /**
     * Intent extra key for the node id; onResume closes the screen when it is absent.
     */
    public static final String PARAMETER_NODE_ID = "Parameter_Node_Id";

    /**
     * Intent extra key for the place id, passed back to PlaceDetail after a delete.
     */
    public static final String PARAMETER_PLACE_ID = "Parameter_Place_Id";

    /**
     * Intent extra key for the gateway id, passed back to PlaceDetail after a delete.
     */
    public static final String PARAMETER_GATEWAY_ID = "Parameter_Gateway_Id";

    public static final String PARAMETER_PLACE_NAME = "Parameter_Place_Name";

    private View backBtn;

    private View saveBtn;

    private View deleteBtn;

    private EditText nameEdit;

    /**
     * Task handles are kept so a pending save can be cancelled before a new one starts.
     */
    private LoadNodeTask loadNodeTask;

    private UpdateNodeTask updateNodeTask;

    private RemoveNodeTask removeNodeTask;

    private LoadRulesTask loadRulesTask;

    /**
     * Null until updateNode runs; save writes the edited name into this object and sends it.
     */
    private Node node;

    private LinearLayout editControlContainer;

    private String nodeId;

    private String gatewayId;

    private String placeId;

    /**
     * One entry per alarm control built for the node type, keyed by the unit the resulting rule
     * measures. It is cleared and refilled by addAlarmControls and read by getRules.
     */
    private Map<UnitOfMeasurement, AlarmViewEntry> alarmViews = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_node_edit);
        backBtn = findViewById(R.id.node_edit_back_btn);
        saveBtn = findViewById(R.id.node_edit_save_btn);
        deleteBtn = findViewById(R.id.node_edit_delete_btn);
        nameEdit = (EditText) findViewById(R.id.node_edit_name_txt);
        editControlContainer = (LinearLayout) findViewById(R.id.node_edit_edit_control_container);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refreshing flag is set from onResume until both loads report, so this guard
                // also keeps node from being read before updateNode has assigned it.
                if (!isRefreshing()) {
                    updateMessage("");
                    // An empty name stops the save with a message, and the node is left unchanged.
                    if (nameEdit.getText() == null || nameEdit.getText().length() == 0) {
                        updateMessage(getString(R.string.name_required));
                        return;
                    }
                    node.setName(nameEdit.getText().toString());
                    setRefreshing(true);
                    // Any earlier save task still held is cancelled before a new one replaces the
                    // handle.
                    if (updateNodeTask != null) {
                        updateNodeTask.cancel(true);
                    }
                    // Rules are built here, before the task starts, because getRules reads the
                    // checkbox, seek bar and switch states from the views.
                    List<Rule> rules = getRules();
                    updateNodeTask = new UpdateNodeTask(getCloudConnection(), node, rules, new ITaskListener<Void>() {
                        @Override
                        public void notifyDone(Boolean success, String message, Void result) {
                            setRefreshing(false);
                            if (!success) {
                                updateMessage(message);
                                return;
                            } else {
                                // The screen closes only after a successful update; on failure it
                                // stays open with the message shown.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                });
                            }
                        }
                    });
                    updateNodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while a load or save is running is ignored rather than queued.
                if (isRefreshing()) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(EditNode.this);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(getString(R.string.remove_node_title));
                builder.setMessage(getString(R.string.remove_node_info));
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setRefreshing(true);
                        // The node is removed by the id taken from the intent, not by the loaded
                        // node object.
                        removeNodeTask = new RemoveNodeTask(getCloudConnection(), nodeId, new ITaskListener<Void>() {
                            @Override
                            public void notifyDone(Boolean success, String message, Void result) {
                                setRefreshing(false);
                                if (!success) {
                                    // the node stays, so does this screen, with the reason
                                    updateMessage(message);
                                    return;
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // we need to return to the place screen because we are deleted

                                        Intent i = new Intent(EditNode.this, PlaceDetail.class);
                                        // These extras use plain string keys rather than this
                                        // class's PARAMETER_ constants.
                                        i.putExtra("GatewayId", gatewayId);
                                        i.putExtra("PlaceId", placeId);
                                        // With CLEAR_TOP, if PlaceDetail is already on the back
                                        // stack, the activities above it, including this one, are
                                        // cleared. This screen does not call finish itself after a
                                        // delete.
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        EditNode.this.startActivity(i);
                                    }
                                });


                            }
                        });
                        removeNodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }).setNegativeButton(R.string.no, null).show();

            }
        });
        // Pull-to-refresh is turned off for this screen; the refreshing flag still marks running
        // tasks.
        setEnablePulltoRefresh(false);
    }




    @Override
    protected void onResume() {
        super.onResume();
        // The extras are read again on every resume, so the node and its rules are reloaded each
        // time the screen returns to the front.
        nodeId = getIntent().getStringExtra(PARAMETER_NODE_ID);
        placeId = getIntent().getStringExtra(PARAMETER_PLACE_ID);
        gatewayId = getIntent().getStringExtra(PARAMETER_GATEWAY_ID);
        ((TextView)findViewById(R.id.edit_node_id_txt)).setText(nodeId);
        if (nodeId == null) {
            finish();
        } else {
            // Stays set until the rules callback; the save and delete handlers are blocked during
            // that time.
            setRefreshing(true);
            loadNodeTask = new LoadNodeTask(getCloudConnection(), nodeId, new ITaskListener<Node>() {
                @Override
                public void notifyDone(Boolean success, String message, final Node result) {
                    // Rules load only after the node callback, whatever its success, so updateNode
                    // always gets both on the UI thread. A failed node load arrives as null and
                    // closes the screen; so does a failed rules load, whose alarms would show as
                    // unset and be dropped by a save.
                    loadRulesTask = new LoadRulesTask(getCloudConnection(), nodeId, new ITaskListener<List<Rule>>() {
                        @Override
                        public void notifyDone(final Boolean success, String message, final List<Rule> rules) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setRefreshing(false);
                                    updateNode(success ? result : null, rules);
                                }
                            });

                        }
                    });
                    // The rules load is started from inside the node callback, which makes the two
                    // loads run one after the other.
                    loadRulesTask.start();
                }
            });
           loadNodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    private void updateStatus(String message) {
    }

    private void updateNode(Node n, List<Rule> rules) {
        // The node is replaced even by null, and the null case then closes the screen below.
        this.node = n;
        if (n != null) {
            // On a reload this overwrites any name the user typed but did not save.
            nameEdit.setText(n.getFormattedName());
        }

        // Generate the corresponding UI elements for the sensor/actuator
        if (node == null || node.getNodeType() == null) {
            // A node without a type cannot choose its alarm controls, so the screen closes. This
            // check also keeps the switch in addAlarmControls from receiving null.
            finish();
        } else {
            // if the size is > 0 we already called this method before and don't have to regenerate the views
            if (editControlContainer.getChildCount() == 0) {
                // Because the controls are built only once, a reload on resume keeps the user's
                // current alarm settings instead of applying the rules just loaded.
                addAlarmControls(node.getNodeType(), rules);
            }
        }
    }


    private void addAlarmControls(NodeType nodeType, List<Rule> rules) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only the controls built below can appear in getRules; node types without a case here get
        // no controls and save an empty rule list.
        this.alarmViews.clear();
        switch (nodeType) {
            case AIR_QUALITY:
                // With attach set to true, inflate returns the container itself, so later id
                // lookups for this alarm run through the container, which holds just this one
                // alarm view.
                View alarm = inflater.inflate(R.layout.view_alarm, editControlContainer, true);
                setupNumberRangeAlarmView(alarm, new NodeHelper.IMeasurementValueFormatter.AirQualityValueFormatter(),
                                    NodeHelper.getAirQualityMin().intValue(), NodeHelper.getAirQualityMax().intValue(), NodeHelper.getRuleByType(UnitOfMeasurement.PARTS_PER_MILLION, rules), null);
                // The stored minimum is the offset that getRules adds back to seek bar progress.
                alarmViews.put(UnitOfMeasurement.PARTS_PER_MILLION, new AlarmViewEntry(alarm, NodeHelper.getAirQualityMin().intValue()));
                break;
            case OPEN_CLOSE:
                alarm = inflater.inflate(R.layout.view_alarm_open_closed, editControlContainer, true);
                // The first loaded rule is used whatever its unit, and no rules means no alarm.
                setupOpenCloseAlarmView(alarm, (rules != null && rules.size() > 0) ? rules.get(0) : null);
                // The minimum is a placeholder here, because getRules builds BOOLEAN rules from
                // the switch and never reads it.
                alarmViews.put(UnitOfMeasurement.BOOLEAN, new AlarmViewEntry(alarm, Integer.MIN_VALUE));
                break;
            case WEATHER:
                // The three weather alarms share one layout and so share view ids. Each is
                // inflated without attaching, so lookups on the returned view stay inside that one
                // alarm; each is added to the container after its setup.
                alarm = inflater.inflate(R.layout.view_alarm, editControlContainer, false);
                setupNumberRangeAlarmView(alarm, new NodeHelper.IMeasurementValueFormatter.TemperatureValueFormatter(),
                        NodeHelper.getTemperatureMin().intValue(), NodeHelper.getTemperatureMax().intValue(), NodeHelper.getRuleByType(UnitOfMeasurement.TEMPERATURE_CELCIUS, rules), " (" + getString(R.string.temperature) + ")");
                alarmViews.put(UnitOfMeasurement.TEMPERATURE_CELCIUS, new AlarmViewEntry(alarm, NodeHelper.getTemperatureMin().intValue()));

                editControlContainer.addView(alarm);
                alarm = inflater.inflate(R.layout.view_alarm, editControlContainer, false);
                setupNumberRangeAlarmView(alarm, new NodeHelper.IMeasurementValueFormatter.PressureValueFormatter(),
                        NodeHelper.getPressureMin().intValue(), NodeHelper.getPressureMax().intValue(), NodeHelper.getRuleByType(UnitOfMeasurement.PRESSURE_HECTOPASCAL, rules), " (" + getString(R.string.pressure) + ")");
                alarmViews.put(UnitOfMeasurement.PRESSURE_HECTOPASCAL, new AlarmViewEntry(alarm, NodeHelper.getPressureMin().intValue()));

                editControlContainer.addView(alarm);
                alarm = inflater.inflate(R.layout.view_alarm, editControlContainer, false);
                setupNumberRangeAlarmView(alarm, new NodeHelper.IMeasurementValueFormatter.HumidityValueFormatter(),
                        NodeHelper.getHumidtyMin().intValue(), NodeHelper.getHumidityMax().intValue(), NodeHelper.getRuleByType(UnitOfMeasurement.HUMIDITY_PERCENT, rules), " (" + getString(R.string.humidity) + ")");
                alarmViews.put(UnitOfMeasurement.HUMIDITY_PERCENT, new AlarmViewEntry(alarm, NodeHelper.getHumidtyMin().intValue()));

                editControlContainer.addView(alarm);
                break;
        }
    }

    private void setupOpenCloseAlarmView(View view, Rule r) {

        final CheckBox chk = (CheckBox) view.findViewById(R.id.view_alarm_chk);
        // The checkbox shows whether an alarm rule exists, and the switch can only be changed
        // while the box is checked.
        chk.setChecked(r != null);
        final Switch sw = (Switch) view.findViewById(R.id.alarm_oc_switch);
        sw.setEnabled(r != null);
        if (r != null) {
            // This matches how getRules encodes the choice, with the lower limit one below the
            // chosen value. Any other lower limit shows as open.
            if (r.getLowerLimit().doubleValue() == NodeHelper.getClosedValue() - 1) {
                // closed
                sw.setChecked(false);
            } else {
                // open
                sw.setChecked(true);
            }
        }
        chk.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sw.setEnabled(isChecked);
            }
        });
    }

    /**
     * Seek bars count from zero, so a value is stored as progress = value - min. Say min is -20
     * and max is 50: each bar then runs from 0 to 70, and a rule lower limit of 5 becomes progress
     * 25.
     */
    private void setupNumberRangeAlarmView(View view, final NodeHelper.IMeasurementValueFormatter formatter,
                                           final int min, final int max, Rule r, String addition) {
        final CheckBox chk = (CheckBox) view.findViewById(R.id.view_alarm_chk);
        final SeekBar seekMin = (SeekBar) view.findViewById(R.id.view_alarm_seek_min);
        final SeekBar seekMax = (SeekBar) view.findViewById(R.id.view_alarm_seek_max);
        if (addition != null) {
            // The suffix tells apart the three weather alarms, which share one label text.
            chk.setText(chk.getText() + addition);
        }
        seekMin.setEnabled(r != null);
        seekMax.setEnabled(r != null);
        seekMin.setMax(max - min);
        seekMax.setMax(max - min);

        // Without a rule, the bars span the whole allowed range.
        seekMax.setProgress(max - min);
        seekMin.setProgress(0);

        final TextView minTxt = (TextView) view.findViewById(R.id.view_alarm_val_min);
        final TextView maxTxt = (TextView) view.findViewById(R.id.view_alarm_max_val_txt);
        // Labels are set here because the listeners are attached later, so the setProgress calls
        // in this method do not update the text.
        minTxt.setText(formatter.getFormattedValue(Double.valueOf(min), getBaseContext()));
        maxTxt.setText(formatter.getFormattedValue(Double.valueOf(max), getBaseContext()));
        if (r != null) {
            chk.setChecked(true);
            minTxt.setText(formatter.getFormattedValue(r.getLowerLimit(), getBaseContext()));
            maxTxt.setText(formatter.getFormattedValue(r.getUpperLimit(), getBaseContext()));
            // intValue drops any fraction of the limit. SeekBar clamps progress to between 0 and
            // its max, so a limit outside min to max shows at the nearest end while the label
            // keeps the exact value.
            seekMin.setProgress(r.getLowerLimit().intValue() - min);
            seekMax.setProgress(r.getUpperLimit().intValue() - min);
        }

        seekMin.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                minTxt.setText(formatter.getFormattedValue(Double.valueOf(min + progress), getBaseContext()));
                // This pushes the max bar up so that min never exceeds max. That setProgress runs
                // the max listener, which updates its label, and its own check does not fire again
                // because the two bars are now equal.
                if (progress > seekMax.getProgress()) {
                    seekMax.setProgress(progress);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekMax.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                maxTxt.setText(formatter.getFormattedValue(Double.valueOf(min + progress), getBaseContext()));
                // The mirror of the min bar rule, pulling the min bar down to the max.
                if (progress < seekMin.getProgress())
                    seekMin.setProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Unchecking only disables the bars; getRules skips this alarm because it checks the box,
        // not whether the bars are enabled.
        chk.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                seekMin.setEnabled(isChecked);
                seekMax.setEnabled(isChecked);
            }
        });

    }

    @Override
    protected void onCurrentPermissionsAvailable(List<Permission> permissions) {

    }

    /**
     * Builds one rule for each checked alarm control and skips the unchecked ones. If none are
     * checked the list is empty and is sent that way. The order follows HashMap iteration, so it
     * is not fixed.
     */
    public List<Rule> getRules() {
        List<Rule> rules = new ArrayList<>();
        for (UnitOfMeasurement uom : alarmViews.keySet()) {
            AlarmViewEntry v = alarmViews.get(uom);
            CheckBox chk = (CheckBox) v.getView().findViewById(R.id.view_alarm_chk);
            if (chk.isChecked()) {
                switch (uom) {
                    case PARTS_PER_MILLION:
                    case TEMPERATURE_CELCIUS:
                    case PRESSURE_HECTOPASCAL:
                    case HUMIDITY_PERCENT:
                        SeekBar maxSeek = (SeekBar)v.getView().findViewById(R.id.view_alarm_seek_max);
                        SeekBar minSeek = (SeekBar)v.getView().findViewById(R.id.view_alarm_seek_min);
                        // Progress is turned back into a value by adding the stored minimum. With
                        // min -20 and progress 25 and 70, the rule is 5.0 to 50.0.
                        rules.add(new Rule(node, uom, null, Double.valueOf((double) minSeek.getProgress() + v.getMin()),
                                Double.valueOf((double) maxSeek.getProgress() + v.getMin()), true, false, true));

                        break;
                    case BOOLEAN:
                        Switch sw = (Switch)v.getView().findViewById(R.id.alarm_oc_switch);
                        int val;
                        if (sw.isChecked()) {
                            val = NodeHelper.getOpenValue();
                        } else {
                            val = NodeHelper.getClosedValue();
                        }
                        // The open or closed choice is stored as a narrow range around the chosen
                        // value, from one below it to one above it. setupOpenCloseAlarmView reads
                        // the choice back from the lower limit.
                        rules.add(new Rule(node, uom, null, Double.valueOf(val - 1.0), Double.valueOf(val + 1.0), true, false, true));
                        break;
                }
            }
        }
        return rules;
    }

    /**
     * Pairs an alarm's root view with the minimum used as the offset between seek bar progress and
     * the measured value.
     */
    private class AlarmViewEntry {

        private View view;

        /**
         * Added to the seek bar progress to turn it back into a value; it is ignored for BOOLEAN
         * entries.
         */
        private int min;

        public AlarmViewEntry(View view, int min) {
            this.view = view;
            this.min = min;
        }

        public View getView() {
            return view;
        }

        public void setView(View view) {
            this.view = view;
        }

        public int getMin() {
            return min;
        }

        public void setMin(int min) {
            this.min = min;
        }
    }
}
