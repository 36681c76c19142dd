/*
 * Registers this device's app token with the cloud user manager by wrapping it in an AppAndroid. A
 * failure is caught, printed and turned into a false result, and the exception message is kept in
 * message.
 */
package app.h2.calrorel.h2app.tasks;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;

import de.calrorel.h2.api.bos.AppAndroid;

/**
 * Task will register the token of this app at the cloud.
 */

public class UpdateTokenTask extends AbstractCloudTask<Void, Void, Boolean> {
    private String token;
    private String userId;
    private String message;

    public UpdateTokenTask(CloudConnection connection, String userId, String token) {
        super(connection);

        this.userId = userId;
        this.token = token;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            getCloudConnection().getUserManager().registerUserApp(new AppAndroid(token));
        } catch (Exception ex) {
            ex.printStackTrace();
            message = ex.getMessage();
            return false;
        }

        return true;
    }
}
