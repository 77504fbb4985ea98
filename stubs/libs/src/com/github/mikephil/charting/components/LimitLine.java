// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): a labelled horizontal line at a value.
package com.github.mikephil.charting.components;

/**
 * A fixed value and label, plus the colour and width of its line.
 */
public class LimitLine extends ComponentBase {
    private final float limit;
    private final String label;
    private int lineColor = 0xFFED5B5B;
    private float lineWidth = 2f;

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
}
