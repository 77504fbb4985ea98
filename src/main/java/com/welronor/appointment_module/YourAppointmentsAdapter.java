/*
 * Binds a list of appointment records into RecyclerView rows, each showing doctor name, day, time
 * and month-year, plus a status area. Which status and actions a row shows depends on three
 * things: whether the record has a queue number, whether its end date-time has passed, and whether
 * qmEnabled is on. The cancel control asks for confirmation and then hands the record's pk to
 * cancelInterface. The scan button hands the whole list and the row position to the
 * OnItemClickListener. A separate confirmation path posts a delete request on an IO thread and
 * reports the result on the main thread; it keeps the subscription in disposable so onStop can
 * release it. setQueue writes a queue number back into the shared list and redraws every row.
 */
package com.welronor.appointment_module;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.MyPrefs;
import com.telrerio.naviahelp.OkhttpClientManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormatSymbols;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class YourAppointmentsAdapter extends RecyclerView.Adapter<YourAppointmentsAdapter.MyViewHolder> {

    /**
     * Held by reference, not copied: setQueue mutates these items in place, and every bound
     * position indexes straight into this list.
     */
    List<AppointmentFetchResponse.AppointmentDataItem> appointmentItems;
    Activity mContext;
    LayoutInflater layoutInflater;
    OnItemClickListener listener;
    /**
     * Holds only the most recent delete subscription; each new cancelAppointmentCall overwrites
     * it, and onStop disposes whatever is stored.
     */
    Disposable disposable;
    AppointmentCancelInterface cancelInterface;
    /**
     * Unboxed in onBindViewHolder, so it must be non-null before any row is bound.
     */
    Boolean qmEnabled;

    public YourAppointmentsAdapter(Activity mContext, List<AppointmentFetchResponse.AppointmentDataItem> appointmentItems,
                                   AppointmentCancelInterface cancelInterface, OnItemClickListener onItemClickListener, Boolean qmEnabled){
        this.appointmentItems = appointmentItems;
        this.mContext = mContext;
        // Inflater is fetched once from the activity and reused for every new row view.
        layoutInflater = (LayoutInflater) this.mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.cancelInterface = cancelInterface;
        this.qmEnabled = qmEnabled;
        listener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return appointmentItems.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_appointment_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        //Showing name with dr. prefix.
        String lowerName = appointmentItems.get(position).getAppointmentsListItem().getDoctorName().toLowerCase();
        // The check runs on the lowercased copy, so "DR." and "Dr " count as already prefixed and
        // are shown unchanged; a bare "Name" becomes "Dr. Name".
        if(lowerName.startsWith("dr.") || lowerName.startsWith("dr ")){
            holder.tv_doctor_name.setText(appointmentItems.get(position).getAppointmentsListItem().getDoctorName());
        }else{
            holder.tv_doctor_name.setText("Dr. " +appointmentItems.get(position).getAppointmentsListItem().getDoctorName());
        }


        //Getting day of month from the booking date.
        String appointmentDate = appointmentItems.get(position).getAppointmentsListItem().getBookingDate();
        // Booking date is expected as YYYY-MM-DD; index 2 is the DD part, kept as text with any
        // leading zero. A value with fewer than three dash-separated parts throws
        // ArrayIndexOutOfBoundsException.
        String splittedDate[] = appointmentDate.split("-");
        String dateFinal = splittedDate[2];
        holder.tv_day.setText(dateFinal);

        //Getting time in 12 hour format.
        holder.tv_time.setText("TIME :" + HelperFunctions.convert24Hourto12Hour(appointmentItems.get(position).getAppointmentsListItem().getBookingTime()));

        //Getting month and year as Jan 2017 format.
        holder.tv_month.setText(appointmentItems.get(position).getAppointmentsListItem().getBookingDate());
        String date = appointmentItems.get(position).getAppointmentsListItem().getBookingDate();
        String splittedDate1[] = date.split("-");
        // Month part "03" parses to 3 and maps to the third month name of the default locale; its
        // first three letters plus " YYYY" replace the raw date set just above.
        holder.tv_month.setText(getMonthInName(splittedDate1[1]).substring(0, 3) + " " +splittedDate1[0]);

        String endDate = appointmentItems.get(position).getAppointmentsListItem().getEnd_date();
        String endTime = appointmentItems.get(position).getAppointmentsListItem().getEnd_time();
        // End date and end time are joined with one space, then parsed through HelperFunctions
        // with format code 7 for the expiry test below.
        final String endDateTime = endDate.concat(" ").concat(endTime);

        // Size, colour and every visibility are set again on each bind because holders are
        // recycled and would otherwise keep a previous row's state.
        holder.tv_status.setTextSize(17f);
        // Order matters: a queue number wins even if the appointment has ended. Such a row shows
        // the queue number as status, coloured by the completed flag (TRUE gets one colour, FALSE
        // or null the other), and hides both actions.
        if (appointmentItems.get(position).getAppointmentsListItem().getQueue_no() != null) {

            if (appointmentItems.get(position).appointmentsListItem.getCompleted() != null) {

                if (appointmentItems.get(position).appointmentsListItem.getCompleted()) {
                    holder.tv_status.setTextColor(Color.parseColor("#17bf9e"));

                }
                else
                {
                    holder.tv_status.setTextColor(Color.parseColor("#ffa726"));
                }
            }
            else {
                holder.tv_status.setTextColor(Color.parseColor("#ffa726"));
            }

            holder.tv_status.setText(appointmentItems.get(position).getAppointmentsListItem().getQueue_no());
            holder.tv_status.setVisibility(View.VISIBLE);
            holder.tv_cancel_appointment.setVisibility(View.GONE);
            holder.tv_scan.setVisibility(View.GONE);
        }
        else if ((HelperFunctions.convertDateStringTolong(endDateTime, 7)) < System.currentTimeMillis())
        {
            holder.tv_scan.setVisibility(View.GONE);
            holder.tv_cancel_appointment.setVisibility(View.GONE);
            if (appointmentItems.get(position).appointmentsListItem.getCompleted() != null) {
                if(appointmentItems.get(position).appointmentsListItem.getCompleted()){
                    holder.tv_status.setVisibility(View.VISIBLE);
                    holder.tv_status.setText("COMPLETED");
                    holder.tv_status.setTextColor(Color.parseColor("#17bf9e"));
                }else{
                    holder.tv_status.setVisibility(View.GONE);
                }
            }else{
                holder.tv_status.setVisibility(View.GONE);
            }

        }
        else {
            // Upcoming and not queued: cancel is offered, and scan appears only when queue
            // management is enabled.
            holder.tv_status.setVisibility(View.GONE);
            holder.tv_cancel_appointment.setVisibility(View.VISIBLE);
            if(qmEnabled)
            holder.tv_scan.setVisibility(View.VISIBLE);
            else
            holder.tv_scan.setVisibility(View.GONE);
        }

        //Deleting appointment.
        holder.tv_cancel_appointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            // position is the one captured when this row was bound; on Yes, the item at that index
            // supplies the pk. The adapter does not remove the row itself, so removal is left to
            // cancelInterface.
            new AlertDialog.Builder(mContext)
                    .setMessage("Are you sure you want to cancel this appointment?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Log.d("test","cancel clicked");
                                cancelInterface.onAppoinmentDelete(appointmentItems.get(position).getPk());
                            }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).create().show();
            }
        });

        // Rebinds the scan button on every bind so it always reports this bind's position.
        holder.generateQueue(appointmentItems, listener, position);
    }

    /**
     * Caches the row's views once per inflated layout; tv_day maps to tv_date and
     * tv_cancel_appointment to the cancel view.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
       TextView tv_doctor_name,tv_day,tv_time,tv_status,tv_cancel_appointment,tv_month;
       Button tv_scan;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_doctor_name = (TextView)itemView.findViewById(R.id.tv_doctor_name);
            tv_day = (TextView)itemView.findViewById(R.id.tv_date);
            tv_time = (TextView)itemView.findViewById(R.id.tv_time);
            tv_status = (TextView)itemView.findViewById(R.id.tv_status);
            tv_cancel_appointment = (TextView)itemView.findViewById(R.id.cancel);
            tv_month = (TextView)itemView.findViewById(R.id.tv_month_year);
            tv_scan = (Button) itemView.findViewById(R.id.tv_scan);

        }

        /**
         * Replaces any earlier click listener, so a recycled holder never reports the position of
         * its previous row.
         */
        public void generateQueue(final List<AppointmentFetchResponse.AppointmentDataItem> appointments,
                                            final OnItemClickListener listener, final int position) {
            tv_scan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(appointments, position);
                }
            });
        }
    }

    /**
     * Expects "1" to "12": the value minus one indexes the default-locale month names. Non-numeric
     * text throws NumberFormatException, and values below 1 throw ArrayIndexOutOfBoundsException.
     */
    String getMonthInName(String date) {
        int month = Integer.parseInt(date);
        String month_name = new DateFormatSymbols().getMonths()[month-1];
        return month_name;
    }

    /**
     * Shows a non-cancelable progress dialog, then sends the stored phone_id preference as
     * patient_number together with the appointment id.
     */
    private void cancelAppointmentCall(String appointment_id){

        final ProgressDialog progressDialog = ProgressDialog.show(mContext,
                null, "Please Wait..", true);
        progressDialog.show();

        // Strips the /service/ segment from the base address, then appends the mobile delete path.
        final String finalCommaConcatenatedURL = "https://healthportal.example/service/".replace("/service/", "") + "/appointment/delete_mobile/";

        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("patient_number", MyPrefs.getString(mContext, "phone_id", ""));
            jsonObject.put("id", appointment_id);

            // defer delays the blocking postRequest until subscription, and subscribeOn(io) runs
            // it off the UI thread; observeOn(main) lets the handlers build dialogs safely on the
            // UI thread.
            Observable.defer(new Callable<ObservableSource<String>>() {
                @Override
                public ObservableSource<String> call() throws Exception {
                    return Observable.just(OkhttpClientManager.getInstance(AppointmentDelegate.APP_NAME,AppointmentDelegate.VERSION_CODE).postRequest(finalCommaConcatenatedURL, jsonObject.toString()));
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
                @Override
                public void onSubscribe(Disposable d) {
                    disposable = d;
                }

                @Override
                public void onNext(String response) {

                    try {
                        JSONObject deleteResponse = new JSONObject(response);

                        // "SUCCESS" shows a non-cancelable notice whose OK relaunches this
                        // activity's own intent with CLEAR_TOP, which reloads the list. "FAILURE"
                        // shows the server's error_reason. Any other result only dismisses the
                        // progress dialog.
                        if(deleteResponse.getString("result").equals("SUCCESS")){

                            new AlertDialog.Builder(mContext).setMessage("Confirmation")
                                    .setMessage(R.string.BookingCancelled)
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = mContext.getIntent();
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            mContext.startActivity(intent);
                                        }
                                    })
                                    .create().show();

                        }
                        else if(deleteResponse.getString("result").equals("FAILURE")){

                            displayDialog(deleteResponse.getString("error_reason"));

                        }

                        // Dismissal follows either branch; a missing "result" or "error_reason"
                        // key instead jumps to the catch and shows the generic error.
                        progressDialog.dismiss();

                    } catch (JSONException e) {
                        progressDialog.dismiss();
                        HelperFunctions.displayDialog(mContext, mContext.getResources().getString(R.string.SomethingWentWrong));
                    }

                }

                @Override
                public void onError(Throwable e) {
                    // Exceptions thrown by postRequest inside defer arrive here rather than in
                    // onNext.
                    progressDialog.dismiss();
                    HelperFunctions.displayDialog(mContext, mContext.getResources().getString(R.string.SomethingWentWrong));
                }

                @Override
                public void onComplete() {

                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only OK starts the delete request; "No Thanks" has no listener, so it just closes the
     * dialog.
     */
    private void showCancelAppointmentConfirmationDialog(final String id) {

        new AlertDialog.Builder(mContext).setTitle("Confirmation")
                .setMessage(mContext.getString(R.string.DeleteAppointmentConfirmation))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelAppointmentCall(id);
                    }
                })
                .setNegativeButton("No Thanks", null)
                .create().show();
    }

    void displayDialog(String message) {
        new AlertDialog.Builder(mContext).setMessage(message)
                .setPositiveButton("OK", null)
                .create().show();
    }

    /**
     * position must be a valid index into the list. notifyDataSetChanged rebinds every row, so
     * this one now takes the queue-number branch and hides its actions.
     */
    public void setQueue(String queue, int position) {
        appointmentItems.get(position).getAppointmentsListItem().setQueue_no(queue);
        YourAppointmentsAdapter.this.notifyDataSetChanged();
    }

    /**
     * Receives the full list plus index so the handler can read any record, not just the tapped
     * one.
     */
    public interface OnItemClickListener {

        void onClick(List<AppointmentFetchResponse.AppointmentDataItem> appointments, int position);
    }

    /**
     * Host should call this from its own onStop; disposing stops a pending delete result from
     * opening dialogs on a stopped activity.
     */
    public void onStop() {
        if (disposable!= null)
            disposable.dispose();
    }

}
