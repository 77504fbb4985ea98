/*
 * Text view that replaces its typeface with FuturaMedium.ttf, obtained from FontCache.getTypeFace,
 * in each of its constructors.
 */
package com.telrerio.naviahelp.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.welronor.drrajuvyas.FontCache;

public class TextViewSemibold extends AppCompatTextView {


    public TextViewSemibold(Context context) {
        super(context);
        applySemiBoldFont(context);
    }

    public TextViewSemibold(Context context, AttributeSet attrs) {
        super(context, attrs);
        applySemiBoldFont(context);
    }

    public TextViewSemibold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Called after super so the font wins over any typeface from XML attributes or the given
        // style.
        applySemiBoldFont(context);
    }

    void applySemiBoldFont(Context context) {
        Typeface tf = FontCache.getTypeFace("FuturaMedium.ttf", context);
        setTypeface(tf);
    }

}
