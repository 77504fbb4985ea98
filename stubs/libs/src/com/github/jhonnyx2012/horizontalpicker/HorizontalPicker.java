// Stand-in for HorizontalPicker (com.github.jhonnyx2012.horizontalpicker): a horizontal strip of day cells to pick a date from.
package com.github.jhonnyx2012.horizontalpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds, in init(), a header holding the month and year of the selection and an optional Today
 * button, over a scrolling row of one cell per day starting offset days before midnight today.
 * Selecting a cell recolours the old and new cells (selected colours win over today's), rewrites
 * the header and tells the listener, while out-of-range indexes are ignored. Today is index
 * offset, so with an offset outside 0 to days-1 no cell is marked as today and the first
 * selection, posted to run after init() returns, does nothing. Setters only take effect at the
 * next init().
 */
public class HorizontalPicker extends LinearLayout {

    private DatePickerListener listener;
    private int days = 120;
    private int offset = 7;
    private boolean showTodayButton = true;
    private int dateSelectedColor = 0xFF3F51B5;
    private int dateSelectedTextColor = Color.WHITE;
    private int monthAndYearTextColor = Color.BLACK;
    private int todayButtonTextColor = Color.BLACK;
    private int todayDateTextColor = Color.BLACK;
    private int todayDateBackgroundColor = Color.TRANSPARENT;
    private int unselectedDayTextColor = Color.BLACK;
    private int dayOfWeekTextColor = Color.GRAY;

    private final List<DateTime> dates = new ArrayList<>();
    private final List<LinearLayout> cells = new ArrayList<>();
    private TextView monthAndYear;
    private int selected = -1;
    private int today;

    public HorizontalPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalPicker setListener(DatePickerListener listener) {
        this.listener = listener;
        return this;
    }

    public HorizontalPicker setDays(int days) {
        this.days = days;
        return this;
    }

    /** How many days before today the strip starts. */
    public HorizontalPicker setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    public HorizontalPicker showTodayButton(boolean show) {
        this.showTodayButton = show;
        return this;
    }

    public HorizontalPicker setDateSelectedColor(int color) {
        this.dateSelectedColor = color;
        return this;
    }

    public HorizontalPicker setDateSelectedTextColor(int color) {
        this.dateSelectedTextColor = color;
        return this;
    }

    public HorizontalPicker setMonthAndYearTextColor(int color) {
        this.monthAndYearTextColor = color;
        return this;
    }

    public HorizontalPicker setTodayButtonTextColor(int color) {
        this.todayButtonTextColor = color;
        return this;
    }

    public HorizontalPicker setTodayDateTextColor(int color) {
        this.todayDateTextColor = color;
        return this;
    }

    public HorizontalPicker setTodayDateBackgroundColor(int color) {
        this.todayDateBackgroundColor = color;
        return this;
    }

    public HorizontalPicker setUnselectedDayTextColor(int color) {
        this.unselectedDayTextColor = color;
        return this;
    }

    public HorizontalPicker setDayOfWeekTextColor(int color) {
        this.dayOfWeekTextColor = color;
        return this;
    }

    /**
     * Builds the header and the strip of day cells, then selects today once the view is attached
     * (after the caller's setup), telling the listener.
     */
    public void init() {
        removeAllViews();
        dates.clear();
        cells.clear();
        setOrientation(VERTICAL);
        Context context = getContext();

        LinearLayout header = new LinearLayout(context);
        monthAndYear = new TextView(context);
        monthAndYear.setTextColor(monthAndYearTextColor);
        header.addView(monthAndYear, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        if (showTodayButton) {
            TextView todayButton = new TextView(context);
            todayButton.setText("Today");
            todayButton.setTextColor(todayButtonTextColor);
            todayButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(today);
                }
            });
            header.addView(todayButton);
        }
        addView(header);

        HorizontalScrollView scroll = new HorizontalScrollView(context);
        LinearLayout strip = new LinearLayout(context);
        scroll.addView(strip);
        addView(scroll);

        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        DateTime first = new DateTime().withTimeAtStartOfDay().minusDays(offset);
        today = offset;
        for (int i = 0; i < days; i++) {
            DateTime date = first.plusDays(i);
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setPadding(pad, pad, pad, pad);
            TextView dayOfWeek = new TextView(context);
            dayOfWeek.setText(date.dayOfWeek().getAsShortText());
            TextView dayOfMonth = new TextView(context);
            dayOfMonth.setText(String.valueOf(date.getDayOfMonth()));
            cell.addView(dayOfWeek);
            cell.addView(dayOfMonth);
            final int index = i;
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            strip.addView(cell);
            dates.add(date);
            cells.add(cell);
            colour(i);
        }
        post(new Runnable() {
            @Override
            public void run() {
                select(today);
            }
        });
    }

    private void select(int index) {
        if (index < 0 || index >= dates.size()) return;
        int previous = selected;
        selected = index;
        if (previous >= 0) colour(previous);
        colour(index);
        DateTime date = dates.get(index);
        monthAndYear.setText(date.monthOfYear().getAsText() + " " + date.getYear());
        if (listener != null) listener.onDateSelected(date);
    }

    private void colour(int index) {
        LinearLayout cell = cells.get(index);
        TextView dayOfWeek = (TextView) cell.getChildAt(0);
        TextView dayOfMonth = (TextView) cell.getChildAt(1);
        if (index == selected) {
            cell.setBackgroundColor(dateSelectedColor);
            dayOfWeek.setTextColor(dateSelectedTextColor);
            dayOfMonth.setTextColor(dateSelectedTextColor);
        } else if (index == today) {
            cell.setBackgroundColor(todayDateBackgroundColor);
            dayOfWeek.setTextColor(todayDateTextColor);
            dayOfMonth.setTextColor(todayDateTextColor);
        } else {
            cell.setBackgroundColor(Color.TRANSPARENT);
            dayOfWeek.setTextColor(dayOfWeekTextColor);
            dayOfMonth.setTextColor(unselectedDayTextColor);
        }
    }
}
