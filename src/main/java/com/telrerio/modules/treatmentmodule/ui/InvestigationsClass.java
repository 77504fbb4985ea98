/*
 * Fetches the patient's prescribed investigations from a remote service and shows them in a
 * RecyclerView. It also stores the doctor_investigations array in preferences under "reports".
 * onCreateView builds the request with Observable.defer, so the blocking POST runs on an io thread
 * at each subscription while results arrive on the main thread. Pathology and radiology test names
 * from the first user_investigations entry become InvestigationTask rows. onStart and onStop share
 * the request, observer, disposable and requestDone fields: onStop cancels the subscription, and
 * onStart subscribes the same observer again only when no result or error has arrived yet.
 */
package com.telrerio.modules.treatmentmodule.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrerio.modules.treatmentmodule.R;
import com.telrerio.modules.treatmentmodule.TreatmentModuleDelegate;
import com.telrerio.modules.treatmentmodule.data.InvestigationTask;
import com.telrerio.modules.treatmentmodule.data.database.TasksDataSource;
import com.telrerio.naviahelp.MyPrefs;
import com.telrerio.naviahelp.OkhttpClientManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvestigationsClass extends Fragment {
    View view;
    RecyclerViewAdapter adapter,adapter1;
    RecyclerView recyclerView,prescribed_listview;
    FloatingActionButton fab_upload;
    public ArrayList<InvestigationTask> investigations;
    ArrayList<InvestigationTask> prescribed_investigations_list;
    TextView no_msg,no_msg2;
    ImageView img_no_msg;
    View no_internet_layout;
    ProgressBar progressBar;
    /**
     * Set in onSubscribe and disposed in onStop; onStart reads isDisposed to tell whether the
     * request was cut off.
     */
    Disposable disposable;
    /**
     * Kept with observer so onStart can subscribe again to the same deferred request and reuse the
     * same handlers.
     */
    Observable<String> request;
    Observer<String> observer;
    /**
     * Becomes true in onNext or onError, so onStart never repeats a request that already produced
     * a response or failure.
     */
    boolean requestDone;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's view is attached by its host, not by the
        // inflater.
        view = inflater.inflate(R.layout.fragment_investigations, container, false);

        TasksDataSource.getInstance(getActivity());
        LinearLayoutManager layoutManger = new LinearLayoutManager(getActivity());
        prescribed_listview = (RecyclerView) view.findViewById(R.id.listView_investig1);
        prescribed_listview.setLayoutManager(layoutManger);
        prescribed_listview.setHasFixedSize(true);
        // Filled only inside onNext; it starts empty on each onCreateView.
        prescribed_investigations_list = new ArrayList<InvestigationTask>();

        Typeface tf3 = Typeface.createFromAsset(getActivity().getAssets(), "BarlowSemiBold.otf");
        no_msg = (TextView)view.findViewById(R.id.big_no_message);
        no_msg.setTypeface(tf3);
        no_msg2 = (TextView)view.findViewById(R.id.big_no_message);
        no_msg.setTypeface(tf3);
        img_no_msg = (ImageView)view.findViewById(R.id.image_report_message);

        no_internet_layout = view.findViewById(R.id.no_internet_layout);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);

        // The request body carries three preference values, and each falls back to an empty string
        // when the key is absent.
        final JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("username", MyPrefs.getString(getActivity(), "phone_id", ""));
            jsonObject.put("device_id", MyPrefs.getString(getActivity(),"pref_pin",""));
            jsonObject.put("treatment_name", MyPrefs.getString(getActivity(),"treatment_name",""));
        }catch (JSONException e){
            e.printStackTrace();
        }
        // The SUCCESS, FAILURE, parse-error and onError paths each hide this again.
        progressBar.setVisibility(View.VISIBLE);
        // defer postpones the synchronous postRequest call until subscription, so every subscribe
        // sends a new POST, and an exception thrown by the call reaches onError.
        Observable<String> mcrb = Observable.defer(new Callable<ObservableSource<String>>() {
            @Override
            public ObservableSource<String> call() throws Exception {
                String response = OkhttpClientManager.getInstance(TreatmentModuleDelegate.APP_NAME, TreatmentModuleDelegate.VERSION_CODE)
                        .postRequest("https://service.example/api/get_treatment_investigations", jsonObject.toString());
                return Observable.just(response);
            }
        });
        requestDone = false;
        // subscribeOn moves the deferred POST onto an io thread, and observeOn delivers onNext and
        // onError on the main thread, where the views below can be changed.
        request = mcrb.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        // The observer is stored in a field so onStart can pass the same instance to a new
        // subscription.
        request.subscribe(observer = new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Each subscription replaces this, so after an onStart resubscribe, onStop
                        // disposes the newest one.
                        disposable=d;
                                    }
                    @Override
                    public void onNext(String s) {
                        // Set before parsing, so a malformed body still counts as a finished
                        // request and is not resent.
                        requestDone = true;
                        JSONObject json_results = null;
                        try{
                            json_results = new JSONObject(s);
                            // getString throws JSONException when "result" is missing, and the
                            // catch below then shows the no-internet layout.
                            if(json_results.getString("result").equals("SUCCESS")){
                                progressBar.setVisibility(View.INVISIBLE);
                                JSONArray json_results_history = json_results.getJSONArray("user_investigations");
                                // Only element 0 of user_investigations is read; any further
                                // entries are ignored.
                                if(json_results_history.length()>0){

                                    // Both the pathology_test and radiology_test arrays must exist
                                    // in this entry, or the JSONException path is taken.
                                    JSONObject results2 = json_results_history.getJSONObject(0);
                                    JSONArray json_results_history_investigations = results2.getJSONArray("pathology_test");

                                    for(int i=0;i<json_results_history_investigations.length();i++){

                                        InvestigationTask inv_task = new InvestigationTask();
                                        inv_task.setTitle((String) json_results_history_investigations.get(i));
                                        inv_task.setUrl_upload("");
                                        inv_task.setDate(14004040);
                                        inv_task.setType("Pathology test");
                                        // The id is the index within its own array, so two
                                        // pathology tests and one radiology test get ids 0, 1 and
                                        // 0.
                                        inv_task.setId(i);
                                        inv_task.setTreatment_name(MyPrefs.getString(getActivity(),"treatment_name",""));
                                        prescribed_investigations_list.add(inv_task);
                                    }

                                    JSONArray json_results_history_investigations2 = results2.getJSONArray("radiology_test");

                                    for(int i=0;i<json_results_history_investigations2.length();i++){

                                        InvestigationTask inv_task = new InvestigationTask();
                                        inv_task.setTitle((String) json_results_history_investigations2.get(i));
                                        inv_task.setUrl_upload("");
                                        inv_task.setDate(14004040);
                                        inv_task.setType("Radiology test");
                                        inv_task.setId(i);
                                        inv_task.setTreatment_name(MyPrefs.getString(getActivity(),"treatment_name",""));
                                        prescribed_investigations_list.add(inv_task);
                                    }
                                    // Built after both loops, so pathology rows come first,
                                    // followed by radiology rows.
                                    adapter = new RecyclerViewAdapter(getActivity(),prescribed_investigations_list,R.layout.item_investigations);
                                    // The empty message is hidden only when at least one test was
                                    // found; with both arrays empty it keeps its layout
                                    // visibility.
                                    if(prescribed_investigations_list.size()>0){
                                        no_msg.setVisibility(View.INVISIBLE);
                                        img_no_msg.setVisibility(View.INVISIBLE);
                                    }
                                    prescribed_listview.setAdapter(adapter);
                                }else {
                                    no_msg.setVisibility(View.VISIBLE);
                                    img_no_msg.setVisibility(View.VISIBLE);
                                }
                                // Read whether or not user_investigations was empty; if the key is
                                // missing, the catch shows the no-internet layout even though the
                                // list may already be displayed.
                                JSONArray json_results_history_reports = json_results.getJSONArray("doctor_investigations");
                                // Stored as JSON text, for example "[]" when the array is empty.
                                MyPrefs.putString(getActivity(),"reports",json_results_history_reports.toString());

                            }else if(json_results.getString("result").equals("FAILURE")){
                                progressBar.setVisibility(View.INVISIBLE);

                                no_internet_layout.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {

                            // Any parse failure is shown the same way as a FAILURE response.
                            progressBar.setVisibility(View.INVISIBLE);
                            no_internet_layout.setVisibility(View.VISIBLE);
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        // Reached when postRequest throws inside defer, for example on a network
                        // failure.
                        requestDone = true;
                        progressBar.setVisibility(View.INVISIBLE);
                        no_internet_layout.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onComplete() {

                    }
                });

        return view;
    }

    /**
     * Attached to every row view created by the adapter.
     */
    private class MyOnClickListener implements View.OnClickListener {

        public MyOnClickListener(){

        }
        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Binds each InvestigationTask's title and type into the row layout whose id is passed to the
     * constructor.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder> {
        Context contex;
        ArrayList<InvestigationTask> arraylist_reports;
        ArrayList<String> dd;
        private MyOnClickListener myOnClickListener;
        int Resource;
        LayoutInflater inflater;
        Typeface typeface;

        public RecyclerViewAdapter(Context contex, ArrayList<InvestigationTask> arraylist_reports,int ResourceId) {
            this.contex = contex;
            this.arraylist_reports=arraylist_reports;
            // The font is loaded once per adapter and shared by every bound row.
            typeface = Typeface.createFromAsset(getActivity().getAssets(), "RobotoRegular.ttf");
            Resource = ResourceId;
            inflater = (LayoutInflater) getActivity().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            myOnClickListener = new MyOnClickListener();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater
                    .inflate(Resource, parent, false);
            // One listener instance serves all rows, so it cannot tell rows apart except through
            // the clicked view.
            view.setOnClickListener(myOnClickListener);

            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            // position indexes the same list passed to the constructor; getItemCount reports its
            // size.
            holder.investigation_name.setText(arraylist_reports.get(position).getTitle());
            holder.investigation_name.setTypeface(typeface);

            // The view with id date displays the type text, such as "Pathology test", rather than
            // a date.
            holder.investigation_date.setText(arraylist_reports.get(position).getType());
            holder.investigation_date.setTypeface(typeface);
        }

        @Override
        public int getItemCount() {
            return arraylist_reports.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder{

            TextView investigation_name, investigation_date;
            ImageView delete_img;
            public MyViewHolder(View itemView) {

                super(itemView);

                investigation_name = (TextView) itemView.findViewById(R.id.investig_name);
                investigation_date = (TextView) itemView.findViewById(R.id.date);
            }
        }

        /**
         * Treats date as milliseconds since the epoch and formats it in the device's default time
         * zone as day/month/year; 0 gives 01/01/1970 in UTC.
         */
        public String dateToString(long date){
            Date resultdate = new Date(date);
            // A new SimpleDateFormat is built on each call, so no formatter instance is shared
            // between callers.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            return sdf.format(resultdate);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-sends a request that was cancelled in onStop before it delivered a result.
        if (request != null && disposable != null && disposable.isDisposed() && !requestDone) {
            // Subscribing again runs the deferred callable, sending a fresh POST, and onSubscribe
            // stores the new disposable.
            progressBar.setVisibility(View.VISIBLE);
            request.subscribe(observer);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disposing stops delivery to the observer, which makes isDisposed true for the
        // resubscribe check in onStart.
        disposable.dispose();
    }
}
