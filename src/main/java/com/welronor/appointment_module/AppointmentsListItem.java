/*
 * Holds one appointment entry for Gson, filled from the JSON keys named in the SerializedName
 * annotations and otherwise only read and written through plain getters and setters. Expose takes
 * effect only if the Gson instance is built with excludeFieldsWithoutExposeAnnotation. In that
 * case the fields without Expose would be skipped.
 */
package com.welronor.appointment_module;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppointmentsListItem {

    @SerializedName("patient_name")
    String patientName;

    @SerializedName("doctor_name")
    String doctorName;

    @SerializedName("booking_time")
    String bookingTime;

    /**
     * The JSON key start_date fills bookingDate, so the Java name and the key differ. A changed
     * key leaves this field null.
     */
    @SerializedName("start_date")
    String bookingDate;

    @Expose
    @SerializedName("hospital_name")
    private String hospital_name;

    /**
     * Without SerializedName, Gson matches this field to the key bookedOn exactly as spelled. The
     * same holds for pk.
     */
    String bookedOn;

    @Expose
    @SerializedName("queueNumber")
    private String queue_no;

    @Expose
    @SerializedName("endDate")
    private String end_date;

    @Expose
    @SerializedName("endTime")
    private String end_time;

    /**
     * A boxed Boolean, so a missing completed key leaves null rather than false. Callers that
     * unbox getCompleted() must check for null first.
     */
    @Expose
    @SerializedName("completed")
    private Boolean isCompleted;

    String pk;

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public Boolean getCompleted() {
        return isCompleted;
    }

    public void setCompleted(Boolean completed) {
        isCompleted = completed;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getBookingTime() {
        return bookingTime;
    }

    public void setBookingTime(String bookingTime) {
        this.bookingTime = bookingTime;
    }

    public String getBookingDate() {
        return bookingDate;
    }

    public void setBookingDate(String bookingDate) {
        this.bookingDate = bookingDate;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getBookedOn() {
        return bookedOn;
    }

    public void setBookedOn(String bookedOn) {
        this.bookedOn = bookedOn;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getQueue_no() {
        return queue_no;
    }

    public void setQueue_no(String queue_no) {
        this.queue_no = queue_no;
    }

    public String getHospital_name() {
        return hospital_name;
    }

    public void setHospital_name(String hospital_name) {
        this.hospital_name = hospital_name;
    }
}
