/*
 * Hosts the treatment pager for one treatment and applies the fragment's arguments when its view
 * is created. The arguments set the toolbar or activity title from "treatment_name" and an
 * optional "care_treatment" flag. When the fragment is opened from a notification, they also mark
 * the stored task with "TaskId" as completed and no longer ongoing. When "investigation_added" is
 * given, the title switches to a stored preference and the pager is asked for item 3.
 */
package com.telrerio.modules.treatmentmodule.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.telrerio.modules.treatmentmodule.R;
import com.telrerio.modules.treatmentmodule.TreatmentHelperFunctions;
import com.telrerio.modules.treatmentmodule.data.Task;
import com.telrerio.modules.treatmentmodule.data.database.TasksDataSource;
import com.telrerio.naviahelp.MyPrefs;

public class MyTreatmentsParent extends Fragment {


    TabLayout tablayout;
    MyTreatmentViewpagerAdapter adapter;
    ViewPager pager;
    Bundle bundle;
    ArrayAdapter<String> spinnerAdapter;
    private boolean careTreatment = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_treatments_calendar_parent, container, false);
        // Symptom choices for a spinner, with "Please Select" as the entry at index 0.
        String[] items = {"Please Select", "Nausea or vomiting", "Constipation", "Diarrhea/ Loose motions", "Drowsiness", "General pain (overall/body)", "Site-specific pain", "Skin reactions - Rashes/Redness", "Itching", "Dry mouth", "Internal bleeding"};


        // Uses the platform's simple spinner layouts for the closed item and for the drop-down
        // rows.
        spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, items);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        pager = (ViewPager) view.findViewById(R.id.pager1);
        bundle = getArguments();
        // One tab built from the same arguments, so the pager shows only the page
        // MyTreatmentViewpagerAdapter picks for position 0.
        adapter = new MyTreatmentViewpagerAdapter(getChildFragmentManager(), 1, getArguments());
        pager.setAdapter(adapter);
        // The arguments must be non-null here, because containsKey is called on them without a
        // check. careTreatment stays false when the key is absent.
        if (bundle.containsKey("care_treatment")) {
            careTreatment = bundle.getBoolean("care_treatment");
        }

        // The title goes to the support action bar in TreatmentBuilder, and through setmTitle in
        // CurrentTreatments.
        if (getActivity() instanceof TreatmentBuilder) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(bundle.getString("treatment_name"));
        }

        if (getActivity() instanceof CurrentTreatments) {
            ((CurrentTreatments) getActivity()).setmTitle(bundle.getString("treatment_name"));
        }

        // getBoolean returns false when the key is absent, so only a notification launch updates
        // the task.
        if (bundle.getBoolean("Notification Click")) {
            int ID = bundle.getInt("TaskId");
            TasksDataSource mTasksDataSource = TasksDataSource.getInstance(getContext());
            Task task = TreatmentHelperFunctions.getTask(getContext(), ID);
            // The task loaded by id is marked completed and not ongoing, then written back through
            // the data source.
            task.setIsOngoing(false);
            task.setIsCompleted(true);
            mTasksDataSource.updateTask((task));
        }
        // The null check comes first because equals is called on the value.
        if (bundle.getString("investigation_added") != null) {
            if (bundle.getString("investigation_added").equals("investigation_added")) {
                ((CurrentTreatments) getActivity()).setmTitle(MyPrefs.getString(getActivity(), "treatment_investigation", ""));
                pager.setCurrentItem(3);
            }
        }
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_treatments);
    }

}
