/*
 * Thread-based counterpart of AbstractCloudTask with the same login-and-retry handling of
 * ApiClientException. It adds a handleError hook that subclasses override to react to other
 * exceptions. Subclasses call runInCloud from run(), so all the work, including retries started
 * after login, runs off the caller's thread.
 */
package app.h2.calrorel.h2app.tasks;

import app.h2.calrorel.h2app.cloud.integration.CloudConnection;

import com.amazonaws.mobileconnectors.apigateway.ApiClientException;

import java.lang.reflect.UndeclaredThrowableException;

public abstract class AbstractCloudThread extends Thread {

    private CloudConnection cloudConnection;

    public AbstractCloudThread(CloudConnection cloudConnection) {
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
            Throwable cause = und.getUndeclaredThrowable().getCause();
            if (cause instanceof ApiClientException) {
                loginAndRedo(r, cause);
            }
        } catch (ApiClientException e) {
            e.printStackTrace();
            loginAndRedo(r, e);
        } catch (Exception e) {
            e.printStackTrace();
            // Only exceptions that are not client errors reach handleError; client errors take the
            // login path instead.
            handleError(e);
        }
    }

    private void loginAndRedo(final Runnable r, Throwable e) {
        // An "expired" message requests login with false and does not retry; any other message
        // schedules the retry before requesting login with true.
        if (e.getMessage().contains("expired")) {
            getCloudConnection().requestLogin(false);
        } else {
            getCloudConnection().scheduleAfterLogin(new Runnable() {
                @Override
                public void run() {
                    runInCloud(r);
                }
            });
            getCloudConnection().requestLogin(true);
        }
    }

    /**
     * No-op by default, so failures are only printed unless a subclass overrides this.
     */
    protected void handleError(Exception e) {
    }
}
