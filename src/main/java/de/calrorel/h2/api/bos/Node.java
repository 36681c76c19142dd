package de.calrorel.h2.api.bos;

import java.io.Serializable;

/**
 * A sensor or actuator node of a gateway. It holds no reference to its place or gateway, so that
 * Gson can write the graphs that contain it.
 */
public class Node implements Serializable {

	private static final long serialVersionUID = 6126447710283150812L;

	private String id;
	private String name;
	private NodeType nodeType;

	public Node(String id, String name, NodeType nodeType) {
		this.id = id;
		this.name = name;
		this.nodeType = nodeType;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the name with underscores replaced by spaces
	 */
	public String getFormattedName() {
		return name == null? null: name.replace("_", " ");
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the nodeType
	 */
	public NodeType getNodeType() {
		return nodeType;
	}

	@Override
	public boolean equals(Object obj) {
		return obj != null && obj instanceof Node && id.equals(((Node)obj).id);
	}

	@Override
	public int hashCode() {
		return Node.class.hashCode() + id.hashCode();
	}

	@Override
	public String toString() {
		return "" + getId();
	}

}
