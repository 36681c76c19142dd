/*
 * Each nested class turns a DataEntry into a number and a display string for one kind of sensor.
 * Callers choose one and pass it to the SensorData aggregation methods. The two-state sensors
 * (open/close, on/off) report 1 or 0, and SensorData.getMillisecondsActive counts time only while
 * the value equals 1. Most classes delegate both operations to NodeHelper. The smoke sensor reads
 * its number straight from the first measurement.
 */
package app.h2.calrorel.h2app.repositories.data;

import android.content.Context;

import app.h2.calrorel.h2app.R;
import app.h2.calrorel.h2app.utility.NodeHelper;

import de.calrorel.h2.api.bos.DataEntry;

public interface ISensorDataRetriever {

    /**
     * May return null: the smoke retriever does so for an entry without measurements, and
     * getAverage, getMin and getMax skip null values.
     */
    Double getValue(DataEntry entry);
    /**
     * Context is used only by the classes that load localized strings; the NodeHelper-based string
     * methods ignore it.
     */
    String getValueWithUnitString(DataEntry entry, Context context);

    public static class SmokeSensorDataRetriever implements ISensorDataRetriever {

        @Override
        public Double getValue(DataEntry entry) {
            // Uses the first measurement only, so data [m1, m2] yields m1's value; a null entry,
            // null data or an empty list all give null rather than an exception.
            return null == entry || null == entry.getData() || 0 == entry.getData().size() ? null : entry.getData().get(0).getValue();
        }

        @Override
        public String getValueWithUnitString(DataEntry entry, Context context) {
            // The text comes from the node state through NodeHelper, independently of the number
            // returned by getValue.
            return NodeHelper.stateToString(NodeHelper.getState(entry), context);
        }
    }

    class OpenCloseSensorDataRetriever implements ISensorDataRetriever {

        @Override
        public Double getValue(DataEntry entry) {
            // Open maps to 1 and closed to 0, so time-active calculations count the open periods.
            return NodeHelper.isOpen(entry) ? 1d : 0d;
        }

        @Override
        public String getValueWithUnitString(DataEntry entry, Context context) {
            if (NodeHelper.isOpen(entry)) {
                // Both branches load string resources, so context must be non-null here.
                return context.getString(R.string.open);
            } else {
                return context.getString(R.string.closed);
            }
        }
    }

    class OnOffSensorDataRetriever implements ISensorDataRetriever {

        @Override
        public Double getValue(DataEntry entry) {
            // On maps to 1 and off to 0, matching the convention getMillisecondsActive relies on.
            return NodeHelper.isOn(entry) ? 1d : 0d;
        }

        @Override
        public String getValueWithUnitString(DataEntry entry, Context context) {
            if (NodeHelper.isOn(entry)) {
                return context.getString(R.string.on);
            } else {
                return context.getString(R.string.off);
            }
        }
    }

    /**
     * Number and text both come from NodeHelper; the Context argument is not used.
     */
    class PressureSensorDataRetriever implements ISensorDataRetriever {

        @Override
        public Double getValue(DataEntry entry) {
            return NodeHelper.getPressureValue(entry);
        }

        @Override
        public String getValueWithUnitString(DataEntry entry, Context context) {
            return NodeHelper.getPressureValueString(entry);
        }
    }

    class HumidtySensorDataRetriever implements ISensorDataRetriever {

        @Override
        public Double getValue(DataEntry entry) {
            return NodeHelper.getHumidtyValue(entry);
        }

        @Override
        public String getValueWithUnitString(DataEntry entry, Context context) {
            return NodeHelper.getHumidtyValueString(entry);
        }
    }

    class TemperatureSensorDataRetriever implements ISensorDataRetriever {

        @Override
        public Double getValue(DataEntry entry) {
            return NodeHelper.getTemperatureValue(entry);
        }

        @Override
        public String getValueWithUnitString(DataEntry entry, Context context) {
            return NodeHelper.getTemperatureValueString(entry);
        }
    }

    class AirQualitySensorDataRetriever implements ISensorDataRetriever {
        @Override
        public Double getValue(DataEntry entry) {
            return NodeHelper.getAirQualityValue(entry);
        }

        @Override
        public String getValueWithUnitString(DataEntry entry, Context context) {
            return NodeHelper.getAirQualityValueString(entry);
        }
    }
}
