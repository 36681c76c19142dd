/*
 * Draws horizontal lines in one colour, 1 px wide, at the positions its provider returns. The
 * provider is asked again on each onDraw, so the lines follow its current size; it must be
 * non-null.
 */
package app.h2.calrorel.h2app.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class GridBackgroundLines extends View {

    private IBackgroundLineProvider provider;

    private int color;

    public GridBackgroundLines(Context context, IBackgroundLineProvider provider, int color) {
        super(context);

        this.provider = provider;
        this.color = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Paint p = new Paint();
        p.setColor(color);
        p.setStrokeWidth(1);

        for (IBackgroundLineProvider.GridBackgroundLine line : this.provider.getLines()) {
            canvas.drawLine(
                    line.getStartX(),
                    line.getY(),
                    line.getStopX(),
                    line.getY(),
                    p);
        }
    }


}
