/*
 * Abstract base holding the gateway id and security token shared by command messages, reports and
 * responses exchanged with a gateway.
 */
package de.calrorel.h2.api.commands;

public abstract class GatewayMessage {

	private long gw_id;
	private String security_token;

	public GatewayMessage(long gwID, String securityToken) {
		this.gw_id = gwID;
		this.security_token = securityToken;
	}

	public long getGw_id() {
		return gw_id;
	}

	public void setGw_id(long gwID) {
		this.gw_id = gwID;
	}

	public String getSecurity_token() {
		return security_token;
	}

	public void setSecurity_token(String securityToken) {
		this.security_token = securityToken;
	}

}
