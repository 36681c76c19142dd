/*
 * Node command that always uses type TYPE_REGISTER_NODE for the given node.
 */
package de.calrorel.h2.api.commands;

public class RegisterNodeCommand extends NodeCommand {

	public RegisterNodeCommand(long nodeId, int nodeType) {
		super(TYPE_REGISTER_NODE, nodeId, nodeType);
	}

}
