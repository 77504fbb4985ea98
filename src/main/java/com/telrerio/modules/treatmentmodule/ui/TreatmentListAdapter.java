/*
 * Binds each completed treatment to a row showing its name, its start date and its medicines
 * joined with commas. A tap first writes the treatment's pk into the JSON mapper kept in shared
 * prefs, keyed by name and converted start date. Only then does it start the summary screen with
 * the name and date as extras, so the summary can look the id up from those two values.
 */
package com.telrerio.modules.treatmentmodule.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrerio.modules.treatmentmodule.R;
import com.telrerio.modules.treatmentmodule.TreatmentBundleConstants;
import com.telrerio.modules.treatmentmodule.data.TreatmentListResponse;
import com.telrerio.modules.treatmentmodule.ui.TreatmentSummaryActivity.TreatmentSummaryActivity;
import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.MyPrefs;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Past (completed) treatments; a row opens the treatment's summary.
 */
public class TreatmentListAdapter extends RecyclerView.Adapter<TreatmentListAdapter.ViewHolder> {

    private final Activity activity;
    /**
     * Held by reference, not copied; changes to this list show only after the matching notify call
     * on the adapter.
     */
    private final ArrayList<TreatmentListResponse.TreatmentListDataItem> treatments;

    public TreatmentListAdapter(Activity activity, ArrayList<TreatmentListResponse.TreatmentListDataItem> treatments,
                                RecyclerView recyclerView) {
        this.activity = activity;
        this.treatments = treatments;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, date, medicines;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_treatment_name);
            date = (TextView) itemView.findViewById(R.id.tv_treatment_date);
            medicines = (TextView) itemView.findViewById(R.id.tv_treatment_medicines);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.treat_item_past_treatment, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final TreatmentListResponse.TreatmentItem fields = treatments.get(position).getFields();
        // The start date comes as yyyy-MM-dd; the summary takes dd-MM-yyyy.
        final String startDate = HelperFunctions.convertLongToDate(
                HelperFunctions.convertDateStringTolong(fields.getStartDate(), 1), 5);
        holder.name.setText(fields.getName());
        holder.date.setText("Started on " + startDate);
        StringBuilder names = new StringBuilder();
        // With no medicine details, the medicines line is still set, to an empty string, so a
        // recycled row never keeps an earlier item's medicines.
        if (fields.getMedicineDetails() != null) {
            for (TreatmentListResponse.MedicineDetail medicine : fields.getMedicineDetails()) {
                // The separator goes before every name but the first, so A, B and C give "A, B, C"
                // with no trailing comma.
                if (names.length() > 0) names.append(", ");
                names.append(medicine.getMedicineName());
            }
        }
        holder.medicines.setText(names.toString());
        // Read at bind time and captured by the listener, so a tap uses the pk of the item bound
        // here.
        final String pk = treatments.get(position).getPk();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The summary finds the treatment's id in the mapper, which only the treatments
                // created or synced while current are in.
                try {
                    String stored = MyPrefs.getString(activity, TreatmentBundleConstants.TREATMENT_MAPPER_STRING, "");
                    // An empty pref starts a new mapper; put replaces any earlier pk under the
                    // same key, so two treatments sharing both name and start date keep only the
                    // last tapped one's pk.
                    JSONObject mapper = stored.isEmpty() ? new JSONObject() : new JSONObject(stored);
                    mapper.put(fields.getName() + "__" + HelperFunctions.convertDateStringTolong(startDate, 9), pk);
                    MyPrefs.putString(activity, TreatmentBundleConstants.TREATMENT_MAPPER_STRING, mapper.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(activity, TreatmentSummaryActivity.class);
                intent.putExtra(TreatmentBundleConstants.TREATMENT_NAME, fields.getName());
                intent.putExtra(TreatmentBundleConstants.TREATMENT_DATE, startDate);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return treatments.size();
    }
}
