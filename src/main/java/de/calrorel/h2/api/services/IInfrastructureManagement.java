package de.calrorel.h2.api.services;

import de.calrorel.h2.api.bos.CertificateWithKeys;
import de.calrorel.h2.api.bos.Gateway;
import de.calrorel.h2.api.bos.IntervalType;
import de.calrorel.h2.api.bos.Node;
import de.calrorel.h2.api.bos.Permission;
import de.calrorel.h2.api.bos.User;

/**
 * The infrastructure management api is used to deal with nodes, gateways, places and the history.
 * 
 * The infrastructure of a place consists of nodes, located in a place. One user or several users
 * can own places and nodes.
 * 
 * <li>User</li>
 * <li><b>Place</b> [container for nodes]</li>
 * <li><b>Invitation</b> is used to make places accessible for several users. Also the preferred
 * node is stored at this level</li>
 * <li><b>{@link Node}</b> Each {@link Node} has a unique identifier.</li>
 * <li><b>Gateway</b> is mapped to one or more places and nodes.</li>
 * <li><b>Permissions</b> are used to regulate which user has access to what place, node or other
 * data.</li>
 * <li><b>History</b> of data can be flushed by
 * {@link IInfrastructureManagement#flushHistory(String, int)}.</li>
 * 
 */

public interface IInfrastructureManagement {

    /** list all gateways */
    public Gateway[] getAllGateways();

    /**
     * Gateways are addressed by serial number throughout this interface, as in transferGateway and
     * removeGateway.
     */
    public Gateway getGateway(String serialNumber);

    /**
     * Takes a node id, the same string form that getNode accepts.
     */
    public Gateway getGatewayOfNode(String node);

    /** Returns the possible intervals (see {@link IntervalType}). */

    public IntervalType[] getIntervalTypes();

    /**
     * Returns the data of a node for the given interval.
     */
    public Object getDataEntry(String node, String interval);

    public User getOwner(String node);

    /**
     * Node ids are strings here, but EesyDataMessage needs them to be numeric when it builds eesy
     * nodes.
     */
    public Node getNode(String id);

    /**
     * Move a gateway to the calling user.
     */
    public void transferGateway(String serialNumber);
    
    /**
     * Removes a gateway from the H2 cloud.
     */
    public void removeGateway(String serialNumber);

    /**
     * Deletes the stored data of the node. This differs from removeNode, which removes the node's
     * access.
     */
    public void removeAllData(String node);

    /** Removes access of a node to the H2 cloud */
    public void removeNode(String id);

    /** Flushes the history before the given date. */
    public void flushHistory(String before, int th);

    /**
     * Takes a login name, not a user id like most other calls here.
     */
    public void grantIDPPermissions(String loginName);

    /** Returns the infrastructure permissions of the calling user */
    public Permission[] getPermissions();

    /** get the permissions of the given gateway */
    public Permission[] getPermissions(String serialNumber);

    /** Request registration of a Gateway by the given serial number. */
    public CertificateWithKeys registerGateway(String serialNumber);

    /**
     * Sets the time zone of the gateway (e.g. Europe/Berlin).
     * 
     * @param serialNumber of the gateway
     * @param timeZone valid timezone string
     */
    public void setGatewayTimezone(String serialNumber, String timeZone);

    /** name a gateway of the calling user */
    public Permission nameGateway(String serialNumber, String name);

    /** Accept an invitation by the given id */
    public void acceptInvitation(String invitationId);

    /**
     * Creates a place from its address parts. renamePlace later changes single parts of it by key.
     */
    public String addPlace(String street, String zipcode, String city, String number);

    /**
     * Removes the place with the given ID from infrastructure management.
     * 
     * @param id (place id)
     * @param userId
     */
    public void removePlace(String id, String userId);

    /**
     * change an address attribute of a place to a new value.
     */
    public void renamePlace(String id, String key, String value);

    /**
     * Add a node to the given place.
     * 
     * @param placeId
     * @param nodeId
     * @param entryId
     */
    public void addNodeToPlace(String placeId, String nodeId, String entryId);

    /**
     * Remove a node from a place
     * 
     * @param placeId
     * @param nodeId
     * @param entryId
     */
    public void removeNodeFromPlace(String placeId, String nodeId, String entryId);

    /**
     * Set the preferred node for this place.
     */
    public void setPreferredNode(String placeId, String nodeId, String entryId);

    /**
     * Transfers a node to another owner given by the user id.
     */
    public void transferNode(String nodeId, String userId);

    /** Request transfer by a code. */
    public void transferByCode(String transfer, String userId);

    /**
     * A user who owns a place can invite another user. The invited user has to accept by using the
     * acceptInvitation call
     */
    public void invite(String placeId, String userId);

    /**
     * Revoke an existing invitation for this user
     */
    public void revokeInvitation(String placeId, String userId);

    /**
     * Set the name of a node.
     * @param nodeId
     * @param name
     */
    public Node renameNode(String nodeId, String name);

    /**
     * Register a node that this user owns.
     * @param gatewayId
     * @param nodeId
     * @param name
     */
    public Node registerNode(String gatewayId, String nodeId,  String name);

    /**
     * Remove own registration from a node.
     * @param id
     */
    public void freeNode(String id);

	public void freeGateway(String id);
	
	/**
	 * Sends an action to the node in Eesy-Stack format.
	 * @param platformId
	 * @param action
	 */
	public void sendAction(String platformId, String action);
}
