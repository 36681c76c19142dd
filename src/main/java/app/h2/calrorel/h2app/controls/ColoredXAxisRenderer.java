/*
 * Draws x-axis labels and marks one of them as highlighted in bold highlightColor, with all the
 * rest in normalColor. On each drawLabels pass it steps through the label indices by the label
 * modulus and takes one less than the last index reached as the highlight index. It then reports
 * that index to the optional listener and lets the base renderer lay out the labels, which calls
 * drawLabel for each one. A value given to setCurrentHighlightIndex lasts only until the next
 * pass.
 */
package app.h2.calrorel.h2app.controls;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class ColoredXAxisRenderer extends XAxisRenderer {

    private int highlightColor;

    private int normalColor;

    /**
     * drawLabel compares each label's xIndex against this.
     */
    private int currentHighlightIndex;

    private ISelectionListener selectionListener;

    public ColoredXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans, int highlightColor, int normalColor, ISelectionListener selectionListener) {
        super(viewPortHandler, xAxis, trans);

        this.highlightColor = highlightColor;
        this.normalColor = normalColor;
        this.selectionListener = selectionListener;
    }

    @Override
    protected void drawLabels(Canvas c, float pos, PointF anchor) {

        int lastLabel = mMinX;
        float[] position = new float[]{0, 0};
        // e.g. mMinX 0, mMaxX 10 and modulus 3 visit 0, 3, 6 and 9, so lastLabel ends at 9 and the
        // highlight index becomes 8.
        for (int i = mMinX; i <= mMaxX; i += mXAxis.mAxisLabelModulus) {

            lastLabel = i;

            position[0] = i;

            mTrans.pointValuesToPixel(position);

            if (mViewPortHandler.isInBoundsX(position[0]) && mXAxis.getValues().size() > 0) {

                String label = mXAxis.getValues().get(i);

                if (mXAxis.isAvoidFirstLastClippingEnabled()) {

                    // avoid clipping of the last
                    if (i == mXAxis.getValues().size() - 1 && mXAxis.getValues().size() > 1) {

                        float width = Utils.calcTextWidth(mAxisLabelPaint, label);

                        if (width > mViewPortHandler.offsetRight() * 2
                                && position[0] + width > mViewPortHandler.getChartWidth())
                            position[0] -= width / 2;

                        // avoid clipping of the first
                    } else if (i == 0) {

                        float width = Utils.calcTextWidth(mAxisLabelPaint, label);
                        position[0] += width / 2;
                    }
                }

            }
        }
        currentHighlightIndex = lastLabel -1;

        // The listener is told on every label pass, whether or not the index changed.
        if(this.selectionListener != null){
            selectionListener.selectedIndexChanged(currentHighlightIndex);
        }

        super.drawLabels(c, pos, anchor);
    }

    @Override
    protected void drawLabel(Canvas c, String formattedLabel, int xIndex, float x, float y, PointF anchor, float angleDegrees) {
        float drawOffsetX = 0.f;
        float drawOffsetY = 0.f;


        Rect mDrawTextRectBuffer = new Rect();
        Paint.FontMetrics mFontMetricsBuffer = new Paint.FontMetrics();
        float lineHeight = mAxisLabelPaint.getFontMetrics(mFontMetricsBuffer);

        mAxisLabelPaint.getTextBounds(formattedLabel, 0, formattedLabel.length(), mDrawTextRectBuffer);
        // Subtracting the bounds' left edge and adding the ascent make (x, y) the top-left corner
        // of the text instead of its baseline start.
        drawOffsetX -= mDrawTextRectBuffer.left;
        drawOffsetY += -mFontMetricsBuffer.ascent;


        final Paint.Align originalTextAlign = mAxisLabelPaint.getTextAlign();
        mAxisLabelPaint.setTextAlign(Paint.Align.LEFT);

        // draw origin in the center of the label
        if (anchor.x != 0.f || anchor.y != 0.f) {

            // calculate the offset from the center of the label
            drawOffsetX -= mDrawTextRectBuffer.width() * anchor.x;
            // The anchor scales the shift; e.g. anchor x 0.5 with a 40 px wide label moves it 20
            // px left so it is centred on x.
            drawOffsetY -= lineHeight * anchor.y;
        }

        // add offsets for x and y position
        drawOffsetX += x;
        drawOffsetY += y;

        // Both branches set the colour and the bold flag, so the shared paint never carries one
        // label's style over to the next.
        if(xIndex == currentHighlightIndex) {
            mAxisLabelPaint.setColor(highlightColor);
            mAxisLabelPaint.setFakeBoldText(true);
        } else {
            mAxisLabelPaint.setColor(normalColor);
            mAxisLabelPaint.setFakeBoldText(false);
        }

        c.drawText(formattedLabel, drawOffsetX, drawOffsetY, mAxisLabelPaint);

        // Restores the alignment that was forced to LEFT above, which the offsets rely on.
        mAxisLabelPaint.setTextAlign(originalTextAlign);

    }


    public void setCurrentHighlightIndex(int currentHighlightIndex) {
        this.currentHighlightIndex = currentHighlightIndex;
    }

    /**
     * Receives the index computed in each drawLabels pass.
     */
    public interface ISelectionListener{
        void selectedIndexChanged(int currentHighlightIndex);
    }
}
