/*
 * Gateway command with no fields beyond its fixed type TYPE_RESET_GATEWAY.
 */
package de.calrorel.h2.api.commands;

public class ResetCommand extends GatewayCommand {

	public ResetCommand() {
		super(TYPE_RESET_GATEWAY);
	}

}
