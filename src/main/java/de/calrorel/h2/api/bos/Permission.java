package de.calrorel.h2.api.bos;

import java.io.Serializable;

public class Permission implements Serializable {

	private static final long serialVersionUID = 1753012747216329497L;
	
	private PermissionType permissionType;
	private User user;
	private Gateway target;
	private String gatewayName;
	/**
	 * Neither constructor sets this, so it stays null until setAppCertificate is called.
	 */
	private CertificateWithKeys appCertificate;	
	
	public Permission(PermissionType permissionType, User user, Gateway target, String gatewayName) {
		super();
		this.permissionType = permissionType;
		this.user = user;
		this.target = target;
		this.gatewayName = gatewayName;
	}

	/**
	 * Every field stays null. user and target must be set before hashCode or equals is called.
	 */
	public Permission() {
	}


	/**
	 * @return the permissionType
	 */
	public PermissionType getPermissionType() {
		return permissionType;
	}

	/**
	 * @param permissionType the permissionType to set
	 */
	public void setPermissionType(PermissionType permissionType) {
		this.permissionType = permissionType;
	}

	/**
	 * @return the user
	 */
	public User getUser() {
		return user;
	}

	/**
	 * @param user the user to set
	 */
	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * @return the target
	 */
	public Gateway getTarget() {
		return target;
	}

	/**
	 * @param target the target to set
	 */
	public void setTarget(Gateway target) {
		this.target = target;
	}

	/**
	 * @return the gatewayName
	 */
	public String getGatewayName() {
		return gatewayName;
	}

	/**
	 * @return the gatewayName with underscores replaced by spaces
	 */
	public String getGatewayNameFormatted() {
		return gatewayName == null? null: gatewayName.replace("_", " ");
	}


	/**
	 * @param gatewayName the gatewayName to set
	 */
	public void setGatewayName(String gatewayName) {
		this.gatewayName = gatewayName;
	}

	/**
	 * @param appCertificate the appCertificate to set
	 */
	public void setAppCertificate(CertificateWithKeys appCertificate) {
		this.appCertificate = appCertificate;
	}

	/**
	 * @return the appCertificate
	 */
	public CertificateWithKeys getAppCertificate() {
		return appCertificate;
	}

	@Override
	public int hashCode() {
		// Only user and target contribute to the hash. Permission type, gateway name and
		// certificate do not change it.
		return Permission.class.hashCode() + user.hashCode() + target.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// Equality compares user and target, the fields that hashCode covers.
		return obj != null && obj instanceof Permission && user.equals(((Permission)obj).user) && target.equals(((Permission)obj).target);
	}

	@Override
	public String toString() {
		return "Permission [permissionType=" + permissionType + ", user=" + user + ", target=" + target + "]";
	}


}
