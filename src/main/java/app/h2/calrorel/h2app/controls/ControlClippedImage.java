/*
 * An ImageView that draws its image only inside the window area of another view and redraws
 * whenever that view's layout changes. It adds the layout listener when attached to a window and
 * removes it on detach.
 */
package app.h2.calrorel.h2app.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows its image only where the clipped view covers it, e.g. a blurred background behind a form.
 */
public class ControlClippedImage extends ImageView {

    private View clippedView;

    /**
     * A layout change of the clipped view doesn't redraw this view by itself, so this listener
     * invalidates it.
     */
    private View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            invalidate();
        }
    };

    public ControlClippedImage(Context context, View clippedView) {
        super(context);
        this.clippedView = clippedView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        clippedView.addOnLayoutChangeListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        clippedView.removeOnLayoutChangeListener(layoutListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clipped view's bounds relative to this view
        int[] own = new int[2];
        int[] clipped = new int[2];
        getLocationInWindow(own);
        clippedView.getLocationInWindow(clipped);
        // Example: this view at (0,100) in the window and the clipped view at (20,300) give a clip
        // starting at (20,200), as wide and as high as the clipped view.
        int left = clipped[0] - own[0];
        int top = clipped[1] - own[1];

        canvas.save();
        canvas.clipRect(left, top, left + clippedView.getWidth(), top + clippedView.getHeight());
        super.onDraw(canvas);
        // Restoring removes the clip, so later drawing on this canvas is not clipped.
        canvas.restore();
    }
}
