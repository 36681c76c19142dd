/*
 * Signs a user up by passing three string arguments to signUp and notifies the listener from
 * doInBackground. On success the listener gets true with a German confirmation text; on failure it
 * gets false with the exception message. doInBackground itself returns true in both cases.
 */
package app.h2.calrorel.h2app.tasks;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;

/**
 * Task will perform a registration with all data.
 */

public class UserRegistrationTask extends AbstractCloudTask<String, Void, Boolean> {

    private ITaskListener<Void> listener;

    public UserRegistrationTask(CloudConnection connection, ITaskListener<Void> listener) {
        super(connection);

        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            getCloudConnection().signUp(params[0], params[1], params[2]);

            // notify aggregator
            listener.notifyDone(true, "Benutzer registriert.", null);
        } catch (Exception ex) {
            listener.notifyDone(false, ex.getMessage(), null);
        }
        return true;
    }
}
