/*
 * Draws a row of page dots for a ViewPager and keeps the highlighted dot in step with the selected
 * page. setViewPager builds one plain View per adapter page and registers this view as the pager's
 * page listener. On each page change, select repaints every dot, so exactly the dot at the current
 * position shows the selected drawable. The dot count is read once per setViewPager call, so a
 * changed adapter needs another call.
 */
package com.welronor.drrajuvyas;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Page-dot indicator for a ViewPager: one dot per page, the current page's dot highlighted.
 */
public class ViewDot extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * The pager now followed, kept so that a later setViewPager can unregister this listener from
     * it before switching pagers.
     */
    private ViewPager viewPager;

    public ViewDot(Context context) {
        super(context);
        init();
    }

    public ViewDot(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors end here, so dots always line up left to right and sit centred whatever
     * the view's size.
     */
    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Builds one dot per page of the pager's current adapter and follows its page changes.
     */
    public void setViewPager(ViewPager viewPager) {
        // Without this, the old pager would keep calling onPageSelected and move dots that now
        // belong to another pager.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        // Old dots are cleared first, so calling again rebuilds the row instead of adding to it.
        removeAllViews();
        // viewPager must not be null. A pager with no adapter gets zero dots.
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        int size = getResources().getDimensionPixelSize(R.dimen.home_dot_size);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            // Half a dot of margin on each side gives a gap of one full dot between neighbours;
            // with size 8px the dots sit 8px apart.
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
        }
        viewPager.addOnPageChangeListener(this);
        // Dots start with no background until select runs, so this paints them and marks the
        // pager's current page.
        select(viewPager.getCurrentItem());
    }

    /**
     * A position outside 0..count-1 leaves every dot in the default look.
     */
    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackgroundResource(i == position ? R.drawable.home_dot_selected : R.drawable.home_dot_default);
            getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Only this callback moves the highlight, so the dot jumps when a page settles, not while
     * dragging.
     */
    @Override
    public void onPageSelected(int position) {
        select(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
