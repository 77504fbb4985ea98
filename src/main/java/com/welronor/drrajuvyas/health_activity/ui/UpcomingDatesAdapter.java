/*
 * Supplies a vertical list of 61 days starting today, each shown as its day number and
 * month-and-year text, with the tapped day drawn in swapped colors. Tapping a day writes that
 * day's start and the next day's start into the hosting UpcomingActivity, asks it to refilter, and
 * reveals its show-all link. The activity can in turn reset selectedDatePosition to -1 to clear
 * the highlight.
 */
package com.welronor.drrajuvyas.health_activity.ui;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welronor.drrajuvyas.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UpcomingDatesAdapter extends RecyclerView.Adapter<UpcomingDatesAdapter.UpcomingDatesViewHolder>{
    /**
     * Day-start timestamps in local time, fixed after construction and index-aligned with the
     * rows.
     */
    private List<Long> dates;
    private Activity activity;
    /**
     * Position of the highlighted row, or -1 for none; public so UpcomingActivity can clear it.
     */
    public int selectedDatePosition;

    class UpcomingDatesViewHolder extends RecyclerView.ViewHolder{
        TextView date, monthAndYear;
        LinearLayout dateLayout;
        public UpcomingDatesViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.upcoming_date);
            monthAndYear = (TextView) itemView.findViewById(R.id.upcoming_month_and_year);
            dateLayout = (LinearLayout) itemView.findViewById(R.id.dates_layout);
        }
    }


    public UpcomingDatesAdapter(Activity activity, int selectedDatePosition){
        this.activity = activity;
        // Selection starts at -1, so no day is highlighted until one is tapped.
        this.selectedDatePosition = -1;
        dates = new ArrayList<>();
        long currentDateMillis = 0;
        // Formatting and reparsing with a date-only pattern drops the time of day, giving local
        // midnight; if parsing failed, the first entry would stay 0.
        String currentDate = new SimpleDateFormat("dd MM yyyy").format(new Date(System.currentTimeMillis()));
        try {
            currentDateMillis = new SimpleDateFormat("dd MM yyyy").parse(currentDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dates.add(currentDateMillis);
        // Today plus 60 more days gives 61 items; each entry is the previous one advanced by one
        // calendar day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentDateMillis);
        for(int i=0;i<60;i++){
            // Calendar rolls over month and year ends, so 31 January plus one day gives 1
            // February.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            long date = calendar.getTimeInMillis();
            dates.add(date);
        }

    }

    @Override
    public UpcomingDatesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View upcomingActivityLayout = inflater.inflate(R.layout.upcoming_date_layout, parent, false);
        UpcomingDatesViewHolder viewHolder = new UpcomingDatesViewHolder(upcomingActivityLayout);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(UpcomingDatesViewHolder holder, final int position) {
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd");
        holder.date.setText(simpleDateFormat.format(new Date(dates.get(position))));

        final SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("MMM, yyyy");
        holder.monthAndYear.setText(simpleDateFormat1.format(new Date(dates.get(position))));

        // The listener captures position at bind time, which stays correct because the date list
        // never changes.
        holder.dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedDatePosition = position;
                if(activity instanceof UpcomingActivity){
                    ((UpcomingActivity)activity).currentDateMillis = getSelectedDate(position);
                    Calendar next = Calendar.getInstance();
                    // The window end is the next calendar day rather than a fixed 24 hours, so
                    // days with clock changes keep their true length.
                    next.setTimeInMillis(getSelectedDate(position));
                    next.add(Calendar.DAY_OF_MONTH, 1);
                    ((UpcomingActivity)activity).tomorrowDateMillis = next.getTimeInMillis();
                    ((UpcomingActivity)activity).setHealthAdapterWithHealthActivities(false);
                    ((UpcomingActivity)activity).showAll.setVisibility(View.VISIBLE);
                }
                // Rebinding every row repaints both the old and the new selection.
                notifyDataSetChanged();
            }
        });

        // The selected row swaps the usual background and text colors.
        if(selectedDatePosition == position){
            holder.dateLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.date.setTextColor(Color.parseColor("#2d354b"));
            holder.monthAndYear.setTextColor(Color.parseColor("#2d354b"));
        }else{
            holder.dateLayout.setBackgroundColor(Color.parseColor("#2d354b"));
            holder.date.setTextColor(Color.parseColor("#ffffff"));
            holder.monthAndYear.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    private long getSelectedDate(int position){
        return dates.get(position);
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

}
