/*
 * Drops its adapter each time it is detached from the window, so a reattached instance shows an
 * empty list until an adapter is set again; the constructors only pass through to RecyclerView.
 */
package com.ixlerel.dev483454.app692244;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(final Context context) {
        super(context);
    }

    public DetachingRecyclerView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public DetachingRecyclerView(final Context context, final AttributeSet attributeSet, final int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public void onDetachedFromWindow() {
        // Passing true also removes and recycles the child views currently shown.
        super.onDetachedFromWindow();
        // Release the adapter once the view has left the window
        swapAdapter(null, true);
    }
}
