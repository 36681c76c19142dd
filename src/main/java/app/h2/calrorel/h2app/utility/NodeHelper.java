/*
 * Reads sensor values out of a DataEntry's measurement list and turns them into display strings,
 * icon resource ids, interpretation enums and rule-violation checks. getItemByUnit is the shared
 * lookup: most value getters go through getValueByUnit to it, while the air quality, smoke, open
 * and on helpers read only the first measurement. Rule checks fetch limits from the
 * SensorRuleManager singleton by node id and unit, and isRecent consults
 * LoadHistoricalDataCache.loadedIds and TimeHelper.getUpdateOffset. The nested formatter types
 * render a Double with its unit suffix through String.format, so the decimal separator follows the
 * default locale.
 */
package app.h2.calrorel.h2app.utility;

import android.content.Context;

import app.h2.calrorel.h2app.R;
import app.h2.calrorel.h2app.repositories.SensorRuleManager;
import app.h2.calrorel.h2app.tasks.LoadHistoricalDataCache;

import de.calrorel.h2.api.bos.DataEntry;
import de.calrorel.h2.api.bos.Measurement;
import de.calrorel.h2.api.bos.Node;
import de.calrorel.h2.api.bos.NodeType;
import de.calrorel.h2.api.bos.Rule;
import de.calrorel.h2.api.bos.UnitOfMeasurement;

import java.util.Iterator;
import java.util.List;

public class NodeHelper {

    /**
     * Two overloads per unit: the first prints zero decimals, the second uses the given precision;
     * in every implementation here the Context argument is only used by the smoke formatter.
     */
    public static interface IMeasurementValueFormatter {
        String getFormattedValue(Double value, Context c);
        String getFormattedValue(Double value, int precision, Context c);

        /**
         * The zero-decimal form puts a space before the unit and the precision form does not, e.g.
         * 412.6 gives "413 ppm" and, with precision 1, "412.6ppm".
         */
        public static class AirQualityValueFormatter implements IMeasurementValueFormatter {
            @Override
            public String getFormattedValue(Double value, Context c) {
                    return String.format("%.0f", value) + " ppm";
            }

            @Override
            public String getFormattedValue(Double value, int precision, Context c) {
                return String.format("%." + precision + "f", value) + "ppm";
            }
        }

        public static class TemperatureValueFormatter implements IMeasurementValueFormatter {
            @Override
            public String getFormattedValue(Double value, Context c) {
                return String.format("%.0f", value) + "°C";
            }

            @Override
            public String getFormattedValue(Double value, int precision, Context c) {
                return String.format("%." + precision + "f", value) + "°C";
            }
        }

        public static class HumidityValueFormatter implements IMeasurementValueFormatter {
            @Override
            public String getFormattedValue(Double value, Context c) {
                return String.format("%.0f", value) + "%";
            }

            @Override
            public String getFormattedValue(Double value, int precision, Context c) {
                return String.format("%." + precision + "f", value)+ "%";
            }
        }

        /**
         * Same pattern as the others: 1013.4 gives "1013 hPa", with precision 1 "1013.4hPa".
         */
        public static class PressureValueFormatter implements IMeasurementValueFormatter {
            @Override
            public String getFormattedValue(Double value, Context c) {
                return String.format("%.0f", value) + " hPa";
            }

            @Override
            public String getFormattedValue(Double value, int precision, Context c) {
                return String.format("%." + precision + "f", value)+ "hPa";
            }
        }

        /**
         * Ignores precision and shows the smoke detector state text obtained from getState and
         * stateToString.
         */
        public static class SmokeValueFormatter implements IMeasurementValueFormatter {
            @Override
            public String getFormattedValue(Double value, Context c) {
                return stateToString(getState(value),c);
            }

            @Override
            public String getFormattedValue(Double value, int precision, Context c) {
                return stateToString(getState(value),c);
            }
        }
    }

    /**
     * Takes the first measurement regardless of its unit and adds 100.0, e.g. a stored 25.0
     * becomes 125.0; null when the data list is null or empty.
     */
    public static Double getAirQualityValue(DataEntry entry) {
        return entry.getData() != null && entry.getData().size() > 0?Double.valueOf(entry.getData().get(0).getValue() + 100.0):null;
    }

