/*
 * Gateway command with no fields beyond its fixed type TYPE_DISPLAY_REPORT.
 */
package de.calrorel.h2.api.commands;

public class DisplayReportCommand extends GatewayCommand {

	public DisplayReportCommand() {
		super(TYPE_DISPLAY_REPORT);
	}

}
