/*
 * Gateway command with no fields beyond its fixed type TYPE_LIST_NODES.
 */
package de.calrorel.h2.api.commands;

public class ListNodesCommand extends GatewayCommand {

	public ListNodesCommand() {
		super(TYPE_LIST_NODES);
	}

}
