package com.welronor.appointment_module;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.telrerio.naviahelp.HelperFunctions;

import java.util.List;

/**
 * Gson fills these fields by name. Each data entry carries its appointment under the "fields" key.
 */
public class AppointmentFetchResponse {

    String status;
    String result;
    String errorReason;

    List<AppointmentDataItem> data;

    public String getStatus() {
        return status;
    }

    public String getResult() {
        return result;
    }

    public String getErrorReason() {
        return errorReason;
    }

    public List<AppointmentDataItem> getData() {
        return data;
    }

    public void setResult(String result){
        this.result=result;
    }
    /**
     * Orders entries by booking date and time, so Collections.sort puts the earliest first.
     */
    public class AppointmentDataItem implements Comparable{

        @SerializedName("fields")
        AppointmentsListItem appointmentsListItem;
        String model;
        String pk;

        public AppointmentsListItem getAppointmentsListItem() {
            return appointmentsListItem;
        }

        public void setAppointmentsListItem(AppointmentsListItem appointmentsListItem) {
            this.appointmentsListItem = appointmentsListItem;
        }

        public String getPk() {
            return pk;
        }

        @Override
        public int compareTo(@NonNull Object o) {
            // Date and time are joined with one space and parsed with format code 7, the same one
            // the list screen uses. A null date or time makes concat throw.
            String date1 = getAppointmentsListItem().bookingDate.concat(" ").concat(getAppointmentsListItem().bookingTime);
            String date2 = ((AppointmentDataItem)o).getAppointmentsListItem().getBookingDate().concat(" ").concat(((AppointmentDataItem)o).getAppointmentsListItem().getBookingTime());
            if(HelperFunctions.convertDateStringTolong(date1,7)>HelperFunctions.convertDateStringTolong(date2,7))
                return 1;
            else if(HelperFunctions.convertDateStringTolong(date1,7)==HelperFunctions.convertDateStringTolong(date2,7))
                return 0;
            else return -1;

        }
    }
}
