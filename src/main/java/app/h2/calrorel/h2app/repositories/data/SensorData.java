/*
 * Holds the DataEntry time series of one node, sorted ascending by timestamp unless the caller
 * opts out, so the newest entry is the last element. The filter methods return new SensorData
 * objects without re-sorting, because filtering keeps the source order. The aggregation methods
 * take an ISensorDataRetriever to turn entries into numbers and compute the average, minimum,
 * maximum, and the time a two-state value spent at 1.
 */
package app.h2.calrorel.h2app.repositories.data;

import de.calrorel.h2.api.bos.DataEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SensorData {

    private List<DataEntry> sensorData;

    private String nodeId;

    /**
     * When sort is true the given list is sorted in place, so the caller's list is reordered as
     * well.
     */
    public SensorData(List<DataEntry> sensorData, String nodeId, boolean sort) {
        this.sensorData = sensorData;
        this.nodeId = nodeId;

        if (sort) {
            Collections.sort(this.sensorData,
                new Comparator<DataEntry>() {
                    @Override
                    public int compare(DataEntry lhs, DataEntry rhs) {
                        return new Long(lhs.getTimestamp()).compareTo(rhs.getTimestamp());
                    }
                });
        }
    }

    public SensorData(List<DataEntry> sensorData, String nodeId) {
        this(sensorData, nodeId, true);
    }

    public List<DataEntry> getSensorData() {
        return sensorData;
    }

    public void setSensorData(List<DataEntry> sensorData) {
        this.sensorData = sensorData;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public DataEntry getLatestDataEntry() {
        // Depends on ascending order to make the last element the newest; an empty series gives
        // null.
        return this.sensorData.size() == 0 ? null : this.sensorData.get(this.sensorData.size() - 1);
    }

    /**
     * Strictly greater: an entry stamped exactly at limit is excluded.
     */
    public SensorData getValuesFrom(long limit) {
        List<DataEntry> result = new ArrayList<DataEntry>();
        for (DataEntry e : this.sensorData) {
            if (e.getTimestamp() > limit) {
                result.add(e);
            }
        }
        return new SensorData( result, nodeId, false );
    }

    public SensorData getValuesBetween(long start, long stop) {
        List<DataEntry> result = new ArrayList<DataEntry>();
        for (DataEntry e : this.sensorData) {
            // Both bounds are exclusive, so entries at exactly start or stop are dropped.
            if (e.getTimestamp() > start && e.getTimestamp() < stop) {
                result.add(e);
            }
        }
        return new SensorData( result, nodeId, false );
    }

    /**
     * Divides by the full entry count, so entries whose value is null count as zero: values 2,
     * null and 4 give 6 / 3 = 2. A null retriever gives 0.0 for a non-empty series.
     */
    public Double getAverage(ISensorDataRetriever dataRetriever) {
        if ( this.sensorData.size() == 0 ) {
            return null;
        }
        int size = this.sensorData.size();
        Double result = 0.0;
        for ( DataEntry entry : this.sensorData ) {
            if ( dataRetriever != null && dataRetriever.getValue (entry) != null ) {
                result += dataRetriever.getValue( entry );
            }
        }
        return result / size;
    }

    /**
     * Sums the time during which the value was 1 between beginTs and endTs. currentValue is the
     * state before the first entry; when it is null, the first entry's value is used. Example:
     * begin 0, end 100, currentValue 0, entries (10,1), (40,0), (70,1). At 10 the state was 0, so
     * nothing is added. At 40 the state was 1, adding 30. At 70 the state was 0. After the loop
     * the state is 1, adding 100 - 70 = 30, for a total of 60.
     */
    public Long getMillisecondsActive(Double currentValue, ISensorDataRetriever dataRetriever, long beginTs, long endTs) {
        if (this.sensorData == null || this.sensorData.size() == 0) {
            return null;
        }
        long result = 0;
        long lastTs = beginTs;
        for (DataEntry entry : this.sensorData) {

            if (currentValue == null) {
                currentValue = dataRetriever.getValue(entry);
            }

            // The gap from the previous timestamp to this entry counts only if the state before
            // this entry was 1.
            if (currentValue == 1) {
                result += entry.getTimestamp() - lastTs;
            }
            // This entry's value becomes the state that applies until the next entry.
            currentValue = dataRetriever.getValue(entry);
            lastTs = entry.getTimestamp();
        }
        // Adds the tail from the last entry to endTs when the final state is 1.
        if (currentValue != null) {
            if (currentValue == 1) {
                result += endTs - lastTs;
            }
        }
        return result;
    }

    public Double getMin(ISensorDataRetriever dataRetriever) {
        // Starts at Double.MAX_VALUE, which is therefore returned for an empty series or when
        // every value is null.
        Double result = Double.MAX_VALUE;
        for ( DataEntry e : this.sensorData ) {
            Double val = dataRetriever.getValue(e);
            if ( val != null && val < result ) {
                result = val;
            }
        }
        return result;
    }

    public Double getMax(ISensorDataRetriever dataRetriever) {
        // -Double.MAX_VALUE is the most negative double (Double.MIN_VALUE is the smallest positive
        // one), and it is returned when no value is found.
        Double result = -Double.MAX_VALUE;
        for ( DataEntry e : this.sensorData ) {
            Double val = dataRetriever.getValue(e);
            if ( val != null && val > result ) {
                result = val;
            }
        }
        return result;
    }
}
