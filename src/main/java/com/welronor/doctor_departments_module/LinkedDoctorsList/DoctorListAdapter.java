/*
 * Renders linked doctors as item_doctor_module rows showing "Dr. " plus the name, the
 * specialization and one action label. The chat flag set at construction picks the label: CHAT, or
 * BOOK APPOINTMENT with the unread-count badge hidden. Tapping the label hands the doctor's name,
 * phone and department plus an empty string to the static DoctorsDepartmentsDelegate.mCallback.
 * Nothing happens if that callback is null.
 */
package com.welronor.doctor_departments_module.LinkedDoctorsList;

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

public class DoctorListAdapter extends RecyclerView.Adapter<DoctorListAdapter.MyViewHolder> {
    private ArrayList<DoctorLinkResponse.DoctorLinkedItem> mDoctorList;
    private LayoutInflater inflater;
    private boolean isForChatting;

    /**
     * The list is held by reference, so the caller's later changes appear after
     * notifyDataSetChanged.
     */
    public DoctorListAdapter(Activity activity, ArrayList<DoctorLinkResponse.DoctorLinkedItem> mDoctorList, RecyclerView mRecyclerView, boolean isActionForChat){
        this.mDoctorList = mDoctorList;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isForChatting = isActionForChat;
    }
    @Override
    public int getItemCount() {
        return mDoctorList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_doctor_module, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.tv_name.setText("Dr. "+mDoctorList.get(position).getDoctorName());
        holder.tv_specialization.setText(mDoctorList.get(position).getSpecialization());
        // isForChatting is fixed per adapter, so every recycled row takes the same branch and the
        // badge, once hidden, is never needed again.
        if(!isForChatting)
        {
            holder.mNew_msg_count.setVisibility(View.GONE);
            holder.tv_action.setText("BOOK APPOINTMENT");
        }
        else{
            holder.tv_action.setText("CHAT");
        }


        // The click reads the doctor at the position captured when this row was bound.
        holder.tv_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(DoctorsDepartmentsDelegate.mCallback != null)
                {
                    DoctorsDepartmentsDelegate.mCallback.onDoctorSelected(mDoctorList.get(position).getDoctorName(),mDoctorList.get(position).getPhoneNo(),mDoctorList.get(position).getDepartment(),"");
                }
            }
        });

    }


    /**
     * Caches the four row views, looked up once when each row is inflated.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_name,tv_specialization,tv_action,mNew_msg_count;

        public MyViewHolder(View view) {
            super(view);
            tv_name=(TextView)view.findViewById(R.id.tv_name);
            mNew_msg_count=(TextView)view.findViewById(R.id.tv_count);
            tv_action = (TextView)view.findViewById(R.id.tv_action);
            tv_specialization = (TextView)view.findViewById(R.id.tv_specialization);
        }
    }
}
