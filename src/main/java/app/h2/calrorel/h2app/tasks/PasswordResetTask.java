/*
 * Starts a cloud password reset for the account given as the first argument and yields true once
 * forgotPassword returns; no listener is told of the outcome.
 */
package app.h2.calrorel.h2app.tasks;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;

/**
 * Tasks initiates a password reset.
 */

public class PasswordResetTask extends AbstractCloudTask<String, Void, Boolean> {
    public PasswordResetTask(CloudConnection connection) {
        super(connection);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        getCloudConnection().forgotPassword(params[0]);
        return true;
    }
}
