/*
 * Status of one node as reported by a gateway: ids, versions, a security counter, a timestamp in
 * seconds and sensor readings, which toDataEntries turns into a single DataEntry.
 */
package de.calrorel.h2.api.commands;

import de.calrorel.h2.api.bos.DataEntry;
import de.calrorel.h2.api.bos.Measurement;
import de.calrorel.h2.api.bos.Node;

import java.util.ArrayList;
import java.util.List;

public class NodeStatus {

	private long node_id;
	private int node_type;
	/**
	 * Protocol version 2 and node version 1 apply unless the setters are called; security_counter
	 * and timestamp start at 0.
	 */
	private int protocol_version = 2;
	private int node_version = 1;
	private int security_counter;
	private long timestamp;
	private List<SensorData> sensors;

	public NodeStatus(long nodeID, int nodeType) {
		this.node_id = nodeID;
		this.node_type = nodeType;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public List<SensorData> getSensors() {
		return sensors;
	}

	public void setSensors(List<SensorData> sensors) {
		this.sensors = sensors;
	}

	public void setNode_type(int node_type) {
		this.node_type = node_type;
	}

	public int getProtocol_version() {
		return protocol_version;
	}

	public void setProtocol_version(int protocol_version) {
		this.protocol_version = protocol_version;
	}

	public long getNode_id() {
		return node_id;
	}

	public void setNode_id(long nodeID) {
		this.node_id = nodeID;
	}

	public int getNode_type() {
		return node_type;
	}

	public void setNodeType(int nodeType) {
		this.node_type = nodeType;
	}

	public int getNode_version() {
		return node_version;
	}

	public void setNode_version(int nodeVersion) {
		this.node_version = nodeVersion;
	}

	public int getSecurity_counter() {
		return security_counter;
	}

	public void setSecurity_counter(int security_counter) {
		this.security_counter = security_counter;
	}

	/**
	 * Builds at most one DataEntry: null sensors give an empty list, while an empty sensor list
	 * still gives one entry with no measurements.
	 */
	public List<DataEntry> toDataEntries() {
		List<DataEntry> entries = new ArrayList<>();

		if (this.getSensors() != null) {
			// Each SensorData becomes one Measurement in the same entry; with timestamp 90 and
			// node_id 42 the entry gets time 90,000 and a Node whose id is "42", its other two
			// arguments null.
			List<Measurement> measurements = new ArrayList<>();
			for (SensorData s : this.getSensors()) {
				measurements.add(s.toMeasurement());
			}

			// timestamp is in seconds, DataEntry takes milliseconds
			entries.add(new DataEntry(measurements, this.getTimestamp() * 1000L, new Node(node_id + "", null, null)));
		}

		return entries;
	}

	@Override
	public String toString() {
		return "NodeStatus [node_id=" + node_id + ", node_type=" + node_type + ", node_version=" + node_version
				+ ", protocol_version=" + protocol_version + ", security_counter=" + security_counter + ", timestamp="
				+ timestamp + ", sensors=" + sensors + "]";
	}

}
