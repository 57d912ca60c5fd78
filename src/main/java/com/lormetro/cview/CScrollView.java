/*
 * A ScrollView that passes its new vertical scroll offset to a single listener each time the
 * scroll position changes.
 */
package com.lormetro.cview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scroll position to a listener whenever it changes.
 */
public class CScrollView extends ScrollView {
    /**
     * Holds one listener; setting another replaces it, and null turns reporting off.
     */
    private OnScrollListener onScrollListener;

    public interface OnScrollListener {
        void onScroll(int scrollY);
    }

    public CScrollView(Context context) {
        super(context);
    }

    public CScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Calling super first keeps ScrollView's own handling.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            // Only t, the new offset in pixels from the top, is passed on; the horizontal and old
            // values are dropped.
            onScrollListener.onScroll(t);
        }
    }
}
