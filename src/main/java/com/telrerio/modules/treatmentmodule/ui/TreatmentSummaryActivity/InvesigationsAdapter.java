/*
 * Binds investigation records into list rows that show the pathology tests, the radiology tests
 * and a reformatted creation date. The pathology and radiology fields hold JSON array text, which
 * onBindViewHolder parses and joins with ", ". The creation date is cut at "T" and passed through
 * HelperFunctions for display. The view holder finds each row's text views once, so binding only
 * sets text. The list given to the constructor is read directly on every bind and count.
 */
package com.telrerio.modules.treatmentmodule.ui.TreatmentSummaryActivity;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrerio.modules.treatmentmodule.R;
import com.telrerio.modules.treatmentmodule.data.TreatmentSummaryResponse;
import com.telrerio.naviahelp.HelperFunctions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Row count and row contents come straight from arrayListInvestigations, which the adapter reads
 * but never changes.
 */
public class InvesigationsAdapter extends RecyclerView.Adapter<InvesigationsAdapter.InvestigationsViewholder> {
    Activity mActivity;
    LayoutInflater inflater;
    ArrayList<TreatmentSummaryResponse.InvestigationItem> arrayListInvestigations=null;

    public InvesigationsAdapter(Activity mActivity, ArrayList<TreatmentSummaryResponse.InvestigationItem> arrayList, String treatmentId) {
        this.mActivity = mActivity;
        this.arrayListInvestigations = arrayList;
        // The inflater is fetched once from the activity and reused for every row that
        // onCreateViewHolder builds.
        inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public InvestigationsViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // lets the row layout's params apply.
        View view = inflater.inflate(R.layout.item_investigations_summary, parent, false);
        InvestigationsViewholder investigationsViewholder = new InvestigationsViewholder(view);
        return investigationsViewholder;
    }

    @Override
    public void onBindViewHolder(InvestigationsViewholder holder, int position) {

        JSONArray pathologyArray=null;
        String pathologyString = "";
        try {
            // The pathology text must be a JSON array; if it can't be parsed, the exception is
            // caught and the row shows the label with nothing after it.
            pathologyArray = new JSONArray(arrayListInvestigations.get(position).getPathologyTest());
            if (pathologyArray.length() > 0)
                pathologyString = pathologyArray.getString(0);
            // The loop starts at index 1 so the separator goes only between items, e.g.
            // ["A","B","C"] gives "A, B, C"; an empty array leaves "".
            for (int i=1;i<pathologyArray.length();i++)
                pathologyString=pathologyString+", "+pathologyArray.getString(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray radiologyArray=null;
        String radiologyString = "";

        try {
            // Radiology is parsed in its own try block, so bad pathology text doesn't blank the
            // radiology list, and the reverse.
            radiologyArray = new JSONArray(arrayListInvestigations.get(position).getRadiologyTest());
            if (radiologyArray.length() > 0)
                radiologyString = radiologyArray.getString(0);
            for (int i=1;i<radiologyArray.length();i++)
                radiologyString=radiologyString+", "+radiologyArray.getString(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        holder.tv_pathology_name.setText("Pathology Test :" + pathologyString);
        holder.tv_radiology_name.setText("Radiology Test :" + radiologyString);
        // Only the text before the first "T" is converted, so a time part is dropped; a value with
        // no "T" is passed on whole.
        String date = HelperFunctions.convertLongToDate(HelperFunctions.convertDateStringTolong(arrayListInvestigations.get(position).getCreationDate().split("T")[0],1),5);
        holder.tv_date.setText(date);
    }

    @Override
    public int getItemCount() {
        return arrayListInvestigations.size();
    }

    /**
     * Holds the looked-up text views so rebinding a recycled row doesn't search the view tree
     * again.
     */
    public class InvestigationsViewholder extends RecyclerView.ViewHolder {
        TextView tv_radiology_name,tv_pathology_name,tv_doctor_name,tv_date;

        public InvestigationsViewholder(View itemView) {
            super(itemView);

            tv_radiology_name=(TextView)itemView.findViewById(R.id.tv_name_radiology);
            tv_pathology_name=(TextView)itemView.findViewById(R.id.tv_name_pathology);
            tv_doctor_name=(TextView)itemView.findViewById(R.id.tv_doctor_name);
            tv_date=(TextView)itemView.findViewById(R.id.tv_date);
        }
    }
}
