package de.calrorel.h2.api.bos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Place implements Serializable {

	private static final long serialVersionUID = -2386001917032640468L;

	private String id;
	private Node preferredNode;
	private String name;
	private RoomType roomType;
	private List<Node> nodes;

	/**
	 * Starts with an empty node list, which callers fill through getNodes.
	 */
	public Place(String id, Node preferredNode, String name, RoomType roomType) {
		this.id = id;
		this.preferredNode = preferredNode;
		this.name = name;
		this.roomType = roomType;
		this.nodes = new ArrayList<>();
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
	public String getNameFormatted() {
		return name == null? null: name.replace("_", " ");
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the nodes; an empty list when the place came without one, as a cloud answer may
	 */
	public List<Node> getNodes() {
		if (nodes == null) {
			nodes = new ArrayList<>();
		}
		return nodes;
	}

	/**
	 * @return the roomType
	 */
	public RoomType getRoomType() {
		return roomType;
	}

	/**
	 * @return the preferredNode, or null if none was chosen
	 */
	public Node getPreferredNode() {
		return preferredNode;
	}

}
