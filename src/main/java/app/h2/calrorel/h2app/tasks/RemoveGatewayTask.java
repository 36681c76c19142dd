/*
 * Releases a gateway the current user owns, marks the permissions cache dirty and broadcasts
 * Gateway_Removed with the gateway id through MessagingService. The work runs in runInCloud.
 * freeGateway is called for each permission that both targets the gateway and has type OWNS. A
 * gateway without such a permission is therefore not freed, but it is still broadcast and reported
 * as removed. Exceptions inside the Runnable, and those passed to handleError, both reach the
 * listener as false with the exception message.
 */
package app.h2.calrorel.h2app.tasks;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;
import app.h2.calrorel.h2app.cloud.integration.data.PermissionsCache;
import app.h2.calrorel.h2app.messaging.MessagingService;

import de.calrorel.h2.api.bos.Permission;
import de.calrorel.h2.api.bos.PermissionType;

/**
 * Task will remove a {@link de.calrorel.h2.api.bos.Gateway}.
 */

public class RemoveGatewayTask extends AbstractCloudThread {
    private String gatewayId;
    private String message;

    private ITaskListener<Void> listener;

    public RemoveGatewayTask(CloudConnection connection, String gatewayId, ITaskListener<Void> listener) {
        super(connection);

        this.gatewayId = gatewayId;
        this.listener = listener;
    }

    @Override
    public void run() {
        runInCloud(new Runnable() {
            @Override
            public void run() {
                try {
                    Permission[] perms = getCloudConnection().getInfrastructureManager().getPermissions();

                    for (Permission p : perms) {
                        // A permission of another type on the same gateway does not trigger
                        // freeGateway.
                        if (p.getTarget().getGatewayId().equals(gatewayId) &&
                                p.getPermissionType() == PermissionType.OWNS) {
                            getCloudConnection().getInfrastructureManager().freeGateway(gatewayId);
                        }
                    }

                    PermissionsCache.getInstance().getPermissionsCache().markDirty();

                    MessagingService.getInstance().sendMessage("Gateway_Removed", gatewayId);

                    if (listener != null) {
                        listener.notifyDone(true, null, null);
                    }
                } catch (Exception ex) {
                    if (listener != null) {
                        listener.notifyDone(false, ex.getMessage(), null);
                    }
                }
            }
        });
    }

    @Override
    protected void handleError(Exception exception) {
        if (listener != null) {
            listener.notifyDone(false, exception.getMessage(), null);
        }
    }
}
