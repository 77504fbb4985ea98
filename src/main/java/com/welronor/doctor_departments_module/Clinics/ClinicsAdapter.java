/*
 * Shows one row per clinic in a RecyclerView with its name, comma-joined working days, address and
 * a 12-hour time range. The Barlow typefaces are loaded once in the constructor and applied on
 * each bind. Tapping a row's select text reports that clinic's id through the shared static
 * clinicsCallback, if one is set, and then finishes the host activity. The list screen therefore
 * closes whether or not anyone is listening.
 */
package com.welronor.doctor_departments_module.Clinics;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welronor.doctor_departments_module.DoctorsDepartmentsDelegate;
import com.welronor.doctor_departments_module.R;
import com.welronor.drrajuvyas.FontCache;
import com.telrerio.naviahelp.HelperFunctions;

import java.util.ArrayList;

public class ClinicsAdapter extends RecyclerView.Adapter<ClinicsAdapter.MyViewHolder> {
    private LayoutInflater layoutInflater;
    private ArrayList<ClinicItem> mArrayList;
    private Activity mContext;
    private Typeface regular, bold;

    /**
     * Takes the inflater from the activity, keeps the given list by reference and loads both
     * typefaces from the font cache, so each bind reuses them instead of loading fonts per row.
     */
    public ClinicsAdapter(Activity context, ArrayList<ClinicItem> arrayList){
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mArrayList = arrayList;
        mContext = context;

        regular = FontCache.getTypeFace("BarlowRegular.otf",mContext);
        bold = FontCache.getTypeFace("BarlowBold.otf",mContext);
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = layoutInflater.inflate(R.layout.item_clinic, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.tv_clinic_name.setText(mArrayList.get(position).getClinic_name());

        // Days are joined with " , " starting from index 0, so the array must hold at least one
        // entry; {"Mon","Wed"} becomes "Mon , Wed".
        String clinic_days = mArrayList.get(position).getArray_working_days()[0];
        for(int i=1;i<mArrayList.get(position).getArray_working_days().length;i++){
            clinic_days = clinic_days + " , " + mArrayList.get(position).getArray_working_days()[i];
        }

        holder.tv_working_days.setText(clinic_days);
        holder.tv_clinic_address.setText(mArrayList.get(position).getClinic_address());

        // Timings come as "start-end" in 24-hour format
        String timings = mArrayList.get(position).getTimings();
        // The split happens at the first hyphen, so the text must contain one; for "09:00-13:00"
        // pos is 5, giving "09:00" and "13:00", each converted by the helper before being rejoined
        // with a plain hyphen.
        int pos = timings.indexOf("-");
        String start_time = timings.substring(0, pos);
        start_time = HelperFunctions.convert24Hourto12Hour(start_time);
        String end_time = timings.substring(pos + 1, timings.length());
        end_time = HelperFunctions.convert24Hourto12Hour(end_time);
        timings = start_time + "-" + end_time;

        holder.tv_clinic_timings.setText(timings);


        holder.tv_clinic_name.setTypeface(bold);
        holder.tv_clinic_timings.setTypeface(regular);
        holder.tv_clinic_address.setTypeface(regular);
        holder.tv_select_clinic.setTypeface(bold);
        holder.tv_working_days.setTypeface(regular);
        holder.tv_select_clinic.setTypeface(bold);

        // The listener captures the position from this bind, reads the id only when tapped, and
        // calls finish even when no callback is registered.
        holder.tv_select_clinic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(DoctorsDepartmentsDelegate.clinicsCallback != null){
                    DoctorsDepartmentsDelegate.clinicsCallback.onClinicSelected(mArrayList.get(position).getId());
                }
                mContext.finish();
            }
        });

    }

    @Override
    public int getItemCount() {
        return mArrayList.size();
    }

    public  class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_clinic_name,tv_working_days,tv_clinic_timings,tv_clinic_address,tv_select_clinic;
        public MyViewHolder(View itemView) {
            super(itemView);
            tv_clinic_name = (TextView)itemView.findViewById(R.id.tv_clinic_name);
            tv_clinic_address = (TextView)itemView.findViewById(R.id.tv_address);
            tv_working_days = (TextView)itemView.findViewById(R.id.tv_days);
            tv_clinic_timings= (TextView)itemView.findViewById(R.id.tv_timings);
            tv_select_clinic = (TextView)itemView.findViewById(R.id.tv_select_clinic);
        }
    }
}
