package com.welronor.appointment_module;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * The newest visit, kept in Room (table `Visit`) after a push, and the visit a feedback dialog is
 * shown for. The columns are the ones AppDatabase_Impl creates.
 */
@Entity
public class Visit {

    @PrimaryKey
    @NonNull
    private String pk;

    private String doctor_name;

    private String hospital;

    private String time;

    private String date;

    /**
     * Boxed, so an unknown value stays null (stored as NULL).
     */
    private Boolean recommended;

    @ColumnInfo(name = "recommendation_message")
    private String recommendationMessage;

    public Visit() {
    }

    @NonNull
    public String getPk() {
        return pk;
    }

    public void setPk(@NonNull String pk) {
        this.pk = pk;
    }

    public String getDoctor_name() {
        return doctor_name;
    }

    public void setDoctor_name(String doctor_name) {
        this.doctor_name = doctor_name;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Boolean getRecommended() {
        return recommended;
    }

    public void setRecommended(Boolean recommended) {
        this.recommended = recommended;
    }

    public String getRecommendationMessage() {
        return recommendationMessage;
    }

    public void setRecommendationMessage(String recommendationMessage) {
        this.recommendationMessage = recommendationMessage;
    }
}
