/*
 * Callback through which the tasks report an outcome flag, an optional message and a typed result.
 */
package app.h2.calrorel.h2app.tasks;

public interface ITaskListener<T> {
    void notifyDone(Boolean success, String message, T result);
}
