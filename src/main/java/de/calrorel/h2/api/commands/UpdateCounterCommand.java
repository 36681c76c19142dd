/*
 * Node command of type TYPE_UPDATE_COUNTER that adds a security counter value for the addressed
 * node, separate from the counter field in NodeStatus.
 */
package de.calrorel.h2.api.commands;

public class UpdateCounterCommand extends NodeCommand {

	private int security_counter;

	public UpdateCounterCommand(long nodeID, int nodeType,
			int securityCounter) {
		super(TYPE_UPDATE_COUNTER, nodeID, nodeType);
		this.security_counter = securityCounter;
	}

	public int getSecurity_counter() {
		return security_counter;
	}

	public void setSecurity_counter(int security_counter) {
		this.security_counter = security_counter;
	}
}
