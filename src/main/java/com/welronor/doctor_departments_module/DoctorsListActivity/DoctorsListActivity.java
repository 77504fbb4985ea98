/*
 * The activity loads the doctors itself through RequestManager, without a presenter. The progress
 * bar stays visible until the callback returns, and then the empty message, the list or an error
 * dialog is shown. The inner DoctorsAdapter binds each DoctorItem to the item_doctor_module row,
 * and its action text reports the tapped doctor to the static DoctorsDepartmentsDelegate callback.
 */
package com.welronor.doctor_departments_module.DoctorsListActivity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welronor.doctor_departments_module.AllDoctors.RequestManager;
import com.welronor.doctor_departments_module.AllDoctors.ResponseCallBack;
import com.welronor.doctor_departments_module.DepartmentListActivity.DoctorItem;
import com.welronor.doctor_departments_module.DoctorsDepartmentsDelegate;
import com.welronor.doctor_departments_module.R;

import java.util.ArrayList;

/**
 * The partner's doctors when it has no departments (the flat tree, DepartmentLessDoctorsResponse).
 * Picking one closes the screen and hands name and number to the host's callback.
 */
public class DoctorsListActivity extends AppCompatActivity {

    Activity mActivity;
    RecyclerView mRecyclerView;
    ProgressBar progressBar;
    TextView tv_empty_msg;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctors_list);
        mActivity = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitle("Select Doctor");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.setHasFixedSize(true);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tv_empty_msg = (TextView) findViewById(R.id.tv_empty_msg);

        getDoctors();
    }

    /**
     * RequestManager is used as a singleton and is given an anonymous callback that holds a
     * reference to this activity and its views.
     */
    void getDoctors() {
        progressBar.setVisibility(View.VISIBLE);
        RequestManager.getInstance().getDoctors(new ResponseCallBack() {
            @Override
            public void onSuccess(Object response) {
                progressBar.setVisibility(View.INVISIBLE);
                // This is an unchecked cast: a response of any other type throws
                // ClassCastException here, and a null response throws at isEmpty.
                ArrayList<DoctorItem> doctors = (ArrayList<DoctorItem>) response;
                if (doctors.isEmpty())
                    tv_empty_msg.setVisibility(View.VISIBLE);
                else
                    mRecyclerView.setAdapter(new DoctorsAdapter(doctors));
            }

            @Override
            public void onFailure(Object error) {
                progressBar.setVisibility(View.INVISIBLE);
                // The dialog is skipped once the activity is finishing, because showing a dialog
                // against a closing window can fail.
                if (!isFinishing())
                    new AlertDialog.Builder(mActivity).setMessage(getString(R.string.SomethingWentWrong))
                            .setPositiveButton("OK", null).create().show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // This returns true for every item, so the event is consumed even when the item is not
        // home.
        return true;
    }

    /**
     * The adapter is an inner, non-static class, so it can use mActivity and finish of the
     * enclosing activity.
     */
    class DoctorsAdapter extends RecyclerView.Adapter<DoctorsAdapter.MyViewHolder> {

        ArrayList<DoctorItem> doctors;

        DoctorsAdapter(ArrayList<DoctorItem> doctors) {
            this.doctors = doctors;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.item_doctor_module, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // Worked example of the check below: "Dr Alex" and "dr. alex" are shown unchanged,
            // while "Alex" becomes "Dr. Alex". A null name throws at toLowerCase.
            final DoctorItem doctor = doctors.get(position);
            // "Dr. " prefix unless the name already starts with the title.
            if (doctor.getmDoctorName().toLowerCase().startsWith("dr.") || doctor.getmDoctorName().toLowerCase().startsWith("dr "))
                holder.tv_name.setText(doctor.getmDoctorName());
            else
                holder.tv_name.setText("Dr. " + doctor.getmDoctorName());
            holder.tv_specialization.setText(doctor.getmDoctorSpecialization());
            // The count badge in the shared row layout is always hidden on this screen.
            holder.tv_count.setVisibility(View.GONE);
            holder.tv_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finish runs before the callback, so the host handles the choice while this
                    // screen is already closing. From this list the last two arguments are always
                    // empty strings.
                    finish();
                    if (DoctorsDepartmentsDelegate.mCallback != null) {
                        DoctorsDepartmentsDelegate.mCallback.onDoctorSelected(doctor.getmDoctorName(), doctor.getmDoctorNumber(), "", "");
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return doctors.size();
        }

        /**
         * Each holder looks up its four views once when the row is created, so binding does not
         * search the view tree again.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_name, tv_specialization, tv_action, tv_count;

            MyViewHolder(View itemView) {
                super(itemView);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_specialization = (TextView) itemView.findViewById(R.id.tv_specialization);
                tv_action = (TextView) itemView.findViewById(R.id.tv_action);
                tv_count = (TextView) itemView.findViewById(R.id.tv_count);
            }
        }
    }
}
