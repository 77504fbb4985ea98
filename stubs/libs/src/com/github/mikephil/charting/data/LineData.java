// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): the x labels and the line data sets of a chart.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private final List<String> xVals;
    private final List<LineDataSet> dataSets = new ArrayList<>();

    public LineData(List<String> xVals, LineDataSet dataSet) {
        this.xVals = xVals;
        dataSets.add(dataSet);
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }

    public void addDataSet(LineDataSet dataSet) {
        dataSets.add(dataSet);
    }

    /** Applies to every data set added so far. */
    public void setHighlightEnabled(boolean enabled) {
        for (LineDataSet set : dataSets) set.setHighlightEnabled(enabled);
    }

    /** Applies to every data set added so far. */
    public void setValueTextColor(int color) {
        for (LineDataSet set : dataSets) set.setValueTextColor(color);
    }
}
