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
            // fix phone numer
            if (params[2].startsWith("0")) {
                // A leading "0" is replaced by "+49", e.g. "0123" becomes "+49123". Other values
                // pass unchanged.
                params[2] = "+49" + params[2].substring(1);
            }

            // The listener is called inside doInBackground and must be non-null. The method
            // returns true even on failure, so only the listener carries the outcome.
            getCloudConnection().signUp(params[0], params[1], params[2]);

            // notify aggregator
            listener.notifyDone(true, "Benutzer registriert.", null);
        } catch (Exception ex) {
            listener.notifyDone(false, ex.getMessage(), null);
        }
        return true;
    }
}
