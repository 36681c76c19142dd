/*
 * Converts between a list of eesy nodes and the program's DataEntry records, in both directions.
 * The varargs constructor builds one node per entry: it turns each measurement's type into an eesy
 * index and the millisecond timestamp into seconds. getDataEntries reverses this by rebuilding
 * units from the index and multiplying seconds by 1000. The nodes list is the only state, and both
 * directions read or fill it.
 */
package de.calrorel.h2.api.eesyformat;

import de.calrorel.h2.api.bos.DataEntry;
import de.calrorel.h2.api.bos.Measurement;
import de.calrorel.h2.api.bos.Node;
import de.calrorel.h2.api.bos.UnitOfMeasurement;

import java.util.ArrayList;
import java.util.List;

/** Data record in eesystack format */
public class EesyDataMessage {

    private List<EesyNode> nodes;

    public EesyDataMessage(List<EesyNode> nodes) {
        this.nodes = nodes;
    }

    /** Creates an eesy data message with one eesy node per given data entry */
    public EesyDataMessage(DataEntry... entries) {
        this.nodes = new ArrayList<>();

        // A node id that is not a decimal number makes Long.parseLong throw NumberFormatException,
        // which aborts construction.
        for (DataEntry e : entries) {
            List<EesySensorData> data = new ArrayList<>();
            for (Measurement m : e.getData()) {
                EesySensorData d = new EesySensorData(m.getType().toEesyIdx(), m.getValue());

                data.add(d);
            }

            // eesy timestamps are in seconds
            EesyNode n = new EesyNode(Long.parseLong(e.getNode().getId()), e.getTimestamp() / 1000L,
                    data);

            this.nodes.add(n);
        }

    }

    public void setNodes(List<EesyNode> nodes) {
        this.nodes = nodes;
    }

    public List<EesyNode> getNodes() {
        return this.nodes;
    }

    public List<DataEntry> getDataEntries() {
        List<DataEntry> entries = new ArrayList<>();
        if (this.nodes != null) {
            for (EesyNode n : getNodes()) {
                List<Measurement> measurements = new ArrayList<>();

                // A node with a null sensor list produces no entry, so the result can be shorter
                // than the node list.
                if (n.getSensors() != null) {
                    for (EesySensorData s : n.getSensors()) {
                        measurements.add(new Measurement(s.getV(),
                                UnitOfMeasurement.byEesyIdx(s.getT())));
                    }
                    // Seconds become milliseconds again, but precision dropped on the way in stays
                    // lost: 1500 ms is stored as 1 s and comes back as 1000 ms.
                    DataEntry de = new DataEntry(measurements, n.getTimestamp() * 1000L,
                            new Node(n.getId() + "", null, null));
                    entries.add(de);
                }
            }
        }
        return entries;
    }

    @Override
    public String toString() {
        return nodes + "";
    }

}
