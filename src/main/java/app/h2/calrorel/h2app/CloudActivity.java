package app.h2.calrorel.h2app;

import android.support.v7.app.AppCompatActivity;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;

/**
 * Activiy Base Class for all that require the cloud Connection
 */
public class CloudActivity extends AppCompatActivity {
    private CloudConnection connection;

    /**
     * Created on first call and reused for the life of this activity instance.
     */
    public CloudConnection getCloudConnection() {

        if (connection == null)
            connection = new CloudConnection(this);

        return connection;
    }
}
