/*
 * Resolves a gateway owner's display name in two steps. First the owner's user id comes from
 * OwnerCache, or on a cache miss from the cloud, after which it is cached. Then the name comes
 * from a GetUsernameTask, and the listener is called from that task's callback. If the owner
 * lookup fails, including when the gateway has no owner, the listener gets false with an empty
 * message.
 */
package app.h2.calrorel.h2app.tasks;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;
import app.h2.calrorel.h2app.cloud.integration.data.OwnerCache;

public class GetOwnerNameTask extends AbstractCloudThread {

    private String gatewayId;
    private ITaskListener<String> listener;

    public GetOwnerNameTask(CloudConnection cloudConnection, String gatewayId, ITaskListener<String> listener) {
        super(cloudConnection);
        this.gatewayId = gatewayId;
        this.listener = listener;
    }

    @Override
    public void run() {

        final String userId = OwnerCache.getInstance().getUserId(gatewayId);
        if (userId == null) {
            runInCloud(new Runnable() {
                @Override
                public void run() {
                    try {
                        String uId = getCloudConnection().getInfrastructureManager().getOwner(gatewayId).getUserId();
                        OwnerCache.getInstance().storeUserId(gatewayId, uId);
                        getUserName(uId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.notifyDone(false, "", null);
                    }
                }
            });
        } else {
            getUserName(userId);
        }
    }

    /**
     * Passes GetUsernameTask's outcome straight through, with a null result on failure.
     */
    private void getUserName(String userId) {
        new GetUsernameTask(getCloudConnection(), userId, new ITaskListener<String>() {
            @Override
            public void notifyDone(Boolean success, String message, String result) {
                if(success) {
                    listener.notifyDone(true, null, result);
                }
                else {
                    listener.notifyDone(false, message, null);
                }
            }
        }).start();
    }

}
