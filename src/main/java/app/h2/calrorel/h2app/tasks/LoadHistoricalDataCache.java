/*
 * Asks the cloud to flush a node's history. Nodes already marked loaded are skipped, and the other
 * requests are throttled per node through a map of last-request times. The map and the loaded-id
 * list are both static, so every instance shares them. markLoaded adds an id, and clear empties
 * the list but leaves the timestamps.
 */
package app.h2.calrorel.h2app.tasks;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadHistoricalDataCache extends AbstractCloudThread {

    private ITaskListener<List<Void>> listener;
    public static List<String> loadedIds = new ArrayList<>();
    private String nodeId;
    private long since;
    private String errorMessage;
    private static Map<String, Long> updateTimestamps;

    public LoadHistoricalDataCache(CloudConnection connection, String nodeId, long since) {
        super(connection);
        this.nodeId = nodeId;
        this.since = since;
        LoadHistoricalDataCache.this.listener = listener;
        if (updateTimestamps == null) {
            updateTimestamps = new HashMap<>();
        }
    }

    @Override
    public void run() {
        runInCloud(new Runnable() {
            @Override
            public void run() {
                // A node passed to markLoaded is skipped whatever its timestamp says.
                if (!loadedIds.contains(nodeId)) {
                    // flush at most once every 10 seconds per node
                    if (!updateTimestamps.containsKey(nodeId) || System.currentTimeMillis() - updateTimestamps.get(nodeId) >= 10000) {
                        // The stamp is taken when the request is made. Example: a run at 0 ms
                        // blocks a run at 9000 ms, and a run at 10000 ms goes ahead.
                        updateTimestamps.put(nodeId, System.currentTimeMillis());
                        since = 0L;
                        getCloudConnection().getInfrastructureManager().flushHistory(nodeId, (int) since);
                    }
                }
            }
        });
    }

    public static void markLoaded(String nodeId) {
        // Adding the same id twice leaves a single entry.
        if (!loadedIds.contains(nodeId)) {
            loadedIds.add(nodeId);
        }
    }

    public static void clear() {
        loadedIds.clear();
    }
}
