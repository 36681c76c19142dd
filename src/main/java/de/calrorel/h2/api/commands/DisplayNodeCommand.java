/*
 * Node command fixed to type TYPE_DISLPLAY_NODE for the given node id and type.
 */
package de.calrorel.h2.api.commands;

public class DisplayNodeCommand extends NodeCommand {

	public DisplayNodeCommand(long nodeID, int nodeType) {
		super(TYPE_DISLPLAY_NODE, nodeID, nodeType);
	}

}
