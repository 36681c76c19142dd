/*
 * Abstract gateway command aimed at one node, identified by id and type; subclasses fix the
 * command type and may add fields.
 */
package de.calrorel.h2.api.commands;

public abstract class NodeCommand extends GatewayCommand {

	private int node_version = 0; // version = 0 is default
	/**
	 * These defaults differ from NodeStatus, which starts at protocol version 2 and node version
	 * 1.
	 */
	private int protocol_version = 1; // version = 1 is default
	private long node_id;
	private int node_type;

	public NodeCommand(int comType, long nodeID, int nodeType) {
		super(comType);
		this.node_id = nodeID;
		this.node_type = nodeType;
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

	@Override
	public String toString() {
		// Reads the command type through getCom_type because com_type is private in
		// GatewayCommand.
		return "NodeCommand [node_id=" + node_id + ", node_type=" + node_type
				+ ", node_version=" + node_version + ", protocol_version="
				+ protocol_version + ", getCom_type()=" + getCom_type() + "]";
	}

}
