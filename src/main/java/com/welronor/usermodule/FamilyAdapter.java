/*
 * Shows the linked family members in a RecyclerView and lets the user make one of them the active
 * account. Each row compares the member's user id with the stored phone_id and marks a match as
 * the active account with a disabled green button. Tapping switch on another row overwrites
 * phone_id and pref_pin in preferences and starts a profile fetch. That fetch reports to the
 * callback given to the constructor. The owning screen calls clearApiDispose when it stops, which
 * stops the latest such fetch.
 */
package com.welronor.usermodule;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welronor.drrajuvyas.FontCache;
import com.telrerio.naviahelp.MyPrefs;

import java.util.ArrayList;

public class FamilyAdapter extends RecyclerView.Adapter<FamilyAdapter.MyViewHolder>  {

    private Activity mContext;
    private LayoutInflater mInflater;
    /**
     * Stored by reference, and positions index straight into it, so the caller's list and the
     * adapter stay the same object.
     */
    private ArrayList<FamilyMemberItem> arrayListAccount;
    private Typeface semiBold,regular;
    private UserProfileFetchCallBack mInterface;
    /**
     * Keeps only the most recent switch's call, because each tap replaces it, so clearApiDispose
     * reaches only that one.
     */
    private UserProfileApiCall userProfileApiCall;


    public FamilyAdapter(Activity applicationContext, ArrayList<FamilyMemberItem> data, UserProfileFetchCallBack familyAdapter) {


        this.mContext = applicationContext;
        this.arrayListAccount = data;
        this.regular = FontCache.getTypeFace("BarlowRegular.otf", mContext);
        this.semiBold = FontCache.getTypeFace("BarlowSemiBold.otf", mContext);
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // FamilyMemberActivity passes itself here, so a finished row switch lands in its
        // onProfileFetchComplete.
        this.mInterface = familyAdapter;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.item_family_member, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.tv_name.setText(arrayListAccount.get(position).getName());
        holder.tv_name.setTypeface(semiBold);
        holder.tv_dob.setText(arrayListAccount.get(position).getDob());
        holder.tv_dob.setTypeface(regular);
        holder.tv_gender.setText(arrayListAccount.get(position).getGender());
        holder.tv_gender.setTypeface(regular);
        holder.tv_switch_account.setTypeface(semiBold);

        // The listener captures the position it was bound with and is replaced on every bind, so a
        // recycled holder switches to its newest member.
        holder.tv_switch_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MyPrefs.putString(mContext, "phone_id", arrayListAccount.get(position).getUserId());
                MyPrefs.putString(mContext, "pref_pin", "0007");

                userProfileApiCall = new UserProfileApiCall(mContext, mInterface);
                userProfileApiCall.getUserProfile();
            }
        });

        // Both branches set every property the other changes, because a recycled holder may still
        // carry the other row's state. The else branch restores the text and background captured
        // from the freshly inflated layout.
        if (arrayListAccount.get(position).getUserId().equals(MyPrefs.getString(mContext,"phone_id", ""))) {
            holder.tv_switch_account.setEnabled(false);
            holder.tv_switch_account.setText("ACTIVE ACCOUNT");
            holder.tv_switch_account.setBackgroundColor(ContextCompat.getColor(mContext, R.color.green_main));
        } else {
            holder.tv_switch_account.setEnabled(true);
            holder.tv_switch_account.setText(holder.defaultSwitchText);
            ViewCompat.setBackground(holder.tv_switch_account, holder.defaultSwitchBackground);
        }
        // Only an exact, case-sensitive "Female" gets the woman icon. Any other value, including
        // an empty one, shows the layout's default image.
        if (arrayListAccount.get(position).getGender().equals("Female"))
            holder.img_family_member.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_woman1));
        else
            holder.img_family_member.setImageDrawable(holder.defaultMemberImage);


    }

    @Override
    public int getItemCount() {
        return arrayListAccount.size();
    }

    /**
     * Captures the switch button's text and background and the image's drawable right after
     * inflation, before any bind changes them, so onBindViewHolder can put them back on recycled
     * rows.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_name, tv_dob, tv_gender, tv_switch_account;
        ImageView img_family_member;
        CharSequence defaultSwitchText;
        Drawable defaultSwitchBackground;
        Drawable defaultMemberImage;

        public MyViewHolder(View view) {
            super(view);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_dob = (TextView) view.findViewById(R.id.tv_dob);
            tv_gender = (TextView) view.findViewById(R.id.tv_gender);
            tv_switch_account = (TextView) view.findViewById(R.id.tv_switch_to_account);
            img_family_member = (ImageView) view.findViewById(R.id.img_family_member);
            defaultSwitchText = tv_switch_account.getText();
            defaultSwitchBackground = tv_switch_account.getBackground();
            defaultMemberImage = img_family_member.getDrawable();
        }
    }

    /**
     * Called from the activity's onStop. It does nothing if no row switch has been tapped yet.
     */
    public void clearApiDispose(){
        if(userProfileApiCall != null)
            userProfileApiCall.onStop();
    }
}
