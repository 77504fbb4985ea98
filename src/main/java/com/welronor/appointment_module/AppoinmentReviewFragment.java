/*
 * Shows a booking summary of date, time and doctor built from the fragment arguments, and forwards
 * the confirm tap to AppointmentReviewPresenter. The presenter reports back through the view
 * contract methods for progress, success and errors. onCreateView reads the arguments, creates the
 * presenter and then fills the views. onStop passes the stop on to the presenter. Doctor names get
 * the same title rule used by AppointmentBookActivity.
 */
package com.welronor.appointment_module;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.MyPrefs;

public class AppoinmentReviewFragment extends Fragment implements AppointmentReviewViewContract,View.OnClickListener {


   /**
    * Booking details, filled from the arguments bundle in onCreateView; each defaults to an empty
    * string.
    */
   String mDate="";
   String mClinicName="";
   String mTime="";
   String mDepartmentUsername="";
   String mClinicID="";
   String mDoctorNumber="";
   String mDoctorName="";

    TextView tv_clinic_address;
    TextView tv_date;
    TextView tv_time;
    TextView tv_doctor_name;
    TextView tv_doctor_specialisation;
    ProgressBar progressBar;

    CardView card_book_appointment;
    /**
     * Created on the first error only, so it is non-null once any error has been shown.
     */
    AlertDialog mAlertDialog;

    AppointmentReviewPresenter mPresenter;
    Activity mActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.activity_appointments_review, container, false);

        mActivity=getActivity();

        progressBar=(ProgressBar)view.findViewById(R.id.progressBar);
        tv_clinic_address=(TextView)view.findViewById(R.id.tv_clinic_name);
        tv_date=(TextView)view.findViewById(R.id.tv_date);
        tv_time=(TextView)view.findViewById(R.id.tv_time);
        tv_doctor_name=(TextView)view.findViewById(R.id.tv_doctor_name);
        tv_doctor_specialisation=(TextView) view.findViewById(R.id.tv_specialization);
        card_book_appointment=(CardView)view.findViewById(R.id.card_book_appointment);

        ImageView imgBack=(ImageView) view.findViewById(R.id.img_back);

        // The fragment must be created with an arguments bundle such as the one built in
        // AppointmentBookActivity.goToReviewScreen. DOCTOR_NAME must be present because setData
        // calls toLowerCase on it.
        mDate=getArguments().getString("DATE");
        mTime=getArguments().getString("TIME");
        mClinicID=getArguments().getString("CLINIC_ID");
        mDoctorNumber=getArguments().getString("DOCTOR_NO");
        mDoctorName=getArguments().getString("DOCTOR_NAME");
        mDepartmentUsername=getArguments().getString("DEPARTMENT");

        card_book_appointment.setOnClickListener(this);
        imgBack.setOnClickListener(this);


        // The presenter is created before setData and before onCreateView returns, so it exists
        // before any click can reach onClick.
        mPresenter=new AppointmentReviewPresenter(this);
        setData();

        return view;
    }


    void setData(){
        tv_clinic_address.setText(mClinicName);
        tv_time.setText(HelperFunctions.convert24Hourto12Hour(mTime));

        // The date string is parsed with format code 2 and shown with code 5. onClick parses the
        // same string again and formats it with code 4 for the booking request.
        long time= HelperFunctions.convertDateStringTolong(mDate,2);

        tv_date.setText(HelperFunctions.convertLongToDate(time,5));
        tv_doctor_specialisation.setText(mDoctorNumber);
        // A name starting with "dr." or "dr ", in any case, is shown unchanged; otherwise "Dr. " is
        // prefixed, e.g. "Rao" becomes "Dr. Rao".
        if(mDoctorName.toLowerCase().startsWith("dr.") || mDoctorName.toLowerCase().startsWith("dr "))
            tv_doctor_name.setText(mDoctorName);
        else
            tv_doctor_name.setText("Dr. "+mDoctorName);
    }


    @Override
    public void onClick(View v) {
        // Builds the booking request from the stored arguments plus the phone id and name read
        // from preferences. Missing preferences become empty strings, so the name can end up as a
        // single space.
        if(v.getId()==R.id.card_book_appointment){
            long date= HelperFunctions.convertDateStringTolong(mDate,2);
            String formattedDate=HelperFunctions.convertLongToDate(date,4);
            String phoneId= MyPrefs.getString(mActivity,"phone_id","");
            String name=MyPrefs.getString(mActivity,"pref_first_name","")+" "+MyPrefs.getString(mActivity,"pref_last_class","");
            mPresenter.onBookAppointmentClicked(phoneId,name,mDoctorNumber,mDoctorName,formattedDate,mTime,mDepartmentUsername);
        }else if(v.getId()==R.id.img_back){
            // Pops this fragment off the back stack, which returns to the slot list in the host
            // activity.
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
    }




    @Override
    public void moveToActivity() {
        Intent intent=new Intent(mActivity, AppointmentSuccessFragment.class);
        intent.putExtra("DATE",mDate);
        intent.putExtra("TIME",mTime);
        intent.putExtra("DOCTOR_NAME",mDoctorName);
        startActivity(intent);
        getActivity().finish();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void showError(String message) {

        // A null message is swapped for a generic text and the host activity is told to finish.
        // The dialog is still tried while the activity is finishing, but not once it is destroyed.
        if(message==null){
            message=getString(R.string.SomethingWentWrong);
            getActivity().finish();
        }
        // isDestroyed needs API 17, which is why the method carries the RequiresApi annotation.
        if(mActivity.isDestroyed())
            return;

        // Only the first error is shown
        if(mAlertDialog==null){
            mAlertDialog=new AlertDialog.Builder(mActivity).setMessage(message)
                    .setPositiveButton("OK",null).create();
            mAlertDialog.show();
        }
    }



    @Override
    public void onStop() {
        super.onStop();
        mPresenter.onStop();
    }

}
