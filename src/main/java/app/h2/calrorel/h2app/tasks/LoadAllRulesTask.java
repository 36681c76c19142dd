/*
 * Reads every permission from the infrastructure manager and starts a separate LoadRulesTask, with
 * no listener, for each node of each permission's target. The fetched rules therefore only end up
 * in the SensorRuleManager cache that LoadRulesTask fills.
 */
package app.h2.calrorel.h2app.tasks;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;

import de.calrorel.h2.api.bos.Node;
import de.calrorel.h2.api.bos.Permission;

public class LoadAllRulesTask extends AbstractCloudThread {

    public LoadAllRulesTask(CloudConnection connection) {
        super(connection);
    }

    @Override
    public void run() {
        runInCloud(new Runnable() {
            @Override
            public void run() {
                Permission[] p = getCloudConnection().getInfrastructureManager().getPermissions();
                // A null permissions array starts no loads at all.
                if (p != null) {
                    for (int i = 0; i < p.length; i ++) {
                        for (Node n : p[i].getTarget().getNodes()) {
                            new LoadRulesTask(getCloudConnection(), n.getId(), null).start();
                        }
                    }
                }
            }
        });
    }
}
