/*
 * A TextView whose three constructors all call applySemiBoldFont. That method sets the bold font
 * asset, taken from FontCache, so the view shows the bold face whether it is built in code or
 * inflated from XML.
 */
package com.welronor.drrajuvyas.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welronor.drrajuvyas.FontCache;

public class TextViewBold extends TextView {


    public TextViewBold(Context context) {
        super(context);
        applySemiBoldFont(context);

    }

    public TextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        applySemiBoldFont(context);
    }

    public TextViewBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applySemiBoldFont(context);

    }

    /**
     * This runs after super() in each constructor, so the view is already set up when its typeface
     * is replaced.
     */
    void applySemiBoldFont(Context context) {
        setTypeface(FontCache.getTypeFace("SourceSansPro_Bold.otf", context));
    }
}
