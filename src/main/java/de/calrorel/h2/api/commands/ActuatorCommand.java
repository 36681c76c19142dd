/*
 * Node command of type TYPE_ACTUATOR_CMD carrying a list of ActuatorCommandParam entries for one
 * node, kept by reference.
 */
package de.calrorel.h2.api.commands;

import java.util.List;

public class ActuatorCommand extends NodeCommand {

	private List<ActuatorCommandParam> node_commands;

	public ActuatorCommand(long nodeID, int nodeType,
			List<ActuatorCommandParam> commands) {
		super(TYPE_ACTUATOR_CMD, nodeID, nodeType);
		this.node_commands = commands;
	}

	public List<ActuatorCommandParam> getCommands() {
		return node_commands;
	}

	public void setCommands(List<ActuatorCommandParam> commands) {
		this.node_commands = commands;
	}

	@Override
	public String toString() {
		// Prints only the parameter list; node id, type and versions from NodeCommand are left
		// out.
		return "ActuatorCommand [node_commands=" + node_commands + "]";
	}

}
