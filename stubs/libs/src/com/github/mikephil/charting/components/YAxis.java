// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): a value axis with its limit lines.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class YAxis {
    private final List<LimitLine> limitLines = new ArrayList<>();
    private boolean enabled = true;
    private int axisLineColor = 0xFF808080;
    private int textColor = 0xFF000000;
    private float textSize = 10f;
    private Typeface typeface;

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setAxisLineColor(int color) {
        this.axisLineColor = color;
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

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
