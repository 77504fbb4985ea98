// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): a labelled horizontal line at a value.
package com.github.mikephil.charting.components;

public class LimitLine {
    private final float limit;
    private final String label;
    private int lineColor = 0xFFED5B5B;
    private float lineWidth = 2f;
    private int textColor = 0xFF000000;
    private float textSize = 9f;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public float getLimit() {
        return limit;
    }

    public String getLabel() {
        return label;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int color) {
        this.lineColor = color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    /** In dp. */
    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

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
