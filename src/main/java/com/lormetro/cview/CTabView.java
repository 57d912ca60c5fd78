/*
 * A horizontal tab bar. setViewPager builds one equal-width CTabItem per page from the pager's
 * adapter, so the adapter must already be set on the pager and must implement
 * OnItemIconTextSelectListener. A tap jumps to its page without animation. A page change listener
 * crossfades the two neighbouring tabs during a drag and snaps the highlight on selection and when
 * scrolling stops. A listener given to setOnPageChangeListener receives all three callbacks after
 * the bar updates itself.
 */
package com.lormetro.cview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The bottom tab bar: one {@link CTabItem} per page of a ViewPager (its direct children). The
 * pager's adapter supplies icons and titles through {@link OnItemIconTextSelectListener}; a tap
 * switches the page and the highlight follows the pager.
 */
public class CTabView extends LinearLayout {
    private ViewPager viewPager;
    /**
     * Optional listener that receives each pager callback after the bar's own handling.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Implemented by the pager's adapter to supply each page's icons and title.
     */
    public interface OnItemIconTextSelectListener {
        /** {selected icon, normal icon} of the page. */
        int[] onIconSelect(int position);

        /**
         * The title shown under the page's icons.
         */
        String onTextSelect(int position);
    }

    public CTabView(Context context) {
        this(context, null);
    }

    public CTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        PagerAdapter adapter = pager.getAdapter();
        // The cast throws ClassCastException if the adapter does not implement the interface.
        OnItemIconTextSelectListener source = (OnItemIconTextSelectListener) adapter;
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // icons[0] is the selected icon and icons[1] the normal one, matching the CTabItem
            // constructor order.
            int[] icons = source.onIconSelect(i);
            CTabItem item = new CTabItem(getContext(), icons[0], icons[1], source.onTextSelect(i));
            final int position = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // false skips the smooth scroll, so the tabs in between do not blend on the
                    // way.
                    viewPager.setCurrentItem(position, false);
                }
            });
            // Zero width with weight 1 gives every tab an equal share of the bar.
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Highlights the pager's current page before any scroll event arrives.
        select(pager.getCurrentItem());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Position 0 at offset 0.3 sets tab 0 to 0.7 and tab 1 to 0.3. Offset 0 means
                // settled, and the last page has no right neighbour, so both cases are skipped.
                if (positionOffset > 0 && position + 1 < getChildCount()) {
                    ((CTabItem) getChildAt(position)).setTabAlpha(1 - positionOffset);
                    ((CTabItem) getChildAt(position + 1)).setTabAlpha(positionOffset);
                }
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Snaps all tabs to fully on or off for the newly selected page.
                select(position);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Idle resets every tab, clearing partial blends left when a drag ends back on the
                // same page.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    select(viewPager.getCurrentItem());
                }
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * Replaces any listener set before, and null stops forwarding.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Exactly one tab is set to 1 and the rest to 0; a position outside the range leaves all tabs
     * normal.
     */
    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((CTabItem) getChildAt(i)).setTabAlpha(i == position ? 1 : 0);
        }
    }
}
