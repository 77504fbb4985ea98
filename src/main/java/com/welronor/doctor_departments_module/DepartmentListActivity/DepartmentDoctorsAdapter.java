/*
 * Lists one department's doctors with name and specialization, adding a "Dr. " title where the
 * name lacks one. Choosing a doctor finishes the host activity and then, when the static mCallback
 * is set, reports the raw name, the phone and the department username given to the constructor.
 */
package com.welronor.doctor_departments_module.DepartmentListActivity;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welronor.doctor_departments_module.DoctorsDepartmentsDelegate;
import com.welronor.doctor_departments_module.R;

import java.util.ArrayList;

public class DepartmentDoctorsAdapter  extends RecyclerView.Adapter<DepartmentDoctorsAdapter.DepartmentDoctorViewHolder> {
    ArrayList<DepartmentDoctorResponse.DepartmentDoctorItem> arrayListDoctors;
    LayoutInflater layoutInflater;
    Activity mActivity;
    String departmentUsername;
    /**
     * departmentUsername is stored once and passed with every selection made from this list.
     */
    public DepartmentDoctorsAdapter(Activity mActivity, ArrayList<DepartmentDoctorResponse.DepartmentDoctorItem> arrayListDoctors, String departmentUsername) {
        this.arrayListDoctors = arrayListDoctors;
        layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mActivity = mActivity;
        this.departmentUsername = departmentUsername;
    }
    @Override
    public DepartmentDoctorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = layoutInflater.inflate(R.layout.item_doctor_module, parent, false);
        DepartmentDoctorViewHolder viewHolder = new DepartmentDoctorViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(DepartmentDoctorViewHolder holder, final int position) {
        // "Dr. " prefix rule: names already beginning with "dr." or "dr " in any case are shown
        // unchanged.
        if(arrayListDoctors.get(position).getName().toLowerCase().startsWith("dr.") || arrayListDoctors.get(position).getName().toLowerCase().startsWith("dr ")){
            holder.tv_doctor_name.setText(arrayListDoctors.get(position).getName());
        }
        else
        {
            holder.tv_doctor_name.setText("Dr. " + arrayListDoctors.get(position).getName());
        }

        holder.tv_doctor_specialization.setText(arrayListDoctors.get(position).getSpecialization());

        holder.tv_select_doctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values are read from the stored name rather than the displayed text, so the
                // callback never receives the added "Dr. " prefix.
                String doctor_name =arrayListDoctors.get(position).getName();
                String doctor_number = arrayListDoctors.get(position).getPhone();
                // The activity is finished whether or not a callback is registered; the callback
                // still runs afterwards within this same click.
                mActivity.finish();
                if(DoctorsDepartmentsDelegate.mCallback != null){
                    // The doctor's phone is sent as the number, and the third argument is always
                    // an empty string.
                    DoctorsDepartmentsDelegate.mCallback.onDoctorSelected(doctor_name,doctor_number,"",departmentUsername);

                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return arrayListDoctors.size();
    }

    public class DepartmentDoctorViewHolder extends RecyclerView.ViewHolder {
        TextView tv_doctor_name,tv_doctor_specialization;
        TextView tv_select_doctor;
        public DepartmentDoctorViewHolder(View itemView) {
            super(itemView);
            tv_doctor_name = (TextView)itemView.findViewById(R.id.tv_name);
            tv_doctor_specialization = (TextView)itemView.findViewById(R.id.tv_specialization);
            tv_select_doctor = (TextView)itemView.findViewById(R.id.tv_action);
        }
    }
}
