// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): one labelled line of entries and its look.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * One labelled line: its entries, kept as the list given, plus the colours and sizes of its line,
 * value text and optional fill.
 */
public class LineDataSet {
    private final List<Entry> entries;
    private final String label;
    private int color = 0xFF4FC3F7;
    private int valueTextColor = 0xFF000000;
    private float valueTextSize = 9f;
    private boolean highlightEnabled = true;
    private boolean drawFilled;
    private int fillColor = 0xFF4FC3F7;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    /** In dp. */
    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    /** Stored only: this chart takes no touches, so nothing is highlighted. */
    public void setHighlightEnabled(boolean enabled) {
        this.highlightEnabled = enabled;
    }

    public boolean isDrawFilled() {
        return drawFilled;
    }

    public void setDrawFilled(boolean filled) {
        this.drawFilled = filled;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }
}
