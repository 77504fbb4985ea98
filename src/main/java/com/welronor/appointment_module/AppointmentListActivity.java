package com.welronor.appointment_module;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.MyPrefs;

import java.util.Collections;
import java.util.List;

/**
 * Fragment listing the user's appointments. When opened for a partner, it can offer a queue number
 * and scan a hospital QR code on the appointment date.
 */
public class AppointmentListActivity extends Fragment implements AppointmentListActivityView,View.OnClickListener,AppointmentCancelInterface{

    AppointmentListActivityPresenter mPresenter;
    YourAppointmentsAdapter appointmentsAdapter;
    TextView tv_empty_msg;
    ProgressBar progressBar;
    ProgressDialog progressDialog;
    Activity mContext;
    RecyclerView recyclerView;
    String app_id,start_time;
    IntentIntegrator qrScan;
    View view;
    Boolean isQrScanned = false;
    Boolean qmEnabled = false;
    int appointmentPositionIndex;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.activity_my_appointments, container, false);

        mContext = getActivity();
        tv_empty_msg = (TextView) view.findViewById(R.id.tv_empty_msg);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager=new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        Button button = (Button) view.findViewById(R.id.btn_add_appointment);
        button.setOnClickListener(this);

        mPresenter = new AppointmentListActivityPresenter(this,new AppointmentModelClass());

        String token = MyPrefs.getString(mContext,"phone_id","");
        mPresenter.loadAppointments(token);

        // The scan result is handled in onActivityResult below.
        qrScan = new IntentIntegrator(getActivity());
        qrScan.setPrompt("Scan Barcode to Generate Queue No.");
        qrScan.setBeepEnabled(true);
        qrScan.setOrientationLocked(true);
        qrScan.setBarcodeImageEnabled(true);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        mPresenter.start();
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.btn_add_appointment){
            if(AppointmentDelegate.mCallback!=null) AppointmentDelegate.mCallback.showDepartmentListing();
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
    public void showList(List<AppointmentFetchResponse.AppointmentDataItem> appointmentsList) {
        // Sorting ascending and then reversing puts the latest appointment at index 0.
        Collections.sort(appointmentsList);
        Collections.reverse(appointmentsList);


        // Keeps only entries whose hospital name is empty or matches APP_NAME, ignoring case. The
        // index steps back after a removal so the shifted element is still checked. The caller's
        // list is changed in place.
        for(int i=0;i<appointmentsList.size();i++){
            if(appointmentsList.get(i).getAppointmentsListItem().getHospital_name().equals("")||
                    appointmentsList.get(i).getAppointmentsListItem().getHospital_name().equalsIgnoreCase(AppointmentDelegate.APP_NAME)){

            }
            else{
                appointmentsList.remove(i);
                i--;
            }
        }

        //when opened for the partner, offer to generate a queue number for the next upcoming appointment.
        if(getArguments()!=null){
            // qr_enabled decides whether the adapter offers scanning. When absent it reads as
            // false.
            qmEnabled = getArguments().getBoolean("qr_enabled");
            if(getArguments().getString("partner_name")!=null) {

                // isQrScanned is set once a queue number is shown, so a later showList does not
                // prompt again.
                if (getArguments().getString("partner_name").equalsIgnoreCase(AppointmentDelegate.APP_NAME) && !isQrScanned) {
                    // -1 means no prompt, -2 means the first future entry is not for today, and a
                    // value of 0 or more is the index to prompt for.
                    int pos = -1;

                    int expiredAppCount = 0;
                    // The list is newest-first, so it is walked from the end to reach the next
                    // upcoming appointment first.
                    for (int i = appointmentsList.size() - 1; i >= 0; i--) {
                        long timestamp = HelperFunctions.convertDateStringTolong(appointmentsList.get(i).getAppointmentsListItem().getBookingDate().concat(" ").concat(appointmentsList.get(i).getAppointmentsListItem().getBookingTime()), 7);
                        // Entries at or before the current time count as expired and are passed
                        // over.
                        if (timestamp <= System.currentTimeMillis()) {
                            expiredAppCount++;
                            continue;
                        } else {
                            //appointment not expired look for queue number
                            if (appointmentsList.get(i).getAppointmentsListItem().getQueue_no() == null) {
                                //queue number is null . fetch queue number for this one
                                if (HelperFunctions.compareAppointmentDate(appointmentsList.get(i).getAppointmentsListItem().getBookingDate()))
                                    pos = i;
                                else pos = -2;
                                // The loop stops at the first non-expired entry, so only that one
                                // is considered.
                                break;
                            } else {
                                //queue number already generated.
                                pos = -1;
                                break;
                            }
                        }
                    }

                    // The order of checks matters. An all-expired list also leaves pos at -1: with
                    // 3 entries all past, expiredAppCount is 3, which equals the size, so the
                    // expired message wins over the queue-number one.
                    if (appointmentsList.size() == 0) {
                        setSnackBar("You don't have any valid appointments.", 16, R.color.red);
                    } else if (expiredAppCount == appointmentsList.size()) {
                        setSnackBar("All your appointments have expired.Please schedule new appointment", 16, R.color.red);
                    } else if (pos == -1) {
                        setSnackBar("Your upcoming appointment already has a queue number.", 16, R.color.red);
                    } else if (pos == -2) {
                        setSnackBar("Your upcoming appointment is not scheduled for today.You can generate token only on appointment date", 14, R.color.red);
                    } else if (pos >= 0) {
                        // app_id and the position are kept in fields because fetchQueue and
                        // showQueue use them later.
                        app_id = appointmentsList.get(pos).getPk();
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
                        appointmentPositionIndex = pos;
                        builder.setTitle("Generate Queue Number")
                                .setMessage("Do you want to generate queue number for your appointment with " + appointmentsList.get(pos).getAppointmentsListItem().getDoctorName() + "?")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mPresenter.fetchQueue(app_id);
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).show();
                    }
                }
            }
        }

        appointmentsAdapter = new YourAppointmentsAdapter(mContext, appointmentsList, this, new YourAppointmentsAdapter.OnItemClickListener() {
            @Override
            public void onClick(List<AppointmentFetchResponse.AppointmentDataItem> appointmentsList, int position) {
                // start_time is recorded on every tap, but the scan starts only when the booking
                // date passes compareAppointmentDate. The position is saved for showQueue.
                start_time = appointmentsList.get(position).getAppointmentsListItem().getBookingTime();
                if(HelperFunctions.compareAppointmentDate(appointmentsList.get(position).getAppointmentsListItem().getBookingDate())) {
                    app_id = appointmentsList.get(position).getPk();
                    qrScan.initiateScan();
                    appointmentPositionIndex = position;
                }
                else setSnackBar("Selected appointment is not scheduled for today.You can generate token only on appointment date",14,R.color.red);
            }
        },qmEnabled);

        recyclerView.setAdapter(appointmentsAdapter);
        // An empty list after filtering still gets an adapter, and then the empty message is
        // shown.
        if(appointmentsList.size()<=0){
            showEmptyMessage();
        }
    }

    @Override
    public void showQueue(String queueNo,String patientName,String doctorName,String hospitalName,String time) {

        if(getArguments()!=null && getArguments().getString("partner_name")!=null){
            if(!isQrScanned) {
                // Marks the partner flow as done so showList does not offer another queue number.
                isQrScanned = true;
            }
        }
        // Updates the row whose index was saved when the prompt or scan started.
        appointmentsAdapter.setQueue(queueNo,appointmentPositionIndex);

    }

    @Override
    public void showError() {
        if(progressDialog!=null) { progressDialog.dismiss();}
        new AlertDialog.Builder(mContext)
                .setMessage(getString(R.string.SomethingWentWrong))
                .setPositiveButton("OK", null)
                .create().show();
    }

    @Override
    public void showErrorWithReason(String reason) {
        if(progressDialog!=null) { progressDialog.dismiss();}
        new AlertDialog.Builder(mContext)
                .setMessage(reason)
                .setPositiveButton("OK", null)
                .create().show();
    }

    @Override
    public void showEmptyMessage() {
        tv_empty_msg.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        mPresenter.stop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results that are not from the scanner, and those go
        // to the superclass.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode,resultCode,data);

        if(result!=null){
            // Null contents means the scan was cancelled or read nothing.
            if(result.getContents()==null){
                setSnackBar("Wrong QR code",16,R.color.red);
            }
            else if(result.getContents().contains(AppointmentDelegate.APP_NAME)) {
                mPresenter.fetchQueue(app_id);
            }
            else setSnackBar("Please use "+AppointmentDelegate.APP_NAME+" Hospital QR code",16,R.color.red);

        }
        else super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAppoinmentDelete(String appointmentId) {
        // Not cancelable, so the user waits for the result. onCancelSuccess or an error callback
        // dismisses it.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Cancelling your appointment");
        progressDialog.setCancelable(false);
        progressDialog.show();

        mPresenter.cancelAppointment(appointmentId);
    }

    @Override
    public void refreshLogin() {
        Toast.makeText(mContext,"Sign out of app or refresh token",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancelSuccess() {
        if(progressDialog!=null) { progressDialog.dismiss();}
        // After a cancel, the appointments screen is started again and the host activity is
        // finished, which reloads the list from scratch.
        startActivity(new Intent(getContext(),AppointmentsVisitsParentFragment.class));
        getActivity().finish();
    }

    private void setSnackBar(String msg,int fontsize,int backgroundColor) {
        Snackbar snackbar = Snackbar.make(view,msg, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        // The cast assumes the snackbar's parent is a CoordinatorLayout. Any other parent gives a
        // ClassCastException.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) sbView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Shown at the top and full width, not at the default bottom position.
        layoutParams.gravity = Gravity.TOP;
        sbView.setLayoutParams(layoutParams);
        sbView.setBackgroundColor(getResources().getColor(backgroundColor));
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(fontsize);
        snackbar.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The adapter is null until the first list has been shown.
        if(appointmentsAdapter!=null) appointmentsAdapter.onStop();
    }

}
