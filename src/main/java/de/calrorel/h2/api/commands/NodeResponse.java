/*
 * Gateway message listing node statuses, which toDataEntries flattens into DataEntry records.
 */
package de.calrorel.h2.api.commands;

import de.calrorel.h2.api.bos.DataEntry;

import java.util.ArrayList;
import java.util.List;

public class NodeResponse extends GatewayMessage {

	private List<NodeStatus> nodes;

	public NodeResponse(long gwID, List<NodeStatus> nodes,
			String security_token) {
		super(gwID, security_token);
		this.nodes = nodes;
	}

	public List<NodeStatus> getNodes() {
		return nodes;
	}

	public void setNodes(List<NodeStatus> nodes) {
		this.nodes = nodes;
	}

	/**
	 * A null node list yields an empty list; each NodeStatus adds its own entries in list order,
	 * and one without sensors adds none.
	 */
	public List<DataEntry> toDataEntries() {
		List<DataEntry> entries = new ArrayList<>();
		if (nodes != null) {
			for (NodeStatus ns : nodes) {
				entries.addAll(ns.toDataEntries());
			}
		}
		return entries;
	}

	@Override
	public String toString() {
		return "NodeResponse [gwID=" + getGw_id() + ", nodes=" + nodes + "]";
	}

}
