package com.telrerio.modules.treatmentmodule.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telrerio.modules.treatmentmodule.R;
import com.telrerio.modules.treatmentmodule.TreatmentBundleConstants;
import com.telrerio.modules.treatmentmodule.TreatmentModuleDelegate;
import com.telrerio.modules.treatmentmodule.ui.TreatmentSummaryActivity.TreatmentSummaryActivity;
import com.telrerio.naviahelp.MyPrefs;
import com.telrerio.naviahelp.OkhttpClientManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The current treatments, one row per "name__dd/MM/yyyy" entry. A row opens the treatment's
 * calendar; its buttons open the summary, edit the treatment (fetched from the server) or delete
 * it on the server and on the device (the list fragment's own view and delete).
 */
public class CurrentTreatmentListAdapter extends RecyclerView.Adapter<CurrentTreatmentListAdapter.ViewHolder> {

    private final Activity activity;
    private final ArrayList<String> treatments;
    private final MyCurrentTreatmentListOffline listFragment;
    private Disposable disposable;

    public CurrentTreatmentListAdapter(Activity activity, ArrayList<String> treatments, RecyclerView recyclerView,
                                       MyCurrentTreatmentListOffline listFragment) {
        this.activity = activity;
        this.treatments = treatments;
        this.listFragment = listFragment;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, date, summary, edit, delete;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_treatment_name);
            date = (TextView) itemView.findViewById(R.id.tv_treatment_date);
            summary = (TextView) itemView.findViewById(R.id.tv_treatment_summary);
            edit = (TextView) itemView.findViewById(R.id.tv_treatment_edit);
            delete = (TextView) itemView.findViewById(R.id.tv_treatment_delete);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.treat_item_current_treatment, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        String[] parts = treatments.get(position).split("__");
        final String name = parts[0];
        final String startDate = parts.length > 1 ? parts[1] : "";
        holder.name.setText(name);
        holder.date.setText("Started on " + startDate);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listFragment.ViewTreatment(holder.getAdapterPosition());
            }
        });
        holder.summary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, TreatmentSummaryActivity.class);
                intent.putExtra(TreatmentBundleConstants.TREATMENT_NAME, name);
                // The summary reads the date as dd-MM-yyyy; the list keeps dd/MM/yyyy.
                intent.putExtra(TreatmentBundleConstants.TREATMENT_DATE, startDate.replace('/', '-'));
                activity.startActivity(intent);
            }
        });
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTreatment(name);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept so the fragment's onResponse removes this row once the delete succeeds.
                listFragment.index = holder.getAdapterPosition();
                listFragment.DeleteTreatment(name, listFragment.index);
            }
        });
    }

    @Override
    public int getItemCount() {
        return treatments.size();
    }

    /**
     * Fetches the treatment as the server holds it and opens the builder on it.
     */
    private void editTreatment(final String name) {
        listFragment.onTreatmentEditClicked();
        final JSONObject body = new JSONObject();
        try {
            body.put("username", MyPrefs.getString(activity, "phone_id", ""));
            body.put("device_id", MyPrefs.getString(activity, "pref_pin", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        disposable = Observable.defer(new Callable<ObservableSource<String>>() {
            @Override
            public ObservableSource<String> call() throws Exception {
                return Observable.just(OkhttpClientManager.getInstance(TreatmentModuleDelegate.APP_NAME, TreatmentModuleDelegate.VERSION_CODE)
                        .postRequest("https://treatment-api.example/api/get_treatments", body.toString()));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String s) {
                        listFragment.progressBar.setVisibility(View.GONE);
                        try {
                            JSONArray list = new JSONObject(s).getJSONArray("treatments");
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject treatment = list.getJSONObject(i);
                                if (treatment.getString("treatment_name").equals(name)) {
                                    Intent intent = new Intent(activity, TreatmentBuilder.class);
                                    intent.putExtra("edit", true);
                                    intent.putExtra("editTreatmentJson", treatment.toString());
                                    intent.putExtra("treatmentType", "general");
                                    activity.startActivity(intent);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(activity, activity.getString(R.string.error_something_went_wrong), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(Throwable e) {
                        listFragment.progressBar.setVisibility(View.GONE);
                        Toast.makeText(activity, activity.getString(R.string.error_something_went_wrong), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Drops the pending request, so no reply touches a stopped screen.
     */
    public void onStop() {
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