    public static Double getTemperatureValue(DataEntry entry) {
        return getValueByUnit(entry, UnitOfMeasurement.TEMPERATURE_CELCIUS);
    }

    public static Double getHumidtyValue(DataEntry entry) {
        return getValueByUnit(entry, UnitOfMeasurement.HUMIDITY_PERCENT);
    }

    public static Double getPressureValue(DataEntry entry) {
        return getValueByUnit(entry, UnitOfMeasurement.PRESSURE_HECTOPASCAL);
    }

    /**
     * Fixed range bounds, returned as a new boxed Double on each call and not read from Constants.
     */
    public static Double getAirQualityMax() {
        return 200.0;
    }

    public static Double getAirQualityMin() {
        return 0.0;
    }

    public static Double getTemperatureMax() {
        return 50.0;
    }

    public static Double getTemperatureMin() {
        return -50.0;
    }

    public static Double getHumidityMax() {
        return 100.0;
    }

    public static Double getHumidtyMin() {
        return 0.0;
    }

    public static Double getPressureMin() {
        return 0.0;
    }

    public static Double getPressureMax() {
        return 1500.0;
    }

    /**
     * "-" stands for a missing value; otherwise rounds half up to a whole number, e.g. 124.5 gives
     * "125".
     */
    public static String getAirQualityValueString(DataEntry entry) {

        Double value = getAirQualityValue(entry);

        if(value == null) {
            return "-";
        }
        else {
            return Long.toString(Math.round(value));
        }
    }

    /**
     * Thresholds apply to the value after the +100 offset: below 75 is VeryGood, below 130 Good,
     * else Bad; e.g. a stored 20 becomes 120 and gives Good, a stored 40 becomes 140 and gives
     * Bad.
     */
    public static AirQualityInterpretation getAirQualityInterpretation(DataEntry entry) {

        Double value = getAirQualityValue(entry);

        if(value == null) {
            return AirQualityInterpretation.Unknown;
        }
        else {
            if(value < 75) {
                return AirQualityInterpretation.VeryGood;
            }
            else if(value < 130){
                return AirQualityInterpretation.Good;
            }
            else {
                return AirQualityInterpretation.Bad;
            }
        }
    }

    /**
     * Same shape as the air quality string, but looks up the Celsius measurement by unit instead
     * of taking the first one.
     */
    public static String getTemperatureValueString(DataEntry entry) {

        Double value = getValueByUnit(entry, UnitOfMeasurement.TEMPERATURE_CELCIUS);

        if(value == null) {
            return "-";
        }
        else {
            return Long.toString(Math.round(value));
        }
    }

    public static String getHumidtyValueString(DataEntry entry) {

        Double value = getHumidtyValue(entry);

        if(value == null) {
            return "-";
        }
        else {
            return Long.toString(Math.round(value));
        }
    }

    /**
     * Unlike the other strings this keeps one decimal using the default locale, e.g. 1013.25 gives
     * "1013.3".
     */
    public static String getPressureValueString(DataEntry entry) {

        Double value = getPressureValue(entry);

        if(value == null) {
            return "-";
        }
        else {
            return String.format("%.1f", value);
        }
    }

    /**
     * Walks the list until a measurement's type equals the unit (enum identity); an empty list or
     * no match returns null, and with duplicates the first match wins.
     */
    public static Measurement getItemByUnit(DataEntry entry, UnitOfMeasurement unit) {
        if(entry.getData() != null) {
            Iterator<Measurement> iterator = entry.getData().iterator();

            Measurement measurement;
            // hasNext is checked before each next, so the loop never reads past the end.
            do {
                if(!iterator.hasNext()) {
                    return null;
                }

                measurement = iterator.next();
            } while(measurement.getType() != unit);

            return measurement;
        } else {
            return null;
        }
    }

    /**
     * Null when no measurement of that unit exists; otherwise the measurement's boxed value.
     */
    public static Double getValueByUnit(DataEntry entry, UnitOfMeasurement unit) {
        Measurement item = getItemByUnit(entry, unit);
        return item == null?null:item.getValue();
    }

    public enum AirQualityInterpretation{
        VeryGood,
        Good,
        Bad,
        Unknown
    }

