package com.telrerio.modules.treatmentmodule.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A SwipeRefreshLayout whose child is a container holding the list and its empty-state view:
 * the pull starts only when the visible one of them is scrolled to its top.
 */
public class SwipeRefreshLayoutWithEmpty extends SwipeRefreshLayout {

    public SwipeRefreshLayoutWithEmpty(Context context) {
        super(context);
    }

    public SwipeRefreshLayoutWithEmpty(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        for (int c = 0; c < getChildCount(); c++) {
            // The first ViewGroup child is the container; the refresh circle is an ImageView.
            if (getChildAt(c) instanceof ViewGroup) {
                ViewGroup container = (ViewGroup) getChildAt(c);
                for (int i = 0; i < container.getChildCount(); i++) {
                    View child = container.getChildAt(i);
                    if (child.getVisibility() == View.VISIBLE) {
                        return child.canScrollVertically(-1);
                    }
                }
                break;
            }
        }
        return super.canChildScrollUp();
    }
}
