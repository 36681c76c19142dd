package de.calrorel.h2.api.bos;

import java.io.Serializable;

/**
 * The Android app of a user, known by its push-messaging client id.
 */
public class AppAndroid implements AppService, Serializable {

	private static final long serialVersionUID = 8723520936405184726L;

	private String clientId;

	public AppAndroid() {
	}

	public AppAndroid(String clientId) {
		this.clientId = clientId;
	}

	/**
	 * @return the clientId
	 */
	public String getClientId() {
		return clientId;
	}

	/**
	 * @param clientId the clientId to set
	 */
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

}
