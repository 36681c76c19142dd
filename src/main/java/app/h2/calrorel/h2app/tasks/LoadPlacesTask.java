/*
 * Fetches one gateway from the infrastructure manager and passes its places to the optional
 * listener. Any exception inside the cloud runnable is caught there and reported as a failure,
 * with the exception message and a null list.
 */
package app.h2.calrorel.h2app.tasks;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;

import de.calrorel.h2.api.bos.Gateway;
import de.calrorel.h2.api.bos.Place;

import java.util.List;

public class LoadPlacesTask extends AbstractCloudThread {

    private ITaskListener<List<Place>> listener;
    private String gatewayId;

    public LoadPlacesTask(CloudConnection connection, String gatewayId, ITaskListener<List<Place>> listener) {
        super(connection);
        this.listener = listener;
        this.gatewayId = gatewayId;
    }

    @Override
    public void run() {
        runInCloud(new Runnable() {
            @Override
            public void run() {
                try {
                    Gateway gw = getCloudConnection().getInfrastructureManager().getGateway(gatewayId);
                    if (listener != null) {
                        // Only the places are delivered, and the rest of the fetched gateway is
                        // discarded. A null gateway makes getPlaces throw, which ends in the catch
                        // below as a failure.
                        listener.notifyDone(true, null, gw.getPlaces());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.notifyDone(false, e.getMessage(), null);
                    }
                }
            }
        });
    }
}
