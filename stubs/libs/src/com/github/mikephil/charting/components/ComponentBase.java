// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): what axes and limit lines share, the colour and size of their text.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    private int textColor = 0xFF000000;
    private float textSize = 10f;

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public float getTextSize() {
        return textSize;
    }

    /** In dp. */
    public void setTextSize(float size) {
        this.textSize = size;
    }
}
