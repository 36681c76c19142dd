/*
 * Models the alerts the app shows as a small abstract base with two nested kinds. Each kind
 * supplies an identifier, a title and text looked up in string resources through a Context, and a
 * drawable resource for its icon. A rule notification is keyed by a node id and carries the node,
 * place, gateway, unit and rule it concerns, yet its title and text are fixed strings that use
 * none of them. An invitation notification is keyed by a gateway id and names the inviting owner
 * in its text once a name has been set.
 */
package app.h2.calrorel.h2app.notifications;

import android.content.Context;

import app.h2.calrorel.h2app.R;

import de.calrorel.h2.api.bos.Gateway;
import de.calrorel.h2.api.bos.Node;
import de.calrorel.h2.api.bos.Permission;
import de.calrorel.h2.api.bos.Place;
import de.calrorel.h2.api.bos.Rule;
import de.calrorel.h2.api.bos.UnitOfMeasurement;
import de.calrorel.h2.api.bos.User;

/**
 * Title and text take a Context because subclasses look their strings up in the app resources at
 * call time rather than storing them.
 */
public abstract class Notification {

    /**
     * Subclasses return the id of the thing the notification is about, so two notifications about
     * the same node or gateway report the same id.
     */
    public abstract String getId();

    public abstract String getTitle(Context context);

    public abstract String getText(Context context);

    public abstract int getIconResource();

    public static class RuleNotification extends Notification {

        private String nodeName;
        private String nodeId;
        private Place place;
        private Gateway gateway;
        private Node node;

        private UnitOfMeasurement unitOfMeasurement;
        private Rule rule;

        /**
         * Only the node id and unit are required; nodeName, place, gateway, node and rule stay
         * null until their setters fill them.
         */
        public RuleNotification(String nodeId, UnitOfMeasurement unitOfMeasurement) {
            this.nodeId = nodeId;
            this.unitOfMeasurement = unitOfMeasurement;
        }

        public Place getPlace() {
            return place;
        }

        public void setPlace(Place place) {
            this.place = place;
        }

        public Node getNode() {
            return node;
        }

        public void setNode(Node node) {
            this.node = node;
        }

        public Gateway getGateway() {
            return gateway;
        }

        public void setGateway(Gateway gateway) {
            this.gateway = gateway;
        }

        public String getNodeName() {
            return nodeName;
        }

        public void setNodeName(String nodeName) {
            this.nodeName = nodeName;
        }

        public String getNodeId() {
            return nodeId;
        }

        public void setNodeId(String nodeId) {
            this.nodeId = nodeId;
        }

        public UnitOfMeasurement getUnitOfMeasurement() {
            return unitOfMeasurement;
        }

        public void setUnitOfMeasurement(UnitOfMeasurement unitOfMeasurement) {
            this.unitOfMeasurement = unitOfMeasurement;
        }

        public Rule getRule() {
            return rule;
        }

        public void setRule(Rule rule) {
            this.rule = rule;
        }

        @Override
        public String getId() {
            // The id is the node id alone, so rule notifications for two units of the same node
            // share one id.
            return nodeId;
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.sensor_alarm);
        }

        @Override
        public String getText(Context context) {
            // The result is the value string, a space, then the out-of-normal string; no reading
            // or limit is inserted into it.
            return context.getString(R.string.value) + " " + context.getString(R.string.out_of_normal);
        }

        @Override
        public int getIconResource() {
            return R.drawable.ic_warning_black_48dp;
        }
    }

    public static class InvitationNotification extends Notification {

        private String gatewayId;
        private Permission permission;
        private User owner;
        private String ownerName;

        public String getOwnerName() {
            return ownerName;
        }

        public void setOwnerName(String ownerName) {
            this.ownerName = ownerName;
        }

        /**
         * ownerName, permission and owner start null, and getText falls back to a generic message
         * while ownerName is unset.
         */
        public InvitationNotification(String gatewayId) {
            this.gatewayId = gatewayId;
        }

        public String getGatewayId() {
            return gatewayId;
        }

        public void setGatewayId(String gatewayId) {
            this.gatewayId = gatewayId;
        }

        public Permission getPermission() {
            return permission;
        }

        public void setPermission(Permission permission) {
            this.permission = permission;
        }

        public User getOwner() {
            return owner;
        }

        public void setOwner(User owner) {
            this.owner = owner;
        }

        @Override
        public String getId() {
            // Keyed by gateway only, so invitations to the same gateway from different owners
            // report the same id.
            return gatewayId;
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.new_invitation);
        }

        @Override
        public String getText(Context context) {
            // With ownerName null this returns the plain invited text; with ownerName "X" it
            // returns the invited-by string, a space and X.
            return getOwnerName() == null ? context.getString(R.string.you_were_invited) : context.getString(R.string.invited_by) + " " + getOwnerName();
        }

        @Override
        public int getIconResource() {
            return R.drawable.ic_email_black_48dp;
        }
    }
}
