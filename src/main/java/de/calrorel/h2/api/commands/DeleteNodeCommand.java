/*
 * Node command that always uses type TYPE_DELETE_NODE for the given node.
 */
package de.calrorel.h2.api.commands;

public class DeleteNodeCommand extends NodeCommand {

	public DeleteNodeCommand(long nodeId, int nodeType) {
		super(TYPE_DELETE_NODE, nodeId, nodeType);
	}

}
