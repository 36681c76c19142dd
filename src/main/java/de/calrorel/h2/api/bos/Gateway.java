package de.calrorel.h2.api.bos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Gateway implements Serializable {

	private static final long serialVersionUID = 1365326041449254279L;


	private String gatewayId;

	/**
	 * the dirty bit is set to true if any data was modified or added to this super fast purge if we have no data!
	 */
	private boolean dirty = true;
	private List<Node> nodes;
	private List<Place> places;

	private String securityToken; // the private key of the token

	/**
	 * This constructor starts with empty lists, while the other one stores whatever lists it is
	 * passed, including null.
	 */
	public Gateway() {
		this.nodes = new LinkedList<>();
		this.places = new ArrayList<>();
	}

	public Gateway(String gatewayId, List<Node> nodes, List<Place> places) {
		super();
		this.gatewayId = gatewayId;

		this.setNodes(nodes);
		this.setPlaces(places);
	}

	/**
	 * @param securityToken the securityToken to set
	 */
	public void setSecurityToken(String securityToken) {
		this.securityToken = securityToken;
	}

	/**
	 * @return the securityToken
	 */
	public String getSecurityToken() {
		return securityToken;
	}

	/**
	 * @return true if the sensors or actuators of this gate here are updated since the last API call
	 */
	public boolean isDirty() {
		return dirty;
	}
	/**
	 * @param dirty set updated flag because data has been updated
	 */
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
	/**
	 * @return the nodes
	 */
	public List<Node> getNodes() {
		return nodes;
	}
	/**
	 * @param nodes the nodes to set
	 */
	public void setNodes(List<Node> nodes) {
		this.nodes = nodes;
	}
	/**
	 * @return the places
	 */
	public List<Place> getPlaces() {
		return places;
	}
	/**
	 * @param places the places to set
	 */
	public void setPlaces(List<Place> places) {
		this.places = places;
	}
	/**
	 * @return the gatewayId
	 */
	public String getGatewayId() {
		return gatewayId;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality and hashing use only gatewayId, which must be non-null before either is called.
		// Otherwise both throw NullPointerException.
		return obj != null && obj instanceof Gateway && gatewayId.equals(((Gateway)obj).gatewayId);
	}
	@Override
	public int hashCode() {
		// Class.hashCode is an identity hash, so the result differs between JVM runs and must not
		// be persisted.
		return Gateway.class.hashCode() + gatewayId.hashCode();
	}

	@Override
	public String toString() {
		// Concatenating with "" turns a null id into "null" instead of throwing.
		return "" + getGatewayId() ;
	}

}
