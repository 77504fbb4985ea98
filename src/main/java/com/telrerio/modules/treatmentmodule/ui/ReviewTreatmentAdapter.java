package com.telrerio.modules.treatmentmodule.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrerio.modules.treatmentmodule.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The review list of a treatment being built: one row per medicine object of the builder's array.
 */
public class ReviewTreatmentAdapter extends BaseAdapter {
    private final JSONArray medicines;
    private final LayoutInflater inflater;

    public ReviewTreatmentAdapter(Activity activity, JSONArray medicines) {
        this.medicines = medicines == null ? new JSONArray() : medicines;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return medicines.length();
    }

    /**
     * The medicine's JSONObject.
     */
    @Override
    public Object getItem(int position) {
        return medicines.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.treat_item_review_treatment, parent, false);
        }
        JSONObject medicine = medicines.optJSONObject(position);
        ((TextView) convertView.findViewById(R.id.tv_review_medicine)).setText(medicine.optString("medicine_name"));
        ((TextView) convertView.findViewById(R.id.tv_review_dose)).setText(
                (medicine.optString("dose") + " " + medicine.optString("intake_type")).trim());
        ((TextView) convertView.findViewById(R.id.tv_review_times)).setText(times(medicine));
        String other = medicine.optString("other");
        ((TextView) convertView.findViewById(R.id.tv_review_frequency)).setText(other.isEmpty() ? "Daily" : other);
        String duration = medicine.optBoolean("forever") ? "Forever" : medicine.optString("dur") + " days";
        ((TextView) convertView.findViewById(R.id.tv_review_duration)).setText(
                duration + ", from " + medicine.optString("start_date"));
        String remarks = medicine.optString("remarks");
        ((TextView) convertView.findViewById(R.id.tv_review_remarks)).setText(
                remarks.isEmpty() || remarks.equals("Please Select") ? "-" : remarks);
        return convertView;
    }

    /**
     * The picked morning/afternoon/evening times, or the "more" label ("4 times a day").
     */
    private String times(JSONObject medicine) {
        StringBuilder sb = new StringBuilder();
        String[][] slots = {{"m", "Morning"}, {"a", "Afternoon"}, {"e", "Evening"}};
        for (String[] slot : slots) {
            String time = medicine.optString(slot[0]);
            if (!time.isEmpty()) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(slot[1]).append(" ").append(time);
            }
        }
        return sb.length() > 0 ? sb.toString() : medicine.optString("regimen");
    }
}
