// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): what the x and y axes share, their line colour and label typeface.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public abstract class AxisBase extends ComponentBase {
    private int axisLineColor = 0xFF808080;
    private Typeface typeface;

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setAxisLineColor(int color) {
        this.axisLineColor = color;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
