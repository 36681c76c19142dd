// Stand-in for MPAndroidChart 2.x Transformer: maps chart values (x index, y) to pixels in the content area.
package com.github.mikephil.charting.utils;

public class Transformer {
    private final ViewPortHandler mViewPortHandler;
    private float mXMin, mDeltaX = 1, mYMin, mDeltaY = 1;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    public void prepare(float xMin, float deltaX, float yMin, float deltaY) {
        mXMin = xMin;
        mDeltaX = deltaX;
        mYMin = yMin;
        mDeltaY = deltaY;
    }

    /** Converts x,y pairs in place. */
    public void pointValuesToPixel(float[] pts) {
        ViewPortHandler v = mViewPortHandler;
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = v.contentLeft() + ((pts[i] - mXMin) / mDeltaX - v.mShiftX) * v.contentWidth() * v.mScaleX;
            pts[i + 1] = v.contentBottom() - (pts[i + 1] - mYMin) / mDeltaY * v.contentHeight();
        }
    }
}
