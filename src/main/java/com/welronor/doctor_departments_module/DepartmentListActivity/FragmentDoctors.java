/*
 * onCreateView reads the department username from the arguments and the doctor list from the
 * static cache, which DepartmentsListActivity fills just before adding this fragment. It then
 * hands both to DepartmentDoctorsAdapter.
 */
package com.welronor.doctor_departments_module.DepartmentListActivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welronor.doctor_departments_module.R;

import java.util.ArrayList;

/**
 * The doctors of one department, taken from DoctorsForDepartmentCache. The department username
 * comes in the "DEPARTMENT_USERNAME" argument and goes with the chosen doctor to the host.
 */
public class FragmentDoctors extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_doctors, container, false);
        // With no arguments the username is an empty string; a bundle that lacks the key still
        // yields null from getString.
        String departmentUsername = getArguments() != null ? getArguments().getString("DEPARTMENT_USERNAME") : "";

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        // The cache holds whatever list was put there last. A null or empty list shows the empty
        // message and sets no adapter, so the list area stays blank.
        ArrayList<DepartmentDoctorResponse.DepartmentDoctorItem> doctors = DoctorsForDepartmentCache.getDoctors();
        if (doctors == null || doctors.isEmpty()) {
            ((TextView) view.findViewById(R.id.tv_empty_msg)).setVisibility(View.VISIBLE);
        } else {
            recyclerView.setAdapter(new DepartmentDoctorsAdapter(getActivity(), doctors, departmentUsername));
        }
        return view;
    }
}
