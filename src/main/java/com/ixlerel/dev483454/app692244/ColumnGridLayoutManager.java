package com.ixlerel.dev483454.app692244;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * A GridLayoutManager that adjusts the number of columns to the width of its RecyclerView.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * The base count, from the constructor or the last outside call to setSpanCount; the widened
     * count goes to the superclass alone. No initializer on purpose: the super constructor sets
     * this through the overridden setSpanCount, and an initializer would reset it afterwards.
     */
    protected int spanCount;

    protected WeakReference<RecyclerView> recyclerViewRef
            = new WeakReference<RecyclerView>(null);

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Get the new span count for this grid recyclerView.
     *
     * @param spanCount the span count suggested by the constructor, or the last call to
     *                  setSpanCount()
     * @return the actual span count the GridLayoutManager will use
     */
    protected final int computeSpanCount(int spanCount) {
        RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView != null) {
            int width = recyclerView.getWidth();
            // A zero width means the view is not laid out yet, so the count is recomputed once
            // layout gives a real width.
            if (width == 0) {
                recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new SpanLayoutListener(recyclerView));
            } else {
                Context context = recyclerView.getContext();
                // Only landscape widens the grid. The result is never below the count passed in.
                if (DisplayUtils.isLandscape(context)) {
                    // target column width derived from the reference screen width
                    int singleColumnWidth = DisplayUtils
                            .getScreenWidth(context) / spanCount;
                    int closestColumnsNum = spanCount;
                    int minimumDifference = Integer.MAX_VALUE;
                    int previousDifference = Integer.MAX_VALUE;
                    // Tries spanCount to spanCount + 8 columns and keeps the one whose width is
                    // closest to the target, stopping once the gap grows. With a screen width of
                    // 1080, spanCount 2 and a view width of 1920, the target is 540. The gaps are
                    // 420, 100 and 60, then 156, so the loop stops and 4 columns are used.
                    for (int i = 0; i < 9; i++) {
                        int numColumns = spanCount + i;
                        int columnWidth = width / numColumns;
                        int columnsDifference = Math.abs(columnWidth - singleColumnWidth);
                        if (columnsDifference < minimumDifference) {
                            minimumDifference = columnsDifference;
                            closestColumnsNum = numColumns;
                        } else if (columnsDifference > previousDifference) {
                            break;
                        }
                        previousDifference = columnsDifference;
                    }


                    return closestColumnsNum;
                }
            }
        }
        return spanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        this.recyclerViewRef = new WeakReference<RecyclerView>(view);
        super.setSpanCount(computeSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view,
                                     RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        this.recyclerViewRef = new WeakReference<RecyclerView>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    protected final class SpanLayoutListener
            implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public SpanLayoutListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        @SuppressWarnings("deprecation")
        public final void onGlobalLayout() {
            // Removed first so the listener runs only once. Below API 16 only the deprecated name
            // exists.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(spanCount));
        }
    }
}
