/*
 * Lists everyone else who holds a permission on one gateway. In the cloud it fetches the gateway's
 * permissions and drops those whose user id equals the given username. The listener gets the
 * filtered list, or false with the exception's message.
 */
package app.h2.calrorel.h2app.tasks;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;

import de.calrorel.h2.api.bos.Permission;

import java.util.ArrayList;
import java.util.List;

public class GetFriendsTask extends AbstractCloudThread {

    private List<Permission> result;
    private ITaskListener<List<Permission>> taskListener;
    private String errorMessage;
    private String gatewayId;
    private String username;

    public GetFriendsTask(CloudConnection cloudConnection, String username, String gatewayId, ITaskListener<List<Permission>> taskListener) {
        super(cloudConnection);
        this.taskListener = taskListener;
        this.username = username;
        this.gatewayId = gatewayId;
    }

    @Override
    public void run() {
        runInCloud(new Runnable() {
            @Override
            public void run() {
                try {

                    result = new ArrayList<Permission>();

                    Permission[] permissions = getCloudConnection().getInfrastructureManager().getPermissions(gatewayId);

                    for(Permission p : permissions) {
                        // For example, permissions for users A, B and C with username A give B and
                        // C. A permission whose user or user id is null throws here, which ends in
                        // failure.
                        if(!p.getUser().getUserId().equals(username)) {
                            result.add(p);
                        }
                    }

                    if(taskListener != null)
                        taskListener.notifyDone(true, null, result);
                } catch (Exception e) {
                    if(taskListener != null)
                        taskListener.notifyDone(false, e.getMessage(), null);
                }
            }
        });
    }

    /**
     * Reports the failure only; unlike GetAllNotificationsTask, it does not call the base
     * handleError.
     */
    @Override
    protected void handleError(Exception e){
        if(taskListener != null)
            taskListener.notifyDone(false, e.getMessage(), null);
    }
}