    /**
     * Unknown falls to the default branch and yields -1, so callers must check before passing the
     * result on as a drawable id.
     */
    public static int getAirQualityIconResource(AirQualityInterpretation interpretation) {
        int res = -1;

        switch (interpretation) {
            case VeryGood:
                res = R.drawable.air_quality_vg;
                break;
            case Good:
                res = R.drawable.air_quality_g;
                break;
            case Bad:
                res = R.drawable.air_quality_bad;
                break;
            default:
                break;
        }

        return res;
    }

    /**
     * Returns fixed German labels; Unknown matches no case and gives an empty string.
     */
    public static String getAirQualityInterpretationText(NodeHelper.AirQualityInterpretation in) {
        String res = "";

        switch (in) {
            case VeryGood:
                res = "Sehr Gut";
                break;
            case Good:
                res = "Gut";
                break;
            case Bad:
                res = "Schlecht";
                break;
        }

        return res;
    }

    /**
     * Only the unit of the first measurement is checked against its rule; an entry with null or
     * empty data keeps ok as true and shows the ok icon.
     */
    public static int getStatusIconResource(DataEntry latestEntry, Node node) {
        boolean ok = true;
        Measurement m;
        if (latestEntry.getData() != null && latestEntry.getData().size() > 0) {
            m = latestEntry.getData().get(0);
            if(!isRuleViolated(latestEntry, node, m.getType()))
                ok = true;
            else
                ok = false;


        }

        return ok ? R.drawable.ic_ok : R.drawable.ic_alert;
    }

    /**
     * No rule for this node and unit, or no measurement of that unit, counts as not violated. The
     * limits are inclusive: with lower 18 and upper 24, a value of 24 passes and 24.1 is violated.
     */
    public static boolean isRuleViolated(DataEntry latestEntry, Node node, UnitOfMeasurement measurement) {
        boolean violated = false;
        Rule r = SensorRuleManager.getInstance().getRule(node.getId(), measurement);
        if(r != null) {
            Measurement m = getItemByUnit(latestEntry, measurement);
            if(m != null) {
                if(r.getLowerLimit() > m.getValue() || r.getUpperLimit() < m.getValue()) {
                    violated = true;
                }
            }
        }

        return violated;
    }

    /**
     * Same limit test as the entry overload, applied to a raw value.
     */
    public static boolean isRuleViolated(Double value, String nodeId, UnitOfMeasurement measurement) {
        boolean violated = false;
        Rule r = SensorRuleManager.getInstance().getRule(nodeId, measurement);
        if(r != null) {
            if(r.getLowerLimit() > value || r.getUpperLimit() < value) {
                violated = true;
            }

        }

        return violated;
    }

    /**
     * The primitive value is boxed to reach the Double overload of isRuleViolated.
     */
    public static int getStatusIconResource(double value, String nodeId, UnitOfMeasurement currentUnitOfMeasurement) {
        boolean ok = !isRuleViolated(value,nodeId,currentUnitOfMeasurement);

        return ok ? R.drawable.ic_ok : R.drawable.ic_alert;
    }

    /**
     * A null rule, or a value within the limits, gives the "good" text; the upper limit is checked
     * first, so a rule with the lower limit above the upper one reports "too high" for values
     * above the upper limit.
     */
    public static String getRuleInterpretation(double value, Rule r, Context context) {
        String res = context.getString(R.string.good);

        if(r != null) {
            if(r.getUpperLimit() < value ) {
                res = context.getString(R.string.to_high);
            }
            else if(r.getLowerLimit() > value) {
                res = context.getString(R.string.to_low);
            }
        }

        return res;
    }

