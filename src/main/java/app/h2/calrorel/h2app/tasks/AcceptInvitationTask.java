/*
 * Thread that accepts a gateway invitation through the infrastructure manager, marks the
 * permissions cache dirty so permissions reload, and reports to an optional listener. The listener
 * runs on this background thread, not the UI thread.
 */
package app.h2.calrorel.h2app.tasks;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;
import app.h2.calrorel.h2app.cloud.integration.data.PermissionsCache;

public class AcceptInvitationTask extends AbstractCloudThread {

    private String gatewayId;
    private ITaskListener<Void> listener;

    public AcceptInvitationTask(CloudConnection cloudConnection, String gatewayId, ITaskListener<Void> listener) {
        super(cloudConnection);
        this.listener = listener;
        this.gatewayId = gatewayId;
    }

    @Override
    public void run() {
        super.runInCloud(new Runnable() {
            @Override
            public void run() {
                try {
                    AcceptInvitationTask.this.getCloudConnection().getInfrastructureManager().acceptInvitation(gatewayId);
                    PermissionsCache.getInstance().getPermissionsCache().markDirty();
                    if (null != AcceptInvitationTask.this.listener) {
                        listener.notifyDone(true, null, null);
                    }
                } catch (Exception e) {
                    if (null != AcceptInvitationTask.this.listener) {
                        listener.notifyDone(false, e.getMessage(), null);
                    }
                }
            }
        });
    }

}
