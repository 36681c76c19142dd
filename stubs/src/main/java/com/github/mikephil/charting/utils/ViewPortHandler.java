// Stand-in for MPAndroidChart 2.x ViewPortHandler: the view size, the content area inside the offsets, and the x zoom.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
    private float mWidth, mHeight, mLeft, mTop, mRight, mBottom;
    // x zoom, and the part of the zoomed content scrolled off to the left (0 .. 1 - 1/scale)
    float mScaleX = 1f, mShiftX;

    public void setChartDimens(float width, float height) {
        mWidth = width;
        mHeight = height;
    }

    public void restrainViewPort(float left, float top, float right, float bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    public float contentLeft() { return mLeft; }

    public float contentTop() { return mTop; }

    public float contentRight() { return mWidth - mRight; }

    public float contentBottom() { return mHeight - mBottom; }

    public float contentWidth() { return contentRight() - mLeft; }

    public float contentHeight() { return contentBottom() - mTop; }

    public float offsetRight() { return mRight; }

    public float getChartWidth() { return mWidth; }

    public float getChartHeight() { return mHeight; }

    public boolean isInBoundsX(float x) {
        return x >= mLeft - 1 && x <= contentRight() + 1;
    }

    public float getScaleX() { return mScaleX; }

    public float getShiftX() { return mShiftX; }

    public void setMinimumScaleX(float scale) {
        mScaleX = Math.max(mScaleX, scale);
    }

    /** Scrolls so that the given fraction of the x range sits in the middle, as far as the content allows. */
    public void centerX(float fraction) {
        mShiftX = Math.max(0, Math.min(fraction - 0.5f / mScaleX, 1 - 1 / mScaleX));
    }
}
