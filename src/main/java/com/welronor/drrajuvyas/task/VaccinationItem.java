package com.welronor.drrajuvyas.task;

import org.json.JSONArray;

/**
 * One child's vaccination schedule: the baby's name, the schedule's start date ("yyyy-MM-dd"),
 * the doctor who made it, and the vaccines as a JSON array whose elements carry "vaccine",
 * "vaccination_receiving_date" ("dd-MM-yyyy") and "done" ("true"/"false").
 */
public class VaccinationItem {

    private String mBabyName;
    private String mStartDate;
    private String mDoctorName;
    private JSONArray jsonArray;

    public VaccinationItem(String mBabyName, String mStartDate, String mDoctorName, JSONArray jsonArray) {
        this.mBabyName = mBabyName;
        this.mStartDate = mStartDate;
        this.mDoctorName = mDoctorName;
        this.jsonArray = jsonArray;
    }

    public String getmBabyName() {
        return mBabyName;
    }

    public String getmStartDate() {
        return mStartDate;
    }

    public String getmDoctorName() {
        return mDoctorName;
    }

    public JSONArray getJsonArray() {
        return jsonArray;
    }
}
