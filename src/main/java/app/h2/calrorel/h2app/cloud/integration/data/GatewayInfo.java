package app.h2.calrorel.h2app.cloud.integration.data;

import java.io.Serializable;

/**
 * A gateway known for the local mode: its id, security token, last known ip and name. Stored by
 * GatewayInfoStore inside GatewayInfos.
 */
public class GatewayInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String gatewayId;
	private String securityToken;
	private String ip;
	private String name;

	public GatewayInfo(String gatewayId, String securityToken, String ip, String name) {
		this.gatewayId = gatewayId;
		this.securityToken = securityToken;
		this.ip = ip;
		this.name = name;
	}

	public String getGatewayId() {
		return gatewayId;
	}

	public String getSecurityToken() {
		return securityToken;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	/**
	 * May be null; the screens then show a generic gateway label.
	 */
	public String getName() {
		return name;
	}
}
