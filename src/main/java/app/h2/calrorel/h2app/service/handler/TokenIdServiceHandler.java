/*
 * When Firebase issues a new instance token, an UpdateTokenTask is started that registers the
 * token together with the last stored username. The CloudConnection is either injected or created
 * with a null argument.
 */
package app.h2.calrorel.h2app.service.handler;

import android.os.AsyncTask;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;
import app.h2.calrorel.h2app.tasks.UpdateTokenTask;
import app.h2.calrorel.h2app.utility.Preferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Firebase instance-ID service. A refreshed token is registered at the cloud.
 */
public class TokenIdServiceHandler extends FirebaseInstanceIdService {
    private static final String FRIENDLY_ENGAGE_TOPIC = "friendly_engage";

    private final CloudConnection connection;

    public TokenIdServiceHandler() {
        // Android instantiates services through the no-argument constructor, which supplies a
        // default CloudConnection.
        this(new CloudConnection(null));
    }

    public TokenIdServiceHandler(final CloudConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onTokenRefresh() {
        // THREAD_POOL_EXECUTOR lets the update run in parallel with other AsyncTasks instead of
        // queuing on the serial executor.
        new UpdateTokenTask(connection, Preferences.getInstance().get("LastUsername", this), FirebaseInstanceId.getInstance().getToken()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
