// Stand-in for MPAndroidChart 2.x ChartAnimator: no animation is ever started, so both phases stay 1.
package com.github.mikephil.charting.animation;

public class ChartAnimator {
    public float getPhaseX() { return 1f; }

    public float getPhaseY() { return 1f; }
}
