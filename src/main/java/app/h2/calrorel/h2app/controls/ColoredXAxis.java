/*
 * X axis that also carries a label background colour, set directly or from a hex string, plus a
 * flag that turns the background on; the string form goes through Color.parseColor, which throws
 * on an unparseable string.
 */
package app.h2.calrorel.h2app.controls;

import android.graphics.Color;

import com.github.mikephil.charting.components.XAxis;

public class ColoredXAxis extends XAxis {

    private int mXAxisLabelBackgroundColor = Color.argb(200, 140, 234, 255);

    private boolean mEnableLabelBackground = false;

    public void setLabelBackgroundColor(int color) {
        mXAxisLabelBackgroundColor = color;
    }

    public void setLabelBackgroundColor(String colorHex) {
        mXAxisLabelBackgroundColor = Color.parseColor(colorHex);
    }

    public int getXAxisLabelBackgroundColor() {
        return mXAxisLabelBackgroundColor;
    }

    public void setDrawLabelBackground(boolean enable) {
        mEnableLabelBackground = enable;
    }
}
