/*
 * A RecyclerView adapter that shows one text cell per time-slot string and reports taps to
 * AppointmentBookPresenter.onSlotSelected. Each slot string is expected as "start-end". The cell
 * shows only the part before the first hyphen, converted by HelperFunctions.convert24Hourto12Hour.
 * The presenter receives the whole string.
 */
package com.welronor.appointment_module;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrerio.naviahelp.HelperFunctions;

import java.util.ArrayList;

public class TimeSlotsAdapter extends RecyclerView.Adapter<TimeSlotsAdapter.MyViewHoler> {

    Activity mContext;

    /**
     * Held by reference as passed in. Later changes by the caller appear only after a notify call
     * on this adapter.
     */
    ArrayList<String> mTimeSlotsList;

    LayoutInflater mLayoutInflater;

    RecyclerView mRecyclerView;

    AppointmentBookPresenter mPresenter;

    public TimeSlotsAdapter(Activity context,
                            ArrayList<String> timeSlotsList,
                            RecyclerView recyclerView,
                            AppointmentBookPresenter appointmentBookPresenter){
        mContext = context;
        mTimeSlotsList = timeSlotsList;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRecyclerView = recyclerView;
        mPresenter = appointmentBookPresenter;
    }

    @NonNull
    @Override
    public MyViewHoler onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        View view = mLayoutInflater.inflate(R.layout.item_view_slot1, viewGroup, false);
        return new MyViewHoler(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHoler myViewHoler, final int position) {
        // For "14:30-15:00", split("-")[0] gives "14:30", which is passed to the converter. A
        // string without a hyphen is passed through whole.
        myViewHoler.tv_time_slot.setText(HelperFunctions.convert24Hourto12Hour(mTimeSlotsList.get(position).split("-")[0]));
        myViewHoler.tv_time_slot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the full slot string, e.g. "14:30-15:00", not the shortened text. position
                // is the index captured when this cell was bound.
                mPresenter.onSlotSelected(mTimeSlotsList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mTimeSlotsList.size();
    }

    public class MyViewHoler extends RecyclerView.ViewHolder {
        TextView tv_time_slot;
        public MyViewHoler(View itemView) {
            super(itemView);
            tv_time_slot = itemView.findViewById(R.id.tv_time_slot);
        }
    }
}
