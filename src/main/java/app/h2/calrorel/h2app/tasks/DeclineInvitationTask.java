/*
 * Revokes a gateway invitation for a named user, or for the signed-in user when no name is given.
 * It then marks the permissions and friends caches dirty and starts a LoadFriendsTask so they
 * reload. The listener gets true with no message, or false with the exception's message.
 */
package app.h2.calrorel.h2app.tasks;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;
import app.h2.calrorel.h2app.cloud.integration.data.DataCache;
import app.h2.calrorel.h2app.cloud.integration.data.PermissionsCache;

public class DeclineInvitationTask extends AbstractCloudThread {
    private ITaskListener<Void> listener;
    private String name;
    private String gatewayId;

    public DeclineInvitationTask(CloudConnection cloudConnection, String name, String gatewayId, final ITaskListener<Void> listener) {
        super(cloudConnection);
        this.listener = listener;
        this.name = name;
        this.gatewayId = gatewayId;
    }

    @Override
    public void run() {
        runInCloud(new Runnable() {
            @Override
            public void run() {
                try {
                    // Null means the signed-in user declines their own invitation; the looked-up
                    // id is then kept in the field.
                    if(name == null){
                        name = getCloudConnection().getUserManager().getMe().getUserId();
                    }
                    getCloudConnection().getInfrastructureManager().revokeInvitation(name, gatewayId);

                    // Both caches go dirty only after a successful revoke. The reload task is
                    // started with no listener and is not waited on.
                    PermissionsCache.getInstance().getPermissionsCache().markDirty();
                    DataCache.getInstance().getFriendsCache().markDirty();

                    new LoadFriendsTask(getCloudConnection(), null).start();

                    if (listener != null) listener.notifyDone(true, null, null);
                } catch (Exception e) {
                    if (listener != null) listener.notifyDone(false, e.getMessage(), null);
                }
            }
        });
    }
}
