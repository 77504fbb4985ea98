/*
 * Binds a list of HealthActivity items into rows of item_upcoming_health_activity, one row per
 * list entry, in list order. The holder caches the label, time and icon views once per row layout,
 * and onBindViewHolder fills them from the item at that position. The icon is chosen from the
 * item's type.
 */
package com.welronor.drrajuvyas.health_activity.ui;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welronor.drrajuvyas.R;
import com.welronor.drrajuvyas.health_activity.data.ActivityType;
import com.welronor.drrajuvyas.health_activity.data.HealthActivity;

import java.util.List;

/**
 * Rows of the upcoming activities list: the item's label, its time text and a pills or calendar
 * icon for treatments and appointments.
 */
public class UpcomingActivityAdapter extends RecyclerView.Adapter<UpcomingActivityAdapter.UpcomingViewHolder> {

    /**
     * Used only as the Context for inflating rows.
     */
    private Activity activity;
    /**
     * Kept as given, not copied, so the row count and contents follow this same list object. It
     * must not be null, because getItemCount calls size on it.
     */
    private List<HealthActivity> healthActivities;

    class UpcomingViewHolder extends RecyclerView.ViewHolder {
        TextView name, time;
        ImageView type;

        /**
         * The three lookups happen once per created row, and each bind after that reuses them.
         */
        UpcomingViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            type = (ImageView) itemView.findViewById(R.id.img_activity_type);
        }
    }

    public UpcomingActivityAdapter(Activity activity, List<HealthActivity> healthActivities) {
        this.activity = activity;
        this.healthActivities = healthActivities;
    }

    @Override
    public UpcomingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout's own size attributes take effect.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_upcoming_health_activity, parent, false);
        return new UpcomingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UpcomingViewHolder holder, int position) {
        HealthActivity healthActivity = healthActivities.get(position);
        holder.name.setText(healthActivity.getName());
        holder.time.setText(healthActivity.getTime());
        // Only TREATMENT gets the pills icon. Every other type, and a null type, shows the
        // calendar.
        holder.type.setImageResource(healthActivity.getType() == ActivityType.TREATMENT ? R.drawable.ic_pills2 : R.drawable.ic_calendar7);
    }

    @Override
    public int getItemCount() {
        return healthActivities.size();
    }
}
