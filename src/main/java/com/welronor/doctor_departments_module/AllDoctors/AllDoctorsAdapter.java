/*
 * Binds a list of DoctorItem objects to RecyclerView rows, each showing a "Dr."-prefixed name and
 * a specialization. Taps on a whole row and on its link area both go to the presenter's
 * onDoctorLinkButtonClicked with the doctor at that position, which leads to the confirmation
 * dialog. The adapter holds the list reference it was given, so the activity shows a different
 * list by installing a new adapter.
 */
package com.welronor.doctor_departments_module.AllDoctors;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welronor.doctor_departments_module.DepartmentListActivity.DoctorItem;
import com.welronor.doctor_departments_module.R;

import java.util.ArrayList;

public class AllDoctorsAdapter extends RecyclerView.Adapter<AllDoctorsAdapter.MyViewHolder> {


    /**
     * The list passed in by the activity; the row count and every lookup by position read from it.
     */
    private ArrayList<DoctorItem> arrayListDoctors;
    private Activity mActivity;
    private LayoutInflater mLayoutInflater;
    /**
     * Kept so the row click listener can turn a tapped view back into its position in the list.
     */
    private RecyclerView mRecyclerView;
    private DoctorsActivityPresenter mPresenter;


    public AllDoctorsAdapter(Activity activity, ArrayList<DoctorItem> arrayListDpartments,
                             RecyclerView recyclerView,DoctorsActivityPresenter presenter) {
        this.arrayListDoctors = arrayListDpartments;
        this.mActivity = activity;
        this.mLayoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mRecyclerView = recyclerView;
        this.mPresenter = presenter;
    }


    @Override
    public AllDoctorsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mLayoutInflater.inflate(R.layout.item_all_doctor, parent, false);
        // The listener is attached once per created view, not per bind, so the position has to be
        // looked up at click time.
        itemView.setOnClickListener(new MyOnClickListener());
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AllDoctorsAdapter.MyViewHolder holder, final int position) {
        holder.tv_doctor_name.setText("Dr. " + arrayListDoctors.get(position).getmDoctorName());
        holder.tv_doctor_specialization.setText(arrayListDoctors.get(position).getmDoctorSpecialization());

        // Set again on every bind because a recycled holder may now show another doctor; the
        // handler uses the position passed to this bind.
        holder.rl_link_with_doctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onDoctorLinkButtonClicked(arrayListDoctors.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayListDoctors.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_doctor_name;
        TextView tv_doctor_specialization;
        RelativeLayout rl_link_with_doctor;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_doctor_name = itemView.findViewById(R.id.tv_name);
            tv_doctor_specialization = itemView.findViewById(R.id.tv_specialization);
            rl_link_with_doctor = itemView.findViewById(R.id.rl_link_with_doctor);
        }
    }

    class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // getChildLayoutPosition maps the clicked row view to its layout position, which is
            // then used as an index into the current list.
            int pos = mRecyclerView.getChildLayoutPosition(v);
            mPresenter.onDoctorLinkButtonClicked(arrayListDoctors.get(pos));

        }
    }
}
