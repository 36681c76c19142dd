/*
 * Invites a user, found by name, to a gateway. It resolves the user's id, adds that user as a
 * friend, sends the invite, marks the friends cache dirty and starts a friends reload.
 * doInBackground records a localized message on failure, and onPostExecute passes the outcome and
 * that message to the optional listener.
 */
package app.h2.calrorel.h2app.tasks;

import android.content.Context;

import app.h2.calrorel.h2app.R;
import app.h2.calrorel.h2app.cloud.integration.CloudConnection;
import app.h2.calrorel.h2app.cloud.integration.data.DataCache;

import de.calrorel.h2.api.exceptions.NotFoundException;

public class InviteFriendTask extends AbstractCloudTask<Void, Void, Boolean> {

    private ITaskListener<Void> listener;
    private String name;
    private String gatewayId;
    private Context context;
    /**
     * Stays null on success and is set to a localized string on either failure path.
     */
    private String message;

    public InviteFriendTask(CloudConnection connection, String name, String gatewayId, Context context, ITaskListener<Void> listener) {
        super(connection);
        this.listener = listener;
        this.name = name;
        this.gatewayId = gatewayId;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            String userId = getCloudConnection().getUserManager().getUserId(name);
            getCloudConnection().getUserManager().addFriend(userId);
            getCloudConnection().getInfrastructureManager().invite(userId, gatewayId);
            DataCache.getInstance().getFriendsCache().markDirty();
            new LoadFriendsTask(getCloudConnection(), null).start();
            return true;
        } catch (NotFoundException e) {
            message = context.getString(R.string.user_not_found);
            return false;
        } catch (Exception e) {
            message = context.getString(R.string.error_occured);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (listener != null) {
            listener.notifyDone(success, message, null);
        }
    }
}
