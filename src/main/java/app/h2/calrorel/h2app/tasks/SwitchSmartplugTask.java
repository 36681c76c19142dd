package app.h2.calrorel.h2app.tasks;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * Task will be used to control a smartplug.
 */

public class SwitchSmartplugTask extends AsyncTask<Void, Void, Boolean> {
    private boolean on;

    private Activity context;
    private String ip;
    private Boolean result;

    private ITaskListener<Void> listener;

    public SwitchSmartplugTask(ITaskListener<Void> listener, String ip, boolean on, Activity context) {
        this.listener = listener;
        this.on = on;
        this.context = context;
        this.ip = ip;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // TODO: not yet implemented.
        return false;
    }

    /**
     * AsyncTask calls this on the main thread with the doInBackground result. The message and
     * payload passed on are always null.
     */
    @Override
    protected void onPostExecute(Boolean success) {
        if (listener != null) {
            listener.notifyDone(success, null, null);
        }
    }
}
