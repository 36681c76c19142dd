/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package app.h2.calrorel.h2app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "app.h2.calrorel.h2app.permission.C2D_MESSAGE";
    }
}
