// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): one point, a value at an x index.
package com.github.mikephil.charting.data;

public class Entry {
    private final float value;
    private final int xIndex;

    public Entry(float value, int xIndex) {
        this.value = value;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return value;
    }

    public int getXIndex() {
        return xIndex;
    }
}
