/*
 * Resolves a user id to a display name. It answers from the shared name cache when that has a
 * name, and otherwise asks the cloud user manager and stores the fetched name in the cache. The
 * listener gets either success with the name, or failure with an empty message and a null name.
 */
package app.h2.calrorel.h2app.tasks;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;
import app.h2.calrorel.h2app.cloud.integration.data.NameCache;

public class GetUsernameTask extends AbstractCloudThread {

    private ITaskListener<String> listener;
    private String userId;

    public GetUsernameTask(CloudConnection connection, String userId, ITaskListener<String> taskListener) {
        super(connection);
        this.listener = taskListener;
        this.userId = userId;
    }

    @Override
    public void run() {
        String cacheName = NameCache.getInstance().getName(userId);
        // A null from the cache is the miss case, and only a miss leads to a cloud lookup.
        if (cacheName != null) {
            listener.notifyDone(true, null, cacheName);
        } else {
            runInCloud(new Runnable() {
                @Override
                public void run() {
                    try {
                        String name = getCloudConnection().getUserManager().getUserName(userId);
                        NameCache.getInstance().storeName(userId, name);
                        listener.notifyDone(true, null, name);
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.notifyDone(false, "", null);
                    }
                }
            });
        }
    }

    @Override
    protected void handleError(Exception e) {
        super.handleError(e);
        listener.notifyDone(false, "", null);
    }
}
