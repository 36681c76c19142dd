/*
 * Builds the user's notification list: pending gateway invitations first, then one notification
 * per node that has unacknowledged rules. In local mode the listener gets an empty list at once.
 * Otherwise run starts a LoadPermissionsTask, and all further work happens in its callback, so run
 * returns before the list exists. The callback looks up each invitation's owner, fetches the
 * unacknowledged rules, and attaches each rule node's gateway and place. Both the result and any
 * failure reach the caller's listener.
 */
package app.h2.calrorel.h2app.tasks;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;
import app.h2.calrorel.h2app.cloud.integration.LocalConnection;
import app.h2.calrorel.h2app.notifications.Notification;
import app.h2.calrorel.h2app.utility.BosHelper;

import de.calrorel.h2.api.bos.Gateway;
import de.calrorel.h2.api.bos.Node;
import de.calrorel.h2.api.bos.Permission;
import de.calrorel.h2.api.bos.Place;
import de.calrorel.h2.api.bos.Rule;
import de.calrorel.h2.api.bos.User;

import java.util.ArrayList;
import java.util.List;

public class GetAllNotificationsTask extends AbstractCloudThread {

    private ITaskListener<List<Notification>> taskListener;
    private String errorMessage;
    private List<Notification> result;

    public GetAllNotificationsTask(CloudConnection cloudConnection, ITaskListener<List<Notification>> taskListener) {
        super(cloudConnection);
        this.taskListener = taskListener;
    }

    @Override
    public void run() {
        if (LocalConnection.getInstance().isLocal()) {
            if (taskListener != null) taskListener.notifyDone(true, null, new ArrayList<Notification>());
        } else {
            try {
                // Final so the anonymous callback can add to it.
                final List<Notification> notifications = new ArrayList<>();

                LoadPermissionsTask permTask = new LoadPermissionsTask(getCloudConnection(), new ITaskListener<List<Permission>>() {
                    @Override
                    public void notifyDone(Boolean success, String message, List<Permission> result) {
                        try {
                            // get invitation notifications
                            List<Permission> invitations = BosHelper.getInvitations(result);
                            for (Permission p : invitations) {
                                // Each invitation notification is keyed by the target gateway id.
                                // It also carries the permission and the gateway owner, which
                                // costs one cloud call per invitation.
                                Notification.InvitationNotification invNot = new Notification.InvitationNotification(p.getTarget().getGatewayId());
                                invNot.setPermission(p);

                                User owner = getCloudConnection().getInfrastructureManager().getOwner(p.getTarget().getGatewayId());
                                invNot.setOwner(owner);

                                notifications.add(invNot);
                            }

                            //get rule notifications
                            List<String> ruleIds = new ArrayList<>();
                            Rule[] nonAcknowledged = getCloudConnection().getRuleManager().getAllNonAcknowledgeRules();
                            for (Rule r : nonAcknowledged) {
                                // only send one notification per sensor!
                                if (ruleIds.contains(r.getNode().getId())) {
                                    continue;
                                }

                                final Notification.RuleNotification ruleNot = new Notification.RuleNotification(r.getNode().getId(), r.getType());
                                ruleNot.setNode(r.getNode());

                                // A node with no gateway still gets a notification, just without a
                                // gateway or place.
                                Gateway gw = getCloudConnection().getInfrastructureManager().getGatewayOfNode(r.getNode().getId());
                                if (gw != null) {
                                    ruleNot.setGateway(gw);

                                    // break leaves only the node loop, so later places are still
                                    // searched and the last place that holds the node wins.
                                    for (Place p : gw.getPlaces()) {
                                        for (Node n : p.getNodes()) {
                                            if (n.getId() != null && n.getId().equals(r.getNode().getId())) {
                                                ruleNot.setPlace(p);
                                                break;
                                            }
                                        }
                                    }
                                }

                                ruleNot.setRule(r);
                                notifications.add(ruleNot);
                                ruleIds.add(r.getNode().getId());
                            }


                            // Sent only after both parts are built. Any exception in the callback
                            // instead reports false with its message and no list.
                            if (taskListener != null)
                                taskListener.notifyDone(true, null, notifications);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (taskListener != null)
                                taskListener.notifyDone(false, e.getMessage(), null);
                        }
                    }
                });
                permTask.start();

            } catch (Exception e) {
                e.printStackTrace();
                if (taskListener != null) taskListener.notifyDone(false, e.getMessage(), null);
            }
        }
    }

    /**
     * Adds a failure report for the listener on top of the base class handling.
     */
    @Override
    protected void handleError(Exception e) {
        super.handleError(e);
        if (taskListener != null) taskListener.notifyDone(false, e.getMessage(), null);
    }
}
