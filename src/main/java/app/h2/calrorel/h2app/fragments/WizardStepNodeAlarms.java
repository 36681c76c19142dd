/*
 * Builds the alarm step of a node wizard. For the current node type it inflates one alarm row per
 * measured unit, and later turns those rows back into Rule objects. Range rows have a checkbox and
 * two linked seek bars whose progress is an offset from a per-unit minimum; the open/close row has
 * a checkbox and a switch. alarmViews is the state that addAlarmControls fills and getRules reads.
 * setNodeType may be called before or after the view exists.
 */
package app.h2.calrorel.h2app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import app.h2.calrorel.h2app.R;
import app.h2.calrorel.h2app.utility.NodeHelper;

import de.calrorel.h2.api.bos.NodeType;
import de.calrorel.h2.api.bos.Rule;
import de.calrorel.h2.api.bos.UnitOfMeasurement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WizardStepNodeAlarms extends Fragment {


    /**
     * Maps each shown unit to its row. It is cleared and refilled whenever controls are built for
     * a non-null type.
     */
    private Map<UnitOfMeasurement, AlarmViewEntry> alarmViews = new HashMap<>();
    /**
     * Used to preselect rows: each range row looks up its rule by unit, and the open/close row
     * takes the first element.
     */
    private List<Rule> rules = new ArrayList<>();
    private NodeType type;

    /**
     * Pairs an inflated row with the lower bound of its range, which getRules adds to the seek bar
     * progress to recover the real limit.
     */
    private class AlarmViewEntry {

        private View view;
        private int min;

        public AlarmViewEntry(View v, int min) {
            super();
            this.view = v;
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

    private RadioGroup activateContainer;

    private NodeType nodeType;


    /**
     * The type is stored on the instance. No view exists yet, so setNodeType only records it and
     * onCreateView builds the rows.
     */
    public static WizardStepNodeAlarms newInstance(NodeType type) {
        WizardStepNodeAlarms result = new WizardStepNodeAlarms();


        result.setNodeType(type);
        return result;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.control_wizard_step_node_alarms, container, false);

        // Rows come from whatever node type is set at this point; a null type leaves just the
        // no-alarms placeholder.
        addAlarmControls(view, (ViewGroup) view.findViewById(R.id.alarm_control_container));

        return view;
    }


    public NodeType getNodeType() {
        return nodeType;
    }

    /**
     * Before the view exists this only stores the type. Afterwards it empties the container and
     * builds rows for the new type, so rows of the previous type do not remain.
     */
    public void setNodeType(NodeType type) {
        this.nodeType = type;

        if (getView() != null) {
            ViewGroup alarmsContainer = (ViewGroup) getView().findViewById(R.id.alarm_control_container);

            alarmsContainer.removeAllViews();
            addAlarmControls(getView(), alarmsContainer);

        }
    }

    /**
     * Needs an attached activity for the inflater service. The placeholder is shown first and
     * hidden only by a case that adds rows, so a null type, or a type without a case, keeps it
     * showing.
     */
    private void addAlarmControls(View root, ViewGroup container) {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        root.findViewById(R.id.no_alarams_available_container).setVisibility(View.VISIBLE);

        if (nodeType != null) {
            alarmViews.clear();
            View alarm;

            switch (nodeType) {
                case AIR_QUALITY:
                    alarm = inflater.inflate(R.layout.view_alarm, container, true);
                    setupNumberRangeAlarmView(alarm, new NodeHelper.IMeasurementValueFormatter.AirQualityValueFormatter(), NodeHelper.getAirQualityMin().intValue(), NodeHelper.getAirQualityMax().intValue(),
                            NodeHelper.getRuleByType(UnitOfMeasurement.PARTS_PER_MILLION, rules), null);
                    alarmViews.put(UnitOfMeasurement.PARTS_PER_MILLION, new AlarmViewEntry(alarm, NodeHelper.getAirQualityMin().intValue()));
                    root.findViewById(R.id.no_alarams_available_container).setVisibility(View.GONE);
                    break;
                // Weather nodes get three range rows. Each is inflated with attachToRoot false, so
                // the returned view is the row itself, which is registered and then added by hand.
                // The label suffix tells the three checkboxes apart.
                case WEATHER:
                    alarm = inflater.inflate(R.layout.view_alarm, container, false);
                    setupNumberRangeAlarmView(alarm, new NodeHelper.IMeasurementValueFormatter.TemperatureValueFormatter(), NodeHelper.getTemperatureMin().intValue(), NodeHelper.getTemperatureMax().intValue(), NodeHelper.getRuleByType(UnitOfMeasurement.TEMPERATURE_CELCIUS, rules),
                            " (" + getString(R.string.temperature) + ")");
                    alarmViews.put(UnitOfMeasurement.TEMPERATURE_CELCIUS, new AlarmViewEntry(alarm, NodeHelper.getTemperatureMin().intValue()));
                    container.addView(alarm);

                    alarm = inflater.inflate(R.layout.view_alarm, container, false);
                    setupNumberRangeAlarmView(alarm, new NodeHelper.IMeasurementValueFormatter.PressureValueFormatter(), NodeHelper.getPressureMin().intValue(), NodeHelper.getPressureMax().intValue(), NodeHelper.getRuleByType(UnitOfMeasurement.PRESSURE_HECTOPASCAL, rules),
                            " (" + getString(R.string.pressure) + ")");
                    alarmViews.put(UnitOfMeasurement.PRESSURE_HECTOPASCAL, new AlarmViewEntry(alarm, NodeHelper.getPressureMin().intValue()));
                    container.addView(alarm);

                    alarm = inflater.inflate(R.layout.view_alarm, container, false);
                    setupNumberRangeAlarmView(alarm, new NodeHelper.IMeasurementValueFormatter.HumidityValueFormatter(), NodeHelper.getHumidtyMin().intValue(), NodeHelper.getHumidityMax().intValue(), NodeHelper.getRuleByType(UnitOfMeasurement.HUMIDITY_PERCENT, rules),
                            " (" + getString(R.string.humidity) + ")");
                    alarmViews.put(UnitOfMeasurement.HUMIDITY_PERCENT, new AlarmViewEntry(alarm, NodeHelper.getHumidtyMin().intValue()));
                    container.addView(alarm);


                    root.findViewById(R.id.no_alarams_available_container).setVisibility(View.GONE);
                    break;
                case OPEN_CLOSE:
                    alarm = inflater.inflate(R.layout.view_alarm_open_closed, container, true);
                    setupOpenCloseAlarmView(alarm, rules != null && rules.size() > 0 ? rules.get(0) : null);
                    // Integer.MIN_VALUE only fills the offset slot; getRules never reads it for
                    // BOOLEAN.
                    alarmViews.put(UnitOfMeasurement.BOOLEAN, new AlarmViewEntry(alarm, Integer.MIN_VALUE));


                    root.findViewById(R.id.no_alarams_available_container).setVisibility(View.GONE);
                    break;
            }

        }
    }

    /**
     * The checkbox is checked exactly when a rule exists, and the switch is usable only while it
     * is checked. The switch turns on when the rule's lower limit equals the open value minus one,
     * which is the window getRules writes for an open alarm; any other limit leaves it off.
     */
    private void setupOpenCloseAlarmView(View view, Rule r) {
        final CheckBox chk = (CheckBox) view.findViewById(R.id.view_alarm_chk);
        chk.setChecked(r != null);

        final Switch sw = (Switch) view.findViewById(R.id.alarm_oc_switch);
        sw.setEnabled(r != null);
        if (r != null) {
            if (r.getLowerLimit().doubleValue() == NodeHelper.getOpenValue() - 1) {
                sw.setChecked(true);
            } else {
                sw.setChecked(false);
            }
        }


        chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sw.setEnabled(isChecked);
            }
        });

    }

    /**
     * Both bars run from 0 to max - min, and progress p stands for the value min + p. For example,
     * with min -20 and max 50 the bars run 0..70, and progress 25 means 5.
     */
    private void setupNumberRangeAlarmView(View view, final NodeHelper.IMeasurementValueFormatter formatter, final int min, final int max, Rule r, String addition) {
        final CheckBox chk = (CheckBox) view.findViewById(R.id.view_alarm_chk);

        final SeekBar seekMin = (SeekBar) view.findViewById(R.id.view_alarm_seek_min);
        final SeekBar seekMax = (SeekBar) view.findViewById(R.id.view_alarm_seek_max);

        if (addition != null) {
            chk.setText(chk.getText() + addition);
        }

        seekMin.setEnabled(r != null);
        seekMax.setEnabled(r != null);

        // Max is set before progress, and without a rule the row starts spanning the whole range.
        seekMin.setMax(max - min);
        seekMax.setMax(max - min);
        seekMax.setProgress(max - min);
        seekMin.setProgress(0);

        final TextView minTxt = (TextView) view.findViewById(R.id.view_alarm_val_min);
        final TextView maxTxt = (TextView) view.findViewById(R.id.view_alarm_max_val_txt);

        // Labels are filled here by hand because the listeners are attached only after the initial
        // progress is set, so those setProgress calls never reach them.
        minTxt.setText(formatter.getFormattedValue(Double.valueOf(min), getActivity()));
        maxTxt.setText(formatter.getFormattedValue(Double.valueOf(max), getActivity()));

        if (r != null) {
            chk.setChecked(true);
            minTxt.setText(formatter.getFormattedValue(r.getLowerLimit(), getActivity()));
            maxTxt.setText(formatter.getFormattedValue(r.getUpperLimit(), getActivity()));

            // Limits are truncated to int first: a lower limit of 21.7 with min -20 gives progress
            // 41.
            seekMin.setProgress(r.getLowerLimit().intValue() - min);
            seekMax.setProgress(r.getUpperLimit().intValue() - min);
        }


        seekMin.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                minTxt.setText(formatter.getFormattedValue(Double.valueOf(min + progress), getActivity()));

                // Moving the minimum past the maximum drags the maximum along, and the max
                // listener does the reverse, so min progress never exceeds max progress. The
                // echoed call from the other bar finds equal values and stops.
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
                maxTxt.setText(formatter.getFormattedValue(Double.valueOf(min + progress), getActivity()));

                if (progress < seekMin.getProgress()) {
                    seekMin.setProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // Unchecking only disables the bars; their positions stay, and getRules skips unchecked
        // rows.
        chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                seekMin.setEnabled(isChecked);
                seekMax.setEnabled(isChecked);
            }
        });
    }

    /**
     * Builds a fresh list with one rule per checked row. HashMap iteration order is unspecified,
     * so the rule order is too. Example for a range row: offset -20 with bars at 25 and 40 gives
     * limits 5.0 and 20.0.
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
                        SeekBar maxSeek = (SeekBar) v.getView().findViewById(R.id.view_alarm_seek_max);
                        SeekBar minSeek = (SeekBar) v.getView().findViewById(R.id.view_alarm_seek_min);

                        rules.add(new Rule(null,
                                uom,
                                null,
                                Double.valueOf((double) minSeek.getProgress() + v.getMin()),
                                Double.valueOf((double) maxSeek.getProgress() + v.getMin()),
                                true,
                                false,
                                true));

                        break;
                    case BOOLEAN:
                        Switch swch = (Switch) v.getView().findViewById(R.id.alarm_oc_switch);
                        int val;
                        if (swch.isChecked()) {
                            val = NodeHelper.getOpenValue();
                        } else {
                            val = NodeHelper.getClosedValue();
                        }

                        // An open/close alarm is a window one unit either side of the chosen
                        // value, so setupOpenCloseAlarmView can later tell open from closed by its
                        // lower limit.
                        rules.add(new Rule(null, uom, null, val - 1.0, val + 1.0, true, false, true));

                        break;
                }
            }
        }
        return rules;
    }

}
