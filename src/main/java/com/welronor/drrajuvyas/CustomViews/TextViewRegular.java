/*
 * A TextView whose three constructors all load the regular font asset from the app's assets and
 * apply it. Each instance shows that face whether it is built in code or inflated from XML.
 */
package com.welronor.drrajuvyas.CustomViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewRegular extends TextView {

    Context mContext;

    public TextViewRegular(Context context) {
        super(context);
        mContext = context;
        setFont(context);
    }

    public TextViewRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont(context);
    }

    public TextViewRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(context);
    }

    /**
     * The context is passed in rather than read from mContext, because only the one-argument
     * constructor assigns that field.
     */
    void setFont(Context context) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "SourceSansPro_Regular.otf");
        setTypeface(typeface);
    }

}