    public static boolean isRecent(DataEntry entry) {
        if(entry == null) {
            return false;
        }
        // Open/close sensors and nodes without loaded history always count as recent
        if(entry.getNode().getNodeType() != NodeType.OPEN_CLOSE){
            if(LoadHistoricalDataCache.loadedIds.contains(entry.getNode().getId())){
                // Age in ms since the entry's timestamp: zero or negative (timestamp now or in the
                // future) and any age of at least 1,800,000 ms (30 minutes from getUpdateOffset)
                // count as not recent, e.g. 10 minutes old stays recent.
                long before = System.currentTimeMillis() - entry.getTimestamp();
                if(before <= 0 || before >= TimeHelper.getUpdateOffset()) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Null entry or type gives ""; node types without a case here also leave the result as "".
     */
    public static String getFullSensorText(DataEntry latest, NodeType type, Context context) {
        if(latest == null || type == null) {
            return "";
        }

        String result = "";

        switch (type) {
            case AIR_QUALITY:
                result = getAirQualityInterpretationText(getAirQualityInterpretation(latest));
                break;
            case SMART_PLUG:
                result = isOn(latest)?context.getString(R.string.on):context.getString(R.string.off);
                break;
            case WEATHER:
                // Formats the Celsius measurement with one decimal, e.g. 21.56 gives "21.6°C".
                result = String.format("%.1f°C", getTemperatureValue(latest));
                break;
            case OPEN_CLOSE:

                result = isOpen(latest)?context.getString(R.string.open):context.getString(R.string.closed);
                break;
            case SMOKE:
                result = stateToString(getState(latest), context);
                break;
        }

        return result;
    }

    /**
     * Linear search returning the first rule whose type matches, or null when none does; the list
     * itself must not be null.
     */
    public static Rule getRuleByType(UnitOfMeasurement measurement, List<Rule> rules) {

        for(Rule rule : rules) {
            if(rule.getType() == measurement) {
                return rule;
            }
        }

        return null;
    }

    /**
     * Unknown and any other state fall to the default text.
     */
    public static String stateToString(SmokeDetectorState state, Context context) {
        String str = "";

        switch (state) {
            case Normal:
                str = context.getString(R.string.smoke_ok);
                break;
            case Alarm:
                str = context.getString(R.string.smoke_alarm);
                break;
            case Test:
                str = context.getString(R.string.smoke_test);
                break;
            default:
                str = context.getString(R.string.smoke_unknown);
                break;
        }

        return str;
    }

    /**
     * Exact equality against three fixed codes; any other value, e.g. 2.0 or 32.5, gives Unknown.
     */
    public static SmokeDetectorState getState(Double value) {
        return value.doubleValue() == 0x40?SmokeDetectorState.Test:
                value.doubleValue() == 32?SmokeDetectorState.Alarm:
                        value.doubleValue() == 1?SmokeDetectorState.Normal:SmokeDetectorState.Unknown;


    }

    /**
     * Guards against a null entry, null or empty data and a null first value, giving Unknown in
     * each case; only the first measurement is read.
     */
    public static SmokeDetectorState getState(DataEntry entry) {
        return (entry == null || entry.getData() == null || entry.getData().size() == 0 || entry.getData().get(0).getValue() == null)?
                SmokeDetectorState.Unknown:
                getState(entry.getData().get(0).getValue());
    }

    /**
     * A null entry or null or empty data gives false; otherwise the result comes from comparing
     * the first measurement's value with getOpenValue().
     */
    public static Boolean isOpen(DataEntry entry) {
        return entry != null && entry.getData() != null &&
                entry.getData().size() != 0 &&
                entry.getData().get(0).getValue().doubleValue() != getOpenValue()?
                Boolean.valueOf(true) : Boolean.valueOf(false);
    }

    public static int getOpenValue() {
        return 221;
    }

    public static int getClosedValue() {
        return 170;
    }

    /**
     * False for missing data or a first value equal to getOpenValue(); otherwise true only for a
     * positive first value, e.g. 0.0 gives false and 5.0 gives true.
     */
    public static Boolean isOn(DataEntry entry) {
        return entry != null && entry.getData() != null &&
                entry.getData().size() != 0 &&
                entry.getData().get(0).getValue().doubleValue() != getOpenValue()?
                Boolean.valueOf(entry.getData().get(0).getValue().doubleValue() > 0.0) : Boolean.valueOf(false);

    }

    public enum SmokeDetectorState {Normal, Alarm, Test, Unknown};

    /**
     * Holds one node type and formats float values for it; only AIR_QUALITY and WEATHER produce
     * text, e.g. 21.6f gives "22°C", other types give "".
     */
    public static class NodeTypeValueFormatter {

        private NodeType nodeType;

        public NodeTypeValueFormatter(NodeType nodeType) {
            this.nodeType = nodeType;
        }

        public String getValueStringWithUnit(float value) {
            String result = "";

            switch (nodeType) {
                case AIR_QUALITY:
                    result = Long.toString(new Long(Math.round(value))) + "ppm";
                    break;
                case WEATHER:
                    result = Long.toString(new Long(Math.round(value))) + "°C";
                    break;
            }

            return result;
        }
    }

}
