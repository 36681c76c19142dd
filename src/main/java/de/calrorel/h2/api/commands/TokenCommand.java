/*
 * Gateway command of type TYPE_UPDATE_TOKEN whose only field is a new security token string, set
 * in the constructor or by setter.
 */
package de.calrorel.h2.api.commands;

public class TokenCommand extends GatewayCommand {

	private String new_security_token;

	public TokenCommand(String new_security_token) {
		super(TYPE_UPDATE_TOKEN);
		this.new_security_token = new_security_token;
	}

	public void setNew_security_token(String new_security_token) {
		this.new_security_token = new_security_token;
	}

	public String getNew_security_token() {
		return new_security_token;
	}

}
