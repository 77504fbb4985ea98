/*
 * Lets the user pick a date on a horizontal strip and a time slot for one doctor, then opens the
 * review fragment for that slot. Doctor and department details come from the launching intent, and
 * any missing extra becomes an empty string. AppointmentBookPresenter loads one month of slots per
 * request, using loadTimeSlotsForClinics when a clinic id was passed and loadTimeSlots otherwise.
 * After a load the activity asks for the selected date's slots, which arrive through showList,
 * showEmptySlotsMessage or showError. Back and home close the screen and may ask
 * AppointmentDelegate's callback to show the department list.
 */
package com.welronor.appointment_module;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.jhonnyx2012.horizontalpicker.DatePickerListener;
import com.github.jhonnyx2012.horizontalpicker.HorizontalPicker;
import com.telrerio.naviahelp.Constants;
import com.telrerio.naviahelp.MyPrefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;

public class AppointmentBookActivity extends AppCompatActivity implements AppointmentBookActivityView,DatePickerListener {

    ImageView img_empty;
    RecyclerView mRecyclerView;
    /**
     * The selected date in dd/MM/yyyy form. It starts as today, changes on each pick, and is the
     * key passed to getSlotForDate and to the review screen.
     */
    String date_selected;
    String today_date="";
    String DoctorNumber="";
    String DoctorName="";
    String DepartmentUsername="";
    String DepartmentName="";
    String ClinicId="";
    int today_year;
    int today_month;
    /**
     * Bit masks of the months already requested. loadedLaterMonths is indexed by how many months
     * after the current one the month falls; loadedNextYearMonths is indexed by month number in
     * the next year.
     */
    int loadedLaterMonths=0;
    int loadedNextYearMonths;
    Activity mActivity;
    ProgressBar progressBar;
    /**
     * Indexed by month number minus one, so January is at index 0.
     */
    String monthNames[] = { "January", "February", "March", "April",
            "May", "June", "July", "August", "September", "October",
            "November", "December" };
    AppointmentBookPresenter mPresenter;
    TextView tv_date_year;
    TextView tv_empty_msg;
    TextView tv_label_available_slots;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_appointment_calendar3);
        mActivity=this;

        DoctorName=getIntent().getStringExtra("DOCTOR_NAME");
        DoctorNumber=getIntent().getStringExtra("DOCTOR_NO");
        DepartmentName=getIntent().getStringExtra("DEPARTMENT");
        DepartmentUsername=getIntent().getStringExtra("DEPARTMENT_USERNAME");
        ClinicId=getIntent().getStringExtra("CLINIC_ID");

        // Null extras become empty strings so the later equals and toLowerCase calls never see
        // null.
        if(DoctorName==null)
            DoctorName="";

        if(DoctorNumber==null)
            DoctorNumber="";

        if(DepartmentName==null)
            DepartmentName="";

        if(DepartmentUsername==null)
            DepartmentUsername="";

        if(ClinicId==null)
            ClinicId="";

        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        tv_empty_msg=(TextView)findViewById(R.id.tv_empty_msg);
        img_empty=(ImageView) findViewById(R.id.img_empty);
        tv_date_year=(TextView)findViewById(R.id.tv_date_year);
        tv_label_available_slots=(TextView)findViewById(R.id.tv_available_slots);
        TextView tvDoctorName=(TextView)findViewById(R.id.tv_doctor_name);
        // An existing Dr prefix in any case is kept, so "DR. Sen" stays as it is, while "Sen"
        // becomes "Dr. Sen".
        if(DoctorName.toLowerCase().startsWith("dr.") || DoctorName.toLowerCase().startsWith("dr "))
            tvDoctorName.setText(DoctorName);
        else
            tvDoctorName.setText("Dr. "+DoctorName);





        setUpRecyclerView();

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitle("Select Time Slot");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Today is formatted and then split on '/' into a day, a 1-based month and a year, which
        // set the starting month for loading.
        SimpleDateFormat format=new SimpleDateFormat("dd/MM/yyyy");
        String date_string=format.format(new Date(System.currentTimeMillis()));
        today_date=date_string;

        date_selected=today_date;

        int today_day=Integer.parseInt(today_date.split("/")[0]);
        today_month=Integer.parseInt(today_date.split("/")[1]);
        today_year=Integer.parseInt(today_date.split("/")[2]);


        Calendar calendar=Calendar.getInstance();
        calendar.add(Calendar.MONTH,today_month);
        calendar.add(Calendar.DAY_OF_YEAR,today_day);


        HorizontalPicker picker = (HorizontalPicker) findViewById(R.id.calendarView);
        // setDays(40) and setOffset(0) set which dates the strip offers. Picks outside the current
        // month trigger the month loads in onDateSelected.
        picker.setListener(this)
                .setDays(40)
                .setOffset(0)
                .showTodayButton(false)
                .setDateSelectedColor(getResources().getColor(R.color.green_other))
                .setDateSelectedTextColor(0xFFFFFFFF)
                .setMonthAndYearTextColor(getResources().getColor(R.color.dark_blue_gray))
                .setTodayButtonTextColor(getResources().getColor(R.color.dark_blue_gray))
                .setTodayDateTextColor(0xFFFFFFFF)
                .setTodayDateBackgroundColor(getResources().getColor(R.color.dark_blue_gray))
                .setUnselectedDayTextColor(0xFF000000)
                .setDayOfWeekTextColor(getResources().getColor(R.color.dark_blue_gray))
                .init();



        // today_month is 1-based, hence the minus one.
        tv_date_year.setText(monthNames[today_month-1]+" "+today_year);

        mPresenter=new AppointmentBookPresenter(this);

        // An empty clinic id selects the non-clinic request. Every call here passes an empty
        // string as the fifth argument.
        if (ClinicId.equals(""))
        {
            mPresenter.loadTimeSlots(today_year,today_month,DoctorName,DoctorNumber,"",DepartmentUsername);
        }
        else
        {
            mPresenter.loadTimeSlotsForClinics(today_year,today_month,DoctorName,DoctorNumber,"",DepartmentUsername,ClinicId);
        }

    }



    /**
     * Picking a date in a later month loads that month, once per month. Picking a date in a
     * later year loads that month of the next year, also once per month. Any other date is looked
     * up in the slots already loaded. The two masks hold one bit per month loaded and are never
     * reset during the activity's life. In December, choosing January fails month > today_month
     * (1 > 12), so the year branch handles it.
     */
    @Override
    public void onDateSelected(DateTime dateSelected) {
        Date date=dateSelected.toDate();

        SimpleDateFormat format=new SimpleDateFormat("dd/MM/yyyy");
        // Uses the same pattern as today_date, so the split below and getSlotForDate receive the
        // same dd/MM/yyyy form.
        date_selected=format.format(date);

        int month=Integer.parseInt(date_selected.split("/")[1]);
        int year=Integer.parseInt(date_selected.split("/")[2]);
        tv_date_year.setText(monthNames[month-1]+" "+year);

        // For example, with today_month 3, picking May gives a shift of 2, so the first May pick
        // requests May and sets bit 4. A second May pick skips the load and falls through to
        // getSlotForDate.
        if(month>today_month && (loadedLaterMonths & (1<<(month-today_month)))==0){

            if (ClinicId.equals(""))
            {
                mPresenter.loadTimeSlots(today_year,month,DoctorName,DoctorNumber,"",DepartmentUsername);
            }
            else
            {
                mPresenter.loadTimeSlotsForClinics(today_year,month,DoctorName,DoctorNumber,"",DepartmentUsername,ClinicId);
            }
            // Marks the month as requested. When onSlotsLoadSuccess is later called, it looks up
            // date_selected, which is this pick.
            loadedLaterMonths |= 1<<(month-today_month);
        }else if(year>today_year && (loadedNextYearMonths & (1<<month))==0){

            if (ClinicId.equals(""))
            {
                mPresenter.loadTimeSlots(today_year+1,month,DoctorName,DoctorNumber,"",DepartmentUsername);
            }
            else
            {
                mPresenter.loadTimeSlotsForClinics(today_year+1,month,DoctorName,DoctorNumber,"",DepartmentUsername,ClinicId);
            }

            // Indexed by the month number itself, so January sets bit 2.
            loadedNextYearMonths |= 1<<month;
        }
        else{
            // A date in the current month, or in a month already requested, is looked up among the
            // slots the presenter already holds.
            mPresenter.getSlotForDate(date_selected);
        }
    }


    void setUpRecyclerView(){

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Lays the slot buttons out three per row.
        int numberOfColumns = 3;
        GridLayoutManager manager=new GridLayoutManager(mActivity,numberOfColumns);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(manager);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes this screen. In multi-doctor flows the delegate's callback is also
        // asked to show the department list; a null isMultiDoctor counts as false.
        if(item.getItemId()==android.R.id.home){
            finish();
            if(AppointmentDelegate.mCallback!=null){
                if(AppointmentDelegate.isMultiDoctor!=null && AppointmentDelegate.isMultiDoctor)
                    AppointmentDelegate.mCallback.showDepartmentListing();
            }
        }
        // Returns true for every item, so no menu selection reaches the default handling.
        return true ;
    }


    @Override
    public void onSlotsLoadSuccess() {
        // Looks up the date currently selected rather than the month that was loaded, so the most
        // recent pick is what gets shown.
        mPresenter.getSlotForDate(date_selected);
    }

    @Override
    public void showTodaySlots() {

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
    public void showList(ArrayList<String> list) {
        tv_label_available_slots.setVisibility(View.VISIBLE);
        // A fresh adapter replaces the previous one for each list delivered.
        TimeSlotsAdapter adapter=new TimeSlotsAdapter(mActivity,list, mRecyclerView, mPresenter);
        mRecyclerView.setAdapter(adapter);
        hideEmptyStateViews();

    }


    @Override
    public void goToReviewScreen(String time) {
        FragmentManager fragmentManager=getSupportFragmentManager();
        Fragment fragment=new AppoinmentReviewFragment();

        Bundle bundle =new Bundle();
        bundle.putString("DOCTOR_NAME",DoctorName);
        bundle.putString("DOCTOR_NO",DoctorNumber);
        bundle.putString("DEPARTMENT",DepartmentUsername);
        bundle.putString("DATE",date_selected);
        bundle.putString("TIME",time);
        fragment.setArguments(bundle);


        // Placed in R.id.placeholder and added to the back stack, so Back pops it (see
        // onBackPressed) instead of closing the activity.
        fragmentManager.beginTransaction().replace(R.id.placeholder,fragment).addToBackStack(null).commit();


    }

    @Override
    public void showError(String msg) {

        // A null message means the selected date has no slots, so a toast and the empty state are
        // shown. A non-null message shows a dialog that cannot be cancelled and whose OK finishes
        // the activity. That dialog is skipped below API 17 or once the activity is destroyed,
        // because isDestroyed needs API 17.
        if(msg==null)
        {
            Toast.makeText(mActivity,"Time slots are not available for this doctor on " +
                    "selected date, please contact the hospital directly.",Toast.LENGTH_SHORT).show();
            showEmptySlotsMessage();
        }
        else {
            if(Build.VERSION.SDK_INT<17 || isDestroyed())
                return;
            showErrorDialog();
        }

    }

    void showErrorDialog() {


        new AlertDialog.Builder(mActivity).setMessage(getString(R.string.SomethingWentWrong)).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create().show();

    }

    @Override
    public void showEmptySlotsMessage() {
        // Clearing the adapter removes any slots left over from the previously selected date.
        mRecyclerView.setAdapter(null);
        tv_empty_msg.setVisibility(View.VISIBLE);
        img_empty.setVisibility(View.VISIBLE);
        tv_label_available_slots.setVisibility(View.INVISIBLE); // only hiding the label .
    }

    void hideEmptyStateViews(){
        tv_empty_msg.setVisibility(View.INVISIBLE);
        img_empty.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPresenter.onstop();
    }



    @Override
    public void showDialog() {

    }

    @Override
    public void onBackPressed() {

        FragmentManager fragmentManager=getSupportFragmentManager();
        // While the review fragment is showing, Back only pops it and returns to the slot list.
        // Otherwise the screen closes the same way the Up arrow does.
        if(fragmentManager.findFragmentById(R.id.placeholder) instanceof AppoinmentReviewFragment){
            super.onBackPressed();
        }else {
            finish();
            if(AppointmentDelegate.mCallback!=null){
                if(AppointmentDelegate.isMultiDoctor!=null && AppointmentDelegate.isMultiDoctor)
                    AppointmentDelegate.mCallback.showDepartmentListing();
            }
        }
    }

    @Override
    protected void onRestart() {
        // If either AppointmentDelegate value is null on restart, the task is cleared and
        // restarted at HomeActivity in the package saved in preferences. If that class is not
        // found the process exits; otherwise super.onRestart still runs afterwards.
        if(AppointmentDelegate.VERSION_CODE==null || AppointmentDelegate.APP_NAME==null){
            try {
                Intent intent=new Intent(this,
                        Class.forName(MyPrefs.getString(this, Constants.PACKAGE,"")+".HomeActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                System.exit(0);
            }
        }

        super.onRestart();
    }
}
