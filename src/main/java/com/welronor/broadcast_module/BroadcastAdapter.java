/*
 * Inflates broadcast_item rows and fills each with one BroadcastItem's title, message, sender and
 * date, all shown as given with no formatting.
 */
package com.welronor.broadcast_module;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welronor.drrajuvyas.R;

import java.util.List;

/**
 * Rows of the broadcast list: title, message, sender and date.
 */
public class BroadcastAdapter extends RecyclerView.Adapter<BroadcastAdapter.BroadcastViewHolder> {

    private final Context context;
    /**
     * Held by reference; the list must not change without a notify call, or positions and
     * getItemCount go out of step with the rows shown.
     */
    private final List<BroadcastItem> broadcasts;

    static class BroadcastViewHolder extends RecyclerView.ViewHolder {
        /**
         * The views are looked up once per holder here, so binding only sets text on recycled
         * rows.
         */
        TextView title, message, sender, date;

        BroadcastViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_broadcast_title);
            message = itemView.findViewById(R.id.tv_broadcast_message);
            sender = itemView.findViewById(R.id.tv_broadcast_sender);
            date = itemView.findViewById(R.id.tv_broadcast_date);
        }
    }

    public BroadcastAdapter(Context context, List<BroadcastItem> broadcasts) {
        this.context = context;
        this.broadcasts = broadcasts;
    }

    @Override
    public BroadcastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BroadcastViewHolder(LayoutInflater.from(context).inflate(R.layout.broadcast_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BroadcastViewHolder holder, int position) {
        // Every field is set on each bind, so a recycled row never keeps text from an earlier
        // item.
        BroadcastItem item = broadcasts.get(position);
        holder.title.setText(item.getTitle());
        holder.message.setText(item.getMessage());
        holder.sender.setText(item.getSender());
        holder.date.setText(item.getDate());
    }

    @Override
    public int getItemCount() {
        return broadcasts.size();
    }
}
