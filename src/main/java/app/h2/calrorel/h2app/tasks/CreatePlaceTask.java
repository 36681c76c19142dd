/*
 * Adds a named place of a given room type under a gateway in the background, then tells the
 * listener whether that worked; the new place id is kept for getId. The permissions cache is
 * marked dirty before the add. After the add, a "Place_Added" message carrying the new id is sent.
 */
package app.h2.calrorel.h2app.tasks;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;
import app.h2.calrorel.h2app.cloud.integration.data.PermissionsCache;
import app.h2.calrorel.h2app.messaging.MessagingService;

public class CreatePlaceTask extends AbstractCloudTask<Void,Void,Boolean> {
    private String gatewayId;
    private de.calrorel.h2.api.bos.RoomType type;
    private String errorMessage;
    private ITaskListener<Void> listener;
    private String name;
    private String id;

    public CreatePlaceTask(CloudConnection cloudConnection, String gatewayId, de.calrorel.h2.api.bos.RoomType type, String name, ITaskListener<Void> listener) {
        super(cloudConnection);
        this.gatewayId = gatewayId;
        this.listener = listener;
        this.type = type;
        // Spaces become underscores, e.g. "Living room" is sent as "Living_room".
        this.name = name.replace(" ", "_");
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            PermissionsCache.getInstance().getPermissionsCache().markDirty();
            id = getCloudConnection().getInfrastructureManager().addPlace(gatewayId, name, "", this.type.toString());
            MessagingService.getInstance().sendMessage("Place_Added", id);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Stays null on success, so the listener then gets a null message.
            errorMessage = e.getMessage();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (listener != null) {
            listener.notifyDone(aBoolean, errorMessage, null);
        }
    }

    /**
     * Null until the add has succeeded.
     */
    public String getId() {
        return id;
    }
}
