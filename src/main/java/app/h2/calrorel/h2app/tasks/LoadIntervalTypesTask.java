package app.h2.calrorel.h2app.tasks;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;

import de.calrorel.h2.api.bos.IntervalType;

import java.util.Arrays;
import java.util.List;

/**
 * Fetches the available interval types.
 */
public class LoadIntervalTypesTask extends AbstractCloudTask<Void, Void, Boolean> {

    private ITaskListener<List<IntervalType>> listener;
    private String message;
    private List<IntervalType> result;

    public LoadIntervalTypesTask(CloudConnection connection, ITaskListener<List<IntervalType>> listener) {
        super(connection);
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // Arrays.asList returns a fixed-size list backed by the array, so listeners cannot add
            // or remove entries.
            result = Arrays.asList(getCloudConnection().getInfrastructureManager().getIntervalTypes());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            this.message = e.getMessage();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (listener != null) {
            listener.notifyDone(success, message, result);
        }
    }
}
