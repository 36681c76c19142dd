/*
 * Removes a friend after first revoking that friend's access to the gateways the user owns. For
 * each OWNS permission it lists the permissions on that gateway and revokes the invitation when
 * one belongs to friendId; it then calls removeFriend. Any exception stops the remaining steps and
 * reaches the listener as false with its message. Otherwise the listener gets true.
 */
package app.h2.calrorel.h2app.tasks;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;

import de.calrorel.h2.api.bos.Permission;
import de.calrorel.h2.api.bos.PermissionType;

/**
 * {@link RemoveFriendTask} will remove a friend.
 */

public class RemoveFriendTask extends AbstractCloudThread {
    private String friendId;
    private ITaskListener<Void> taskListener;

    public RemoveFriendTask(CloudConnection connection, String friendId, ITaskListener<Void> taskListener) {
        super(connection);

        this.friendId = friendId;
        this.taskListener = taskListener;
    }

    @Override
    public void run() {
        runInCloud(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each gateway is revoked at most once, because the inner break stops scanning
                    // that gateway's permissions after the first entry whose user id equals
                    // friendId.
                    for (Permission p : getCloudConnection().getInfrastructureManager().getPermissions())
                        if(p.getPermissionType().equals(PermissionType.OWNS))
                            for(Permission userPermission : getCloudConnection().getInfrastructureManager().getPermissions(p.getTarget().getGatewayId())) {
                                if(userPermission.getUser().getUserId().equals(friendId)) {
                                    getCloudConnection().getInfrastructureManager().revokeInvitation(friendId, p.getTarget().getGatewayId());
                                    break;
                                }
                            }

                    // finally remove the friend of this user.
                    getCloudConnection().getUserManager().removeFriend(friendId);

                    if (taskListener != null) {
                        taskListener.notifyDone(true, null, null);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (taskListener != null) {
                        taskListener.notifyDone(false, ex.getMessage(), null);
                    }
                }
            }
        });
    }
}
