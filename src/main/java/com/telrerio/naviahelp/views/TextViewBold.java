/*
 * Text view that replaces its typeface with FuturaHeavy.ttf, obtained from FontCache.getTypeFace,
 * whichever constructor creates it.
 */
package com.telrerio.naviahelp.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.welronor.drrajuvyas.FontCache;

public class TextViewBold extends AppCompatTextView {


    public TextViewBold(Context context) {
        super(context);
        // Applied after super so it replaces any typeface set from XML attributes or styles.
        applySemiBoldFont(context);
    }

    public TextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        applySemiBoldFont(context);
    }

    public TextViewBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applySemiBoldFont(context);
    }

    void applySemiBoldFont(Context context) {
        Typeface tf = FontCache.getTypeFace("FuturaHeavy.ttf", context);
        setTypeface(tf);
    }

}
