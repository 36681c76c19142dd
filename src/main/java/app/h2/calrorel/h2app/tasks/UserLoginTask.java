/*
 * Logs a user in by queuing the afterLogin callback on the cloud connection, signing out any
 * current session and then passing the first two arguments as auth details. Exceptions are only
 * printed, doInBackground returns true regardless and onPostExecute does nothing, so any handling
 * of completion depends on afterLogin.
 */
package app.h2.calrorel.h2app.tasks;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;

/**
 * Task will add Details that will be needed by the initial login of a user.
 */

public class UserLoginTask extends AbstractCloudTask<String, Void, Boolean> {

    private String errorMessage;
    private final Runnable afterLogin;

    public UserLoginTask(CloudConnection connection, Runnable afterLogin) {
        super(connection);

        this.afterLogin = afterLogin;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            getCloudConnection().scheduleAfterLogin(afterLogin);

            getCloudConnection().signOut();

            getCloudConnection().provideAuthDetails(params[0], params[1]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
    }
}
