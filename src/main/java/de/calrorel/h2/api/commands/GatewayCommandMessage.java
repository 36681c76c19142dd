/*
 * Gateway message that bundles a list of GatewayCommand objects, of any subtype, under one gateway
 * id and security token.
 */
package de.calrorel.h2.api.commands;

import java.util.List;

public class GatewayCommandMessage extends GatewayMessage {

	private List<GatewayCommand> commands;

	public GatewayCommandMessage(long gwID, String securityToken,
			List<GatewayCommand> commands) {
		super(gwID, securityToken);
		this.commands = commands;
	}

	public List<GatewayCommand> getCommands() {
		return commands;
	}

	public void setCommands(List<GatewayCommand> commands) {
		this.commands = commands;
	}

	@Override
	public String toString() {
		// Reads id and token through the base getters because those fields are private in
		// GatewayMessage; the printed label is GatewayMessage.
		return "GatewayMessage [gwID=" + getGw_id() + ", securityToken="
				+ getSecurity_token() + ", commands=" + commands + "]";
	}

}
