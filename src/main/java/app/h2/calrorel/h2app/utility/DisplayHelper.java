/*
 * Converts dp to pixels by multiplying with the display density, e.g. 10 dp at density 2.0 gives
 * 20.0 px.
 */
package app.h2.calrorel.h2app.utility;

import android.content.Context;
import android.content.res.Resources;

public class DisplayHelper {

    public static float getPx(int dp, Context context){
        float scale = context.getResources().getDisplayMetrics().density;

        return dp * scale;
    }

    /**
     * Uses the system resources instead of a context.
     */
    public static float getPx(int dp) {
        float scale = Resources.getSystem().getDisplayMetrics().density;

        return dp * scale;
    }
}
