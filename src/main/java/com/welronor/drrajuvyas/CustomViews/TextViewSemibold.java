/*
 * A TextView whose three constructors all call applySemiBoldFont. That method sets the semibold
 * font asset, taken from FontCache, so every instance shows that face however it was created.
 */
package com.welronor.drrajuvyas.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welronor.drrajuvyas.FontCache;

public class TextViewSemibold extends TextView {


    public TextViewSemibold(Context context) {
        super(context);
        applySemiBoldFont(context);

    }

    public TextViewSemibold(Context context, AttributeSet attrs) {
        super(context, attrs);
        applySemiBoldFont(context);
    }

    public TextViewSemibold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applySemiBoldFont(context);

    }

    /**
     * This runs after super() in each constructor, so the view is already set up when its typeface
     * is replaced.
     */
    void applySemiBoldFont(Context context) {
        setTypeface(FontCache.getTypeFace("SourceSansPro_Semibold.otf", context));
    }
}
