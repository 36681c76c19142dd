package app.h2.calrorel.h2app.service.handler;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;

import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Firebase instance-ID service. Its token refresh callback does nothing.
 */
public class TokenIdServiceHandler extends FirebaseInstanceIdService {
    private static final String FRIENDLY_ENGAGE_TOPIC = "friendly_engage";

    private final CloudConnection connection;

    public TokenIdServiceHandler(final CloudConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onTokenRefresh() {
    }
}
