package de.calrorel.h2.api.bos;

import java.io.Serializable;
import java.util.List;

/**
 * The measurements one node took at one time; the timestamp is in milliseconds.
 */
public class DataEntry implements Serializable {

	private static final long serialVersionUID = 2979345190563618164L;

	private List<Measurement> data;
	private long timestamp;
	private Node node;

	public DataEntry(List<Measurement> data, long timestamp, Node node) {
		this.data = data;
		this.timestamp = timestamp;
		this.node = node;
	}

	/**
	 * @return the data
	 */
	public List<Measurement> getData() {
		return data;
	}

	/**
	 * @return true if this entry holds at least one measurement
	 */
	public boolean hasData() {
		return data != null && !data.isEmpty();
	}

	/**
	 * @return the timestamp in milliseconds
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * @param timestamp the timestamp in milliseconds to set
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * @return the node
	 */
	public Node getNode() {
		return node;
	}

	/**
	 * @param node the node to set
	 */
	public void setNode(Node node) {
		this.node = node;
	}

}
