/*
 * Holds one node's id, reading time and sensor list, with getters and no setters; the constructor
 * keeps the list reference it is given, so later changes to that list show through getSensors.
 */
package de.calrorel.h2.api.eesyformat;

import java.util.List;

/** One node's readings in eesystack format; the timestamp is in seconds */
public class EesyNode {

    private long id;
    /**
     * These are seconds, while DataEntry counts milliseconds, so 1700 here equals 1700000 there.
     */
    private long timestamp;
    private List<EesySensorData> sensors;

    public EesyNode(long id, long timestamp, List<EesySensorData> sensors) {
        this.id = id;
        this.timestamp = timestamp;
        this.sensors = sensors;
    }

    public long getId() {
        return this.id;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public List<EesySensorData> getSensors() {
        return this.sensors;
    }

}
