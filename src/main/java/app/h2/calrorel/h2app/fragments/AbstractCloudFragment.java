/*
 * Base fragment that runs cloud calls and recovers from API client errors by asking for a login.
 * runInCloud runs the task directly. An ApiClientException, or one found as the cause of the
 * throwable wrapped in an UndeclaredThrowableException, goes to loginAndRedo, and any other
 * exception is only printed. When the message mentions "expired", the login is requested with
 * false and the task is dropped. Any other client error queues the same task to run again through
 * runInCloud after login and then requests login with true.
 */
package app.h2.calrorel.h2app.fragments;

import android.support.v4.app.Fragment;

import app.h2.calrorel.h2app.CloudActivity;
import app.h2.calrorel.h2app.cloud.integration.CloudConnection;

import com.amazonaws.mobileconnectors.apigateway.ApiClientException;

import java.lang.reflect.UndeclaredThrowableException;

public abstract class AbstractCloudFragment extends Fragment {

    protected void runInCloud(Runnable r) {
        try {
            r.run();
        } catch (UndeclaredThrowableException e) {
            e.printStackTrace();
            Throwable cause = e.getUndeclaredThrowable().getCause();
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
        if (e.getMessage().contains("expired")) {
            getCloudConnection().requestLogin(false);
        } else {
            CloudConnection.scheduleAfterLogin(new Runnable() {
                @Override
                public void run() {
                    runInCloud(r);
                }
            });
            getCloudConnection().requestLogin(true);
        }
    }

    public CloudConnection getCloudConnection() {
        // The hosting activity must be a CloudActivity, or this cast throws.
        return ((CloudActivity) getActivity()).getCloudConnection();
    }

}
