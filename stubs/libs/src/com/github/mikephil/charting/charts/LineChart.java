// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): a View that draws line data sets, axes, limit lines, legend and description.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Draws the chart on each invalidate: it fits a plot area inside fixed dp margins and scales every
 * data set and the left axis's limit lines into one value range. It then paints the limit lines,
 * each set's path with an optional translucent fill and value labels, the axes, and finally the
 * legend swatches and description. It takes no touch input, unlike MPAndroidChart, whose charts
 * drag and pinch-zoom by default.
 */
public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat format = new DecimalFormat("0.##");
    private LineData data;
    private String description = "";
    private int descriptionColor = Color.BLACK;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public void setDescriptionColor(int color) {
        this.descriptionColor = color;
        invalidate();
    }

    /** No animation: the chart is simply drawn again. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data nothing at all is drawn, whereas MPAndroidChart shows a no-data message.
        if (data == null) return;
        float d = getResources().getDisplayMetrics().density;
        boolean xBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float xLabels = (xAxis.getTextSize() + 6) * d;
        float left = (axisLeft.isEnabled() ? 40 : 12) * d;
        float right = getWidth() - (axisRight.isEnabled() ? 40 : 12) * d;
        float top = 12 * d + (xBottom ? 0 : xLabels);
        float bottom = getHeight() - 24 * d - (xBottom ? xLabels : 0);
        if (right <= left || bottom <= top) return;

        // The value range covers every entry and the left axis's limit lines.
        List<String> xVals = data.getXVals();
        int lastIndex = xVals.size() - 1;
        // The range is the bare minimum and maximum, so extreme points touch the plot's top and
        // bottom edges, without the library's default spacing; no entries give 0 to 1, and a
        // single value v gives v-1 to v+1.
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
                lastIndex = Math.max(lastIndex, e.getXIndex());
            }
        }
        for (LimitLine line : axisLeft.getLimitLines()) {
            min = Math.min(min, line.getLimit());
            max = Math.max(max, line.getLimit());
        }
        if (min > max) {
            min = 0;
            max = 1;
        } else if (min == max) {
            min -= 1;
            max += 1;
        }
        float xStep = (right - left) / Math.max(lastIndex, 1);
        float yScale = (bottom - top) / (max - min);

        for (LimitLine line : axisLeft.getLimitLines()) {
            float y = bottom - (line.getLimit() - min) * yScale;
            stroke(line.getLineColor(), line.getLineWidth() * d);
            canvas.drawLine(left, y, right, y, paint);
            text(line.getTextColor(), line.getTextSize() * d, Paint.Align.RIGHT, null);
            canvas.drawText(line.getLabel(), right, y - line.getLineWidth() * d - 2 * d, paint);
        }

        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            if (entries.isEmpty()) continue;
            Path path = new Path();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float x = left + e.getXIndex() * xStep, y = bottom - (e.getVal() - min) * yScale;
                if (i == 0) path.moveTo(x, y);
                else path.lineTo(x, y);
            }
            if (set.isDrawFilled()) {
                Path fill = new Path(path);
                fill.lineTo(left + entries.get(entries.size() - 1).getXIndex() * xStep, bottom);
                fill.lineTo(left + entries.get(0).getXIndex() * xStep, bottom);
                fill.close();
                int c = set.getFillColor();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.argb(85, Color.red(c), Color.green(c), Color.blue(c)));
                canvas.drawPath(fill, paint);
            }
            stroke(set.getColor(), 2 * d);
            canvas.drawPath(path, paint);
            text(set.getValueTextColor(), set.getValueTextSize() * d, Paint.Align.CENTER, null);
            for (Entry e : entries) {
                canvas.drawText(format.format(e.getVal()), left + e.getXIndex() * xStep,
                        bottom - (e.getVal() - min) * yScale - 4 * d, paint);
            }
        }

        float axisY = xBottom ? bottom : top;
        stroke(xAxis.getAxisLineColor(), d);
        canvas.drawLine(left, axisY, right, axisY, paint);
        text(xAxis.getTextColor(), xAxis.getTextSize() * d, Paint.Align.CENTER, xAxis.getTypeface());
        float labelY = xBottom ? axisY + (xAxis.getTextSize() + 2) * d : axisY - 4 * d;
        for (int i = 0; i < xVals.size(); i++) {
            canvas.drawText(xVals.get(i), left + i * xStep, labelY, paint);
        }
        drawYAxis(canvas, axisLeft, left, Paint.Align.RIGHT, -4 * d, top, bottom, min, max, d);
        drawYAxis(canvas, axisRight, right, Paint.Align.LEFT, 4 * d, top, bottom, min, max, d);

        // Legend at the bottom left, description at the bottom right.
        float baseline = getHeight() - 8 * d;
        float x = 8 * d;
        for (LineDataSet set : data.getDataSets()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor());
            canvas.drawRect(x, baseline - 8 * d, x + 8 * d, baseline, paint);
            text(legend.getTextColor(), 10 * d, Paint.Align.LEFT, null);
            canvas.drawText(set.getLabel(), x + 12 * d, baseline, paint);
            x += 12 * d + paint.measureText(set.getLabel()) + 12 * d;
        }
        text(descriptionColor, 9 * d, Paint.Align.RIGHT, null);
        canvas.drawText(description, getWidth() - 8 * d, baseline, paint);
    }

    /** The axis line at x and five value labels beside it. */
    private void drawYAxis(Canvas canvas, YAxis axis, float x, Paint.Align align, float labelOffset,
                           float top, float bottom, float min, float max, float d) {
        if (!axis.isEnabled()) return;
        stroke(axis.getAxisLineColor(), d);
        canvas.drawLine(x, top, x, bottom, paint);
        text(axis.getTextColor(), axis.getTextSize() * d, align, axis.getTypeface());
        for (int i = 0; i <= 4; i++) {
            float value = min + (max - min) * i / 4;
            canvas.drawText(format.format(value), x + labelOffset, bottom - (bottom - top) * i / 4, paint);
        }
    }

    private void stroke(int color, float width) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
    }

    private void text(int color, float size, Paint.Align align, Typeface typeface) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setTextSize(size);
        paint.setTextAlign(align);
        paint.setTypeface(typeface);
    }
}
