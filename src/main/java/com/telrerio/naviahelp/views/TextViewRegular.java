/*
 * Text view that, in every constructor, sets its typeface to FuturaMain.ttf loaded from the app
 * assets.
 */
package com.telrerio.naviahelp.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextViewRegular extends AppCompatTextView {

    /**
     * Assigned only in the single-argument constructor; views inflated from XML leave it null.
     */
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

    void setFont(Context context) {
        // Runs after the superclass constructor, so it overrides any typeface applied from XML
        // attributes.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "FuturaMain.ttf"));
    }

}
