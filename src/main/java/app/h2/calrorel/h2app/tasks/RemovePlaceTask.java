/*
 * Deletes a place on a gateway in the cloud, drops any local image assignment for it, marks the
 * permissions cache dirty and broadcasts Place_Removed with the place id. doInBackground stops at
 * the first exception, keeps its message and returns false, so later steps such as the broadcast
 * are skipped. onPostExecute forwards the result and message to the listener.
 */
package app.h2.calrorel.h2app.tasks;

import android.content.Context;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;
import app.h2.calrorel.h2app.cloud.integration.data.PermissionsCache;
import app.h2.calrorel.h2app.messaging.MessagingService;
import app.h2.calrorel.h2app.utility.BosHelper;
import app.h2.calrorel.h2app.utility.PlaceImageAssignment;

/**
 * Task will remove a {@link de.calrorel.h2.api.bos.Place}.
 */

public class RemovePlaceTask extends AbstractCloudTask<Void, Void, Boolean> {
    private String gatewayId;
    private String placeId;
    private String message;
    private ITaskListener<Void> listener;
    private Context context;

    public RemovePlaceTask(CloudConnection connection, String gatewayId, String placeId, Context context,
                           ITaskListener<Void> listener) {
        super(connection);

        this.gatewayId = gatewayId;
        this.placeId = placeId;
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            getCloudConnection().getInfrastructureManager().removePlace(gatewayId, placeId);
            // The image assignment is looked up only after the cloud removal succeeded, so a
            // failed removePlace leaves the local assignment as it was.
            PlaceImageAssignment assignment = BosHelper.getAssignmentForGatewayIdAndPlaceId(context, gatewayId, placeId);

            // A null lookup means there is nothing to remove locally.
            if (assignment != null) {
                BosHelper.removePlaceImageAssignment(context, assignment);
            }

            PermissionsCache.getInstance().getPermissionsCache().markDirty();

            MessagingService.getInstance().sendMessage("Place_Removed", placeId);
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
