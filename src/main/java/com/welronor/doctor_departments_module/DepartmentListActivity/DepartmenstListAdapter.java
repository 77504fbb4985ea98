/*
 * Lists departments, each row showing the department name and one comma-separated line of its
 * doctors' names. Tapping a row's find-doctors text stores that department's doctors in
 * DoctorsForDepartmentCache. It then adds a FragmentDoctors into the activity's placeholder
 * container and passes the department username as an argument.
 */
package com.welronor.doctor_departments_module.DepartmentListActivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welronor.doctor_departments_module.R;

import java.util.ArrayList;

public class DepartmenstListAdapter extends RecyclerView.Adapter<DepartmenstListAdapter.MyViewHolder>{
    LayoutInflater layoutInflater;
    Activity mActivity;
    ArrayList<DepartmentDoctorResponse.DepartmentItem> arrayListDepartments;
    /**
     * The activity must be an AppCompatActivity, since the click handler casts it to reach the
     * support fragment manager.
     */
    public DepartmenstListAdapter(Activity activity, ArrayList<DepartmentDoctorResponse.DepartmentItem> arrayList) {
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mActivity = activity;
        arrayListDepartments = arrayList;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = layoutInflater.inflate(R.layout.item_doctor_info_module, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.tv_department_name.setText(arrayListDepartments.get(position).getGetDepartmentName());

        holder.tv_doctors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The doctors go into the cache before the fragment is created, not into the
                // Bundle, which carries only the department username.
                DoctorsForDepartmentCache.putDoctors(arrayListDepartments.get(position).getDoctorsList());
                FragmentManager fm = ((AppCompatActivity)mActivity).getSupportFragmentManager();
                Fragment fragmentDoctors = new FragmentDoctors();
                Bundle bundle = new Bundle();
                bundle.putString("DEPARTMENT_USERNAME", arrayListDepartments.get(position).getDepartmentUsername());
                fragmentDoctors.setArguments(bundle);
                // add, not replace, places the doctors fragment over the existing content of
                // R.id.placeholder, and no back stack entry is recorded here.
                fm.beginTransaction().add(R.id.placeholder, fragmentDoctors).commit();
            }
        });

        // Names not starting with a "dr." or "dr " title in any case get a "Dr. " prefix. "Rao" becomes "Dr. Rao", while "Dr
        // Rao" stays as is. Entries are separated by ", ".
        StringBuilder doctorslist = new StringBuilder();
        String doctorprefix = "Dr. ";
        // For doctors "Rao" and "dr Sen" the builder holds "Dr. Rao, dr Sen, " before trimming;
        // only the prefix test uses the lowercased name, and the original name is the one
        // appended.
        for(int i=0;i<arrayListDepartments.get(position).getDoctorsList().size();i++){
            String lowerName = arrayListDepartments.get(position).getDoctorsList().get(i).getName().toLowerCase();
            if(lowerName.startsWith("dr.") || lowerName.startsWith("dr ")){
                doctorslist.append(arrayListDepartments.get(position).getDoctorsList().get(i).getName());
            }
            else
            {
                doctorslist.append(doctorprefix + arrayListDepartments.get(position).getDoctorsList().get(i).getName());
            }
            doctorslist.append(", ");
        }
        // Drop the trailing ", "
        if(doctorslist.length() >= 2){
            // The length check keeps an empty doctor list as an empty string, while a single
            // doctor's "Dr. A, " trims to "Dr. A".
            doctorslist.setLength(doctorslist.length()-2);
        }
        holder.tv_doctors_list.setText(doctorslist.toString());
    }

    @Override
    public int getItemCount() {
        return arrayListDepartments.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_department_name, tv_doctors_list;
        TextView tv_doctors;
        public MyViewHolder(View itemView) {
            super(itemView);
            tv_doctors = (TextView)itemView.findViewById(R.id.tv_find_doctors);
            tv_department_name = (TextView)itemView.findViewById(R.id.tv_department_name);
            tv_doctors_list = (TextView) itemView.findViewById(R.id.tv_doctors_list);
        }
    }
}
