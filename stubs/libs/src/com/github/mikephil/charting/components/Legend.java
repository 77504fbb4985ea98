// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): the legend naming each data set.
package com.github.mikephil.charting.components;

public class Legend {
    private int textColor = 0xFF000000;

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }
}
