package com.welronor.chat_module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welronor.chat_module.XmppChatActivity.XmppChatActivity1;
import com.welronor.drrajuvyas.FontCache;
import com.welronor.doctor_departments_module.LinkedDoctorsList.DoctorLinkResponse;

import java.util.ArrayList;

import org.json.JSONObject;

public class RecentChatsAdapter extends RecyclerView.Adapter<RecentChatsAdapter.MyViewHolder> {

    ArrayList<DoctorLinkResponse.DoctorLinkedItem> arrayListPatients;
    Activity mContext;

    Typeface regular,semiBold;
    RecyclerView mRecyclerView;
    XmppChatPrefs xmppChatPrefs;
    LayoutInflater mInflater;


    public RecentChatsAdapter(Activity mContext, ArrayList<DoctorLinkResponse.DoctorLinkedItem> stringArrayList,RecyclerView mRecyclerView) {
        this.mContext = mContext;
        this.arrayListPatients = stringArrayList;
        regular = FontCache.getTypeFace("BarlowRegular.otf", this.mContext);
        semiBold = FontCache.getTypeFace("BarlowSemiBold.otf", this.mContext);
        xmppChatPrefs = new XmppChatPrefs(mContext);
        this.mRecyclerView = mRecyclerView;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);



    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view

        View itemView = mInflater.inflate(R.layout.item_recent_chat, parent, false);
        itemView.setOnClickListener(new MyOnClickListener());
        MyViewHolder vh = new MyViewHolder(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, int i) {
        String lowerName = arrayListPatients.get(i).getDoctorName().toLowerCase();
        if(lowerName.startsWith("dr.") || lowerName.startsWith("dr ")) {
            myViewHolder.tv_patient_name.setText(arrayListPatients.get(i).getDoctorName());
        } else {
            myViewHolder.tv_patient_name.setText("Dr. "+arrayListPatients.get(i).getDoctorName());
        }
        myViewHolder.tv_patient_name.setTypeface(semiBold);
        myViewHolder.tv_time.setTypeface(regular);
        myViewHolder.tv_message.setTypeface(regular);

        JSONObject message = null;
        try {
            message = xmppChatPrefs.getLastMessage(arrayListPatients.get(i).getPhoneNo());
            if(message!=null) {
                String textMessage = message.getString("message");
                String time = message.getString("time");
                String timeString[] = time.split(" ");
                myViewHolder.tv_time.setText(timeString[0]);
                myViewHolder.tv_message.setText(textMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        int count = xmppChatPrefs.getNewMessageSize(arrayListPatients.get(i).getPhoneNo());
        if (count > 0) {
            myViewHolder.tv_new_msg_count.setVisibility(View.VISIBLE);
            myViewHolder.tv_new_msg_count.setText(count+"");
        }
    }

    @Override
    public int getItemCount() {
        return arrayListPatients.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_patient_name,tv_message,tv_time,tv_new_msg_count;

        public MyViewHolder(View v) {
            super(v);
            tv_patient_name = v.findViewById(R.id.tv_patient_name);
            tv_message=v.findViewById(R.id.tv_message);
            tv_new_msg_count=v.findViewById(R.id.tv_message_count);
            tv_time = v.findViewById(R.id.tv_time);

        }
    }

    class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int itemPos = mRecyclerView.getChildLayoutPosition(view);
            Intent chatIntent = new Intent(mContext, XmppChatActivity1.class);
            chatIntent.putExtra("DOCTOR_NO", arrayListPatients.get(itemPos).getPhoneNo());
            chatIntent.putExtra("DOCTOR_NAME", arrayListPatients.get(itemPos).getDoctorName());
            mContext.startActivity(chatIntent);
        }
    }

}
