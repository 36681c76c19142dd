/*
 * Starts a LoadHistoricalDataCache thread for every node of every permission target, passing each
 * node id with 0L. The loop runs inside runInCloud and returns once the threads are started,
 * without waiting for them. A null permissions array starts nothing. A node listed under several
 * permissions gets one thread per listing.
 */
package app.h2.calrorel.h2app.tasks;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;

import de.calrorel.h2.api.bos.Node;
import de.calrorel.h2.api.bos.Permission;

/**
 * Task will update the history of all visible {@link de.calrorel.h2.api.bos.Node}s for all
 * {@link de.calrorel.h2.api.bos.Permission}s.
 */

public class UpdateHistoryTask extends AbstractCloudThread {

    public UpdateHistoryTask(CloudConnection connection) {
        super(connection);
    }

    @Override
    public void run() {
        runInCloud(new Runnable() {
            @Override
            public void run() {
                Permission[] permissions = getCloudConnection().getInfrastructureManager().getPermissions();

                if (permissions != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        for (Node n : permissions[i].getTarget().getNodes()) {
                            LoadHistoricalDataCache loadHistoricalDataCache =
                                    new LoadHistoricalDataCache(getCloudConnection(), n.getId(), 0L);
                            loadHistoricalDataCache.start();
                        }
                    }
                }
            }
        });
    }
}
