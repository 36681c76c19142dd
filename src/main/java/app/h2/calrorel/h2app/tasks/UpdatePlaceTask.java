/*
 * Renames a place on a gateway in the cloud, marks the permissions cache dirty and reports success
 * or the exception message to the listener from onPostExecute. The name is normalized in the
 * constructor, which modifies the Place object passed in: spaces turn into underscores, e.g.
 * "Living Room" becomes "Living_Room".
 */
package app.h2.calrorel.h2app.tasks;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;
import app.h2.calrorel.h2app.cloud.integration.data.PermissionsCache;

import de.calrorel.h2.api.bos.Place;
import de.calrorel.h2.api.bos.Rule;

import java.util.List;

/**
 * Task will update a {@link de.calrorel.h2.api.bos.Place}.
 */

public class UpdatePlaceTask extends AbstractCloudTask<Void, Void, Boolean> {

    private Place place;
    private List<Rule> rules;
    private String gatewayId;
    private String message;
    private ITaskListener<Void> listener;

    public UpdatePlaceTask(CloudConnection connection, String gatewayId, Place place,
                           ITaskListener<Void> listener) {
        super(connection);

        this.listener = listener;
        this.place = place;
        this.place.setName(place.getName().replace(" ", "_"));
        this.gatewayId = gatewayId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // An exception from renamePlace skips the cache invalidation and returns false.
            getCloudConnection().getInfrastructureManager().renamePlace(gatewayId, place.getId(), place.getName());

            // finally mark entries as dirty
            PermissionsCache.getInstance().getPermissionsCache().markDirty();
        } catch (Exception ex) {
            ex.printStackTrace();
            message = ex.getMessage();
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (listener != null) {
            listener.notifyDone(success, message, null);
        }
    }
}
