/*
 * Base class for AsyncTask operations against the cloud API. runInCloud executes a Runnable; on an
 * ApiClientException, whether thrown directly or as the cause inside an
 * UndeclaredThrowableException, it asks the CloudConnection to log in. The Runnable is re-run
 * after login unless the error message mentions "expired". Other exceptions are printed and
 * dropped.
 */
package app.h2.calrorel.h2app.tasks;

import android.os.AsyncTask;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;

import com.amazonaws.mobileconnectors.apigateway.ApiClientException;

import java.lang.reflect.UndeclaredThrowableException;

public abstract class AbstractCloudTask<Request, Progress, Response> extends AsyncTask<Request, Progress, Response> {

    private CloudConnection cloudConnection;

    public AbstractCloudTask(CloudConnection cloudConnection) {
        this.cloudConnection = cloudConnection;
    }

    protected CloudConnection getCloudConnection() {
        return this.cloudConnection;
    }

    protected void runInCloud(Runnable r) {
        try {
            r.run();
        } catch (UndeclaredThrowableException und) {
            und.printStackTrace();
            // Unwraps two levels, the undeclared throwable and then its cause; an
            // ApiClientException at any other depth is not recognised.
            Throwable cause = und.getUndeclaredThrowable().getCause();
            if (cause instanceof ApiClientException) {
                loginAndRedo(r, cause);
            }
        } catch (ApiClientException e) {
            e.printStackTrace();
            loginAndRedo(r, e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loginAndRedo(final Runnable r, Throwable e) {
        // An "expired" message only requests login with false and schedules no retry. Any other
        // client error first registers the retry and then requests login with true, so the retry
        // is queued before the login can complete.
        if (e.getMessage().contains("expired")) {
            getCloudConnection().requestLogin(false);
        } else {
            getCloudConnection().scheduleAfterLogin(new Runnable() {
                @Override
                public void run() {
                    // The retry goes through runInCloud again, so a second client error starts
                    // another login cycle.
                    runInCloud(r);
                }
            });
            getCloudConnection().requestLogin(true);
        }
    }
}
