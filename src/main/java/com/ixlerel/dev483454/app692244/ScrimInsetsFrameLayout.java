/*
 * A FrameLayout that paints a drawable over the system-window inset bands along its edges, on top
 * of its children. fitSystemWindows records the insets and requests a redraw. draw then paints
 * full-width top and bottom bands and left and right bands between them, so the corners are
 * painted once. The drawable comes from the insetForeground styled attribute and is its callback
 * only while attached.
 */
package com.ixlerel.dev483454.app692244;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ScrimInsetsFrameLayout extends FrameLayout {
    private Drawable insetForeground;

    /**
     * Null until the first fitSystemWindows call; draw paints nothing until then.
     */
    private Rect lastInsets;
    /**
     * Reused for every band so draw allocates nothing per frame.
     */
    private Rect tempRect = new Rect();
    private OnInsetsCallback insetsCallback;

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    /**
     * Drawing is turned off until insets arrive; fitSystemWindows turns it back on when a drawable
     * was given.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.ScrimInsetsFrameLayout, defStyle, 0);
        if (a == null)
            return;
        insetForeground = a.getDrawable(R.styleable.ScrimInsetsFrameLayout_insetForeground);
        a.recycle();
        setWillNotDraw(true);
    }

    @Override
    public void draw(Canvas canvas) {
        // The children are drawn first, so the bands cover them.
        super.draw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (lastInsets != null && insetForeground != null) {
            int sc = canvas.save();
            // Shifting by the scroll offset keeps the bands fixed on screen while the content
            // scrolls. With insets top 24 and bottom 48 in a 480 by 800 view, the top band covers
            // y 0 to 24, the bottom band 752 to 800, and the side bands 24 to 752.
            canvas.translate(getScrollX(), getScrollY());
            // Top
            tempRect.set(0, 0, width, lastInsets.top);
            insetForeground.setBounds(tempRect);
            insetForeground.draw(canvas);
            // Bottom
            tempRect.set(0, height - lastInsets.bottom, width, height);
            insetForeground.setBounds(tempRect);
            insetForeground.draw(canvas);
            // Left
            tempRect.set(0, lastInsets.top, lastInsets.left, height - lastInsets.bottom);
            insetForeground.setBounds(tempRect);
            insetForeground.draw(canvas);
            // Right
            tempRect.set(width - lastInsets.right, lastInsets.top, width, height - lastInsets.bottom);
            insetForeground.setBounds(tempRect);
            insetForeground.draw(canvas);
            canvas.restoreToCount(sc);
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // super is not called, so the insets are not applied as padding; returning true marks them
        // consumed.
        lastInsets = new Rect(insets);
        setWillNotDraw(insetForeground == null);
        android.support.v4.view.ViewCompat.postInvalidateOnAnimation(this);
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Lets an animated drawable invalidate this view; the callback is cleared on detach.
        if (insetForeground != null)
            insetForeground.setCallback(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (insetForeground != null)
            insetForeground.setCallback(null);
    }

    public interface OnInsetsCallback {}

    /**
     * Only stores the callback; the interface declares no methods.
     */
    public void setOnInsetsCallback(OnInsetsCallback insetsCallback) {
        this.insetsCallback = insetsCallback;
    }

}
