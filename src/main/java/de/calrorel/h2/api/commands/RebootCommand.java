/*
 * Gateway command with no fields beyond its fixed type TYPE_REBOOT.
 */
package de.calrorel.h2.api.commands;

public class RebootCommand extends GatewayCommand {

	public RebootCommand() {
		super(TYPE_REBOOT);
	}

}
