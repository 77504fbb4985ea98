/*
 * Lists vaccination schedules in a RecyclerView, showing each item's baby name, start date and
 * doctor name. Each created row gets a click listener that looks up the row's position at click
 * time and opens a VaccineCalendar fragment with that item's JSON array passed as a string
 * argument. The fragment replaces the placeholder container and is added to the back stack, and
 * the hosting activity must be a VaccinationSchedulesClass.
 */
package com.welronor.drrajuvyas.Adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welronor.drrajuvyas.R;
import com.welronor.drrajuvyas.VaccinationSchedulesClass;
import com.welronor.drrajuvyas.VaccineCalendar;
import com.welronor.drrajuvyas.task.VaccinationItem;
import com.telrerio.naviahelp.HelperFunctions;

import java.util.ArrayList;

public class VaccinationListAdapter extends RecyclerView.Adapter<VaccinationListAdapter.MyViewHolder> {


    LayoutInflater mInflater;
    ArrayList<VaccinationItem> mVaccinationList;
    Context mActivity;
    /**
     * Kept only so the click listener can map a clicked row view back to its adapter position.
     */
    RecyclerView mRecyclerView;

    public VaccinationListAdapter(ArrayList<VaccinationItem> mVaccinationList, Activity activity, RecyclerView recyclerView) {
        mActivity = activity;
        this.mVaccinationList = mVaccinationList;
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRecyclerView = recyclerView;

    }

    @Override
    public VaccinationListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = mInflater.inflate(R.layout.item_vaccination_list, parent, false);
        // The listener is attached once per created view and finds the position on click, so
        // rebinding the row to another item needs no new listener.
        itemView.setOnClickListener(new MyOnClickListener());
        VaccinationListAdapter.MyViewHolder viewHolder = new MyViewHolder(itemView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(VaccinationListAdapter.MyViewHolder holder, int position) {

        holder.name.setText(mVaccinationList.get(position).getmBabyName());
        // The start date string is parsed into a long and formatted again for display, both
        // through HelperFunctions.
        long longDate = HelperFunctions.convertDateStringTolong(mVaccinationList.get(position).getmStartDate(),1);
        holder.date.setText(HelperFunctions.convertLongToDate(longDate, 5));

        holder.doctor_name.setText(mVaccinationList.get(position).getmDoctorName());


    }

    @Override
    public int getItemCount() {
        return mVaccinationList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, date;
        public ImageView edit;

        TextView doctor_desc, doctor_name;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.treatName);
            date = (TextView) itemView.findViewById(R.id.dateText);

            doctor_desc = (TextView) itemView.findViewById(R.id.doctor_tv_desc);
            doctor_name = (TextView) itemView.findViewById(R.id.doctor_tv_main);
        }
    }

    class MyOnClickListener implements View.OnClickListener {

        public void onClick(View view) {


            // The clicked view's layout position selects the item in mVaccinationList.
            int position = mRecyclerView.getChildLayoutPosition(view);

            // Opens the vaccine calendar for the clicked schedule
            Fragment fragment = new VaccineCalendar();
            // The cast requires the activity passed to the constructor to be a
            // VaccinationSchedulesClass; any other activity throws ClassCastException here.
            FragmentManager fragmentManager = ((VaccinationSchedulesClass) mActivity).getSupportFragmentManager();
            Bundle arg = new Bundle();
            // String concatenation stores the array as text, so a null array arrives as "null".
            arg.putString("jsonArray", "" + mVaccinationList.get(position).getJsonArray());
            fragment.setArguments(arg);
            // The back-stack entry lets Back return from the calendar to this list.
            fragmentManager.beginTransaction().replace(R.id.placeholder, fragment).addToBackStack("VaccineCalendar").commit();
        }
    }

}
