// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): a value axis with its limit lines.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps limit lines in the order added, and whether the axis shows.
 */
public class YAxis extends AxisBase {
    private final List<LimitLine> limitLines = new ArrayList<>();
    private boolean enabled = true;

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public void removeAllLimitLines() {
        limitLines.clear();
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
}
