/*
 * Lets a view be switched into or out of a refreshing state.
 */
package app.h2.calrorel.h2app.controls;

public interface IRefreshable {

    void setRefreshing(boolean isRefreshing);
}
