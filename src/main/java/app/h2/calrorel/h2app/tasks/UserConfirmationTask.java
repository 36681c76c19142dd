/*
 * Confirms a sign-up by passing the first two string arguments to confirmSignUp and notifies the
 * listener directly from doInBackground. On success the listener gets a German prompt to log in.
 * On any exception it gets the confirmation_failed string resource, and doInBackground returns
 * false. The Context is kept only to resolve that resource.
 */
package app.h2.calrorel.h2app.tasks;

import android.content.Context;

import app.h2.calrorel.h2app.R;
import app.h2.calrorel.h2app.cloud.integration.CloudConnection;

/**
 * Task will perform a user confirmation.
 */

public class UserConfirmationTask extends AbstractCloudTask<String, Void, Boolean> {

    private String errorMessage;
    private ITaskListener<Void> listener;
    private Context context;

    public UserConfirmationTask(Context context, CloudConnection connection, ITaskListener<Void> listener) {
        super(connection);

        this.listener = listener;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            getCloudConnection().confirmSignUp(params[0], params[1]);
            // notify aggregator
            listener.notifyDone(true, "Bitte loggen sie sich ein.", null);
        } catch (Exception ex) {
            listener.notifyDone(false,
                    context.getString(R.string.confirmation_failed),
                    null);
            return false;
        }
        return true;
    }
}
