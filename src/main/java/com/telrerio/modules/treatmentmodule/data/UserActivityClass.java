/*
 * Groups a treatment name with its JSON activity array and keeps a list of the array's object
 * elements. Equality and hashing use the name alone, so two instances with the same treatment name
 * count as one key in sets and maps.
 */
package com.telrerio.modules.treatmentmodule.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserActivityClass {
    private String treatmentName;
    private JSONArray activities ;
    private ArrayList<JSONObject> userActivities ;

    public UserActivityClass(String treatmentName,JSONArray activities){
        this.treatmentName = treatmentName;
        this.activities = activities;

        userActivities = new ArrayList<>();
        // A null array leaves userActivities empty. Any element that is not a JSON object makes
        // getJSONObject throw, and that element is skipped after the stack trace prints.
        if(activities!=null) {
            for(int i = 0;i<activities.length() ; i++) {
                try {
                    userActivities.add(activities.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    @Override
    public boolean equals(Object o){
        if(o instanceof UserActivityClass){
            return ((UserActivityClass) o).treatmentName.equals(this.treatmentName);
        }else{
            return false ;
        }
    }

    /**
     * Built from treatmentName alone to match equals, with a null name mapping to 0.
     */
    @Override
    public int hashCode(){
        return treatmentName == null ? 0 : treatmentName.hashCode();
    }

    public void deleteActivity(int position){

    }

    public JSONArray getActivities() {
        return activities;
    }

    public ArrayList<JSONObject> getUserActivities() {
        return userActivities;
    }
}
