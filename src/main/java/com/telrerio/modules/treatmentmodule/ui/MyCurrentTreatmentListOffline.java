/*
 * Shows the user's current treatments from local storage as a list, newest first, and lets the
 * user refresh them from the server, open one, delete one or start building a new one.
 * onCreateView wires the views and starts GetTreatmentsTask, which loads the entries off the main
 * thread, sorts them by date, drops entries tied to another phone number and installs a fresh
 * adapter. Each entry is a string of the form name__date, split on "__" wherever a name or date is
 * needed. A delete goes from the context menu to a confirmation dialog, then to an RxJava request
 * on the io scheduler; on success it clears local tasks, history and side effects, and onResponse
 * removes the row at the shared index. onStop disposes any delete still in flight.
 */
package com.telrerio.modules.treatmentmodule.ui;

import android.animation.Animator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.telrerio.modules.treatmentmodule.R;
import com.telrerio.modules.treatmentmodule.TreatmentHelperFunctions;
import com.telrerio.modules.treatmentmodule.TreatmentModuleDelegate;
import com.telrerio.modules.treatmentmodule.data.Task;
import com.telrerio.modules.treatmentmodule.data.database.TasksDataSource;
import com.telrerio.modules.treatmentmodule.data.network.CallbackUrl;
import com.telrerio.modules.treatmentmodule.data.network.EditTreatmentCallBack;
import com.telrerio.modules.treatmentmodule.data.network.UpdateHelper;
import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.MyApplication;
import com.telrerio.naviahelp.MyPrefs;
import com.telrerio.naviahelp.OkhttpClientManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the fragment callbacks, onResponse serves CallbackUrl, onTreatmentEditClicked serves
 * EditTreatmentCallBack, and onRefresh serves the swipe-refresh listener but does nothing.
 */
public class MyCurrentTreatmentListOffline extends Fragment implements CallbackUrl, EditTreatmentCallBack, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Replaced as a whole by every finished load, and null until the first load completes; each
     * entry is name__date.
     */
    private ArrayList<String> myTreatments;
    RecyclerView recyclerView;
    private CurrentTreatmentListAdapter adapter;
    private SwipeRefreshLayoutWithEmpty swipeRefreshLayout;
    private TextView mNmsg;
    /**
     * Position of the row last chosen in the context menu; onResponse removes this position after
     * a successful delete.
     */
    int index;
    private FloatingActionMenu menu_2;
    private FrameLayout fabClickbackground;
    private FloatingActionButton fabcreate;
    ProgressBar progressBar;
    /**
     * Subscription of the latest delete request, so onStop can cancel it; each new delete
     * overwrites it.
     */
    Disposable disposable;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // This only takes effect because onCreateView calls setHasOptionsMenu(true).
        menuInflater.inflate(R.menu.menu_treatments, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_treatments) {
            // The reload is not tied to the update finishing; it simply runs 3 seconds later and
            // shows whatever is stored locally by then.
            if(HelperFunctions.isInternetAvailable(getContext())) {
                progressBar.setVisibility(View.VISIBLE);
                UpdateHelper uh = new UpdateHelper(getActivity(),false,true);
                uh.UpdateMyTreatments();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        getCurrentTreatment();
                    }
                }, 3000);
            }
            else{
                new AlertDialog.Builder(getContext())
                        .setTitle("Warning")
                        .setMessage("Please connect to the internet to update treatment data")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, null)
                        .show();
            }
        }


        // Returns true for every item, so each selection is treated as handled here.
        return true;
    }

    /**
     * The framework recreates fragments through a public no-argument constructor, so state must
     * come from arguments or preferences, not constructor parameters.
     */
    public MyCurrentTreatmentListOffline() {
        // Required empty public constructor
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_current_treatment_list, container, false);
        mNmsg = (TextView) view.findViewById(R.id.big_no_message);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        fabClickbackground = (FrameLayout) view.findViewById(R.id.fab_background);
        menu_2 = (FloatingActionMenu) view.findViewById(R.id.menu_red);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        fabcreate = (FloatingActionButton) view.findViewById(R.id.fab2);
        fabcreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fabcreate.setVisibility(View.GONE);
                Intent intent = new Intent(getActivity(), TreatmentBuilder.class);
                intent.putExtra("treatmentType", "general");
                menu_2.close(true);
                startActivity(intent);
            }
        });
        menu_2.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if (opened) {
                    // Left plus right is twice the horizontal midpoint in parent coordinates; for
                    // example left 0, right 1080, top 0, bottom 1920 gives (1080, 1920), the
                    // view's own bottom-right corner, with radius max(1080, 1920) = 1920.
                    int cx = fabClickbackground.getLeft() + fabClickbackground.getRight();
                    int cy = fabClickbackground.getTop() + fabClickbackground.getBottom();
                    int finalRadius = Math.max(fabClickbackground.getWidth(), fabClickbackground.getHeight());
                    // Circular reveal needs API 21; below that the background's visibility is left
                    // unchanged and only the create button is toggled.
                    if (Build.VERSION.SDK_INT >= 21) {
                        Animator anim = ViewAnimationUtils.createCircularReveal(fabClickbackground, cx, cy, 0, finalRadius);
                        anim.setDuration(200);
                        fabClickbackground.setVisibility(View.VISIBLE);
                        anim.start();
                    }
                    fabcreate.setVisibility(View.VISIBLE);
                } else if (!opened) {
                    int cy = fabClickbackground.getTop() + fabClickbackground.getBottom();
                    int cx = fabClickbackground.getLeft() + fabClickbackground.getRight();
                    int finalRadius = Math.max(fabClickbackground.getWidth(), fabClickbackground.getHeight());
                    if (Build.VERSION.SDK_INT >= 21) {
                        Animator anim = ViewAnimationUtils.createCircularReveal(fabClickbackground, cx, cy, finalRadius, 0);
                        anim.setDuration(200);
                        fabClickbackground.setVisibility(View.INVISIBLE);
                        anim.start();
                    }
                    fabcreate.setVisibility(View.GONE);
                }
            }
        });


        // The empty-state message stays hidden until the load task decides whether the list is
        // empty.
        mNmsg.setVisibility(View.GONE);
        setHasOptionsMenu(true);
        // The local list appears at once, and a background update is then started; unlike the menu
        // action, no reload is scheduled after this update.
        getCurrentTreatment();
        UpdateHelper uh = new UpdateHelper(getActivity(),false,false);
        uh.UpdateMyTreatments();
        return view;
    }


    @Override
    public void onDestroyView() {
        // Restores the host's action bar to show a custom view instead of a title; the cast
        // requires the host to be an AppCompatActivity.
        super.onDestroyView();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    private void getCurrentTreatment() {
        // The application context keeps the task from holding the activity, and the thread-pool
        // executor lets it run alongside other AsyncTasks instead of queuing behind them on the
        // default serial executor.
        GetTreatmentsTask task = new GetTreatmentsTask(MyApplication.getContext());
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResponse(JSONObject response) {
        // Called from the delete request's onNext with the parsed reply; the row is removed only
        // on a "SUCCESS" result, and any exception, such as a stale index, is printed and
        // swallowed.
        try {
            if (response != null) {
                if (response.get("result").equals("SUCCESS")) {
                    myTreatments.remove(index);
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle("Select Action");
        // Both items share the view's id as their item id, so onContextItemSelected tells them
        // apart by title.
        menu.add(0, view.getId(), 0, "View");
        menu.add(0, view.getId(), 0, "Delete");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The cast expects AdapterView.AdapterContextMenuInfo; the position is kept in index for
        // onResponse once the delete succeeds.
        int i = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
        index = i;
        // Titles are compared by reference against the same string literals passed to menu.add in
        // onCreateContextMenu.
        if (item.getTitle() == "View") {
            ViewTreatment(i);
        } else if (item.getTitle() == "Delete") {
            // The part before the first "__" is the treatment name, which is sent to the server as
            // tid.
            DeleteTreatment(myTreatments.get(i).split("__")[0], i);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Public entry point for other classes to reload the list from local storage.
     */
    public void refreshTreatments() {
        getCurrentTreatment();
    }

    public class GetTreatmentsTask extends AsyncTask<String, Integer, ArrayList<String>> {
        final Context context;

        public GetTreatmentsTask(Context c) {
            this.context = c;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before doInBackground, so touching the progress bar is
            // allowed here.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<String> doInBackground(String... params) {

            ArrayList<String> tem=TreatmentHelperFunctions.getTreatmentNamesAndTimes(context, true);
            // Collections.sort is stable, so this reversal decides the order of entries whose
            // dates compare equal.
            Collections.reverse(tem);
            return tem;
        }

        @Override
        protected void onPostExecute(ArrayList<String> treatNames) {
            super.onPostExecute(treatNames);
            progressBar.setVisibility(View.INVISIBLE);
            // On an empty result myTreatments is replaced by the empty list.
            if (treatNames.size() == 0) {
                mNmsg.setVisibility(View.VISIBLE);
                myTreatments = treatNames;
                // The result can arrive after the fragment has been detached, in which case there
                // is no activity to build the adapter with.
                if (getActivity() != null) {
                    adapter = new CurrentTreatmentListAdapter(getActivity(), treatNames, recyclerView, MyCurrentTreatmentListOffline.this);
                    recyclerView.setAdapter(adapter);
                }
            } else {
                mNmsg.setVisibility(View.GONE);

                myTreatments = treatNames;
                // Orders by the date part only, newest first: if d1 is greater than d2 the result
                // is -1, so o1 comes before o2; entries with equal dates return 0 and keep their
                // reversed order.
                Collections.sort(myTreatments, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {

                        String o11 = "";
                        String o12 = "";
                        String[] o13 = o1.split("__");
                        String[] o14 = o2.split("__");

                        if (o13.length > 1) {
                            o11 = o13[1];
                            o1 = o13[0];
                        }
                        long d1 = HelperFunctions.convertDateStringTolong(o11, 2);

                        if (o14.length > 1) {
                            o12 = o14[1];
                            o2 = o14[0];
                        }
                        long d2 = HelperFunctions.convertDateStringTolong(o12, 2);

                        if (d1 > d2) {
                            return -1;
                        }
                        if (d2 > d1) {
                            return 1;
                        }
                        return 0;

                    }
                });

                // Drop treatments that belong to another phone number
                for (int i = 0; i < myTreatments.size(); i++) {
                    // Both branches take parts[0], so an entry without "__" is treated as a name
                    // on its own.
                    String[] parts = myTreatments.get(i).split("__");
                    String tn;
                    if (parts.length > 1) {
                        tn = parts[0];
                    } else {
                        tn = parts[0];
                    }
                    Log.d("CurrentTreatOffline","Treatment name is "+tn);
                    // Each treatment can store its owner's number under "name:number"; an entry is
                    // kept when that value is empty or equals phone_id, which defaults to "00".
                    String number = MyPrefs.getString(context, tn + ":number", "");
                    if (!number.equals(MyPrefs.getString(context, "phone_id", "00")) && !number.equals("")) {
                        // Example: a stored number "123" with phone_id "456" removes the entry;
                        // the i-- makes the loop recheck slot i, which now holds the next element.
                        myTreatments.remove(i);
                        i--;
                    }
                }

                // treatNames and myTreatments are the same list object, so both log lines print
                // the same size after filtering.
                Log.d("CurrentTreatOffline","Length of treatments is:"+treatNames.size());

                Log.d("CurrentTreatOffline","Length of Mytreatments is:"+myTreatments.size());
                // isAdded guards against a detached fragment and isDestroyed against a finished
                // activity before a new adapter is attached.
                if (isAdded()&&!getActivity().isDestroyed())
                {
                    adapter = new CurrentTreatmentListAdapter(getActivity(), myTreatments, recyclerView, MyCurrentTreatmentListOffline.this);
                    recyclerView.setAdapter(adapter);
                }
            }
        }
    }

    /**
     * Swipe-to-refresh is accepted but does nothing; reloads come from the menu action or
     * refreshTreatments.
     */
    @Override
    public void onRefresh() {

    }

    void ViewTreatment(int i) {
        String tn = myTreatments.get(i).split("__")[0];
        // Requires the entry to contain "__"; an entry without it throws
        // ArrayIndexOutOfBoundsException here.
        String st = myTreatments.get(i).split("__")[1];

        Bundle bundle = new Bundle();
        bundle.putString("treatment_name", tn);
        // The name is passed both as a fragment argument and in preferences, so code reading
        // either source sees the chosen treatment.
        MyPrefs.putString(getActivity(), "treatment_name", tn);

        Fragment tout_fragment = new MyTreatmentsParent();
        tout_fragment.setArguments(bundle);
        FragmentManager frm = getFragmentManager();
        // Replacing the fragment and adding it to the back stack lets Back return to this list.
        frm.beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.placeholder, tout_fragment, "MyTreatmentParent")
                .addToBackStack("MyCurrentTreatmentListOffline")
                .commit();
    }

    void DeleteTreatment(final String treatmentName, final int i) {
        new AlertDialog.Builder(getContext())
                .setTitle("Confirmation")
                .setMessage("Do you really want to delete this treatment?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        final String url = "https://health-service.example/app/delete_treatment";
                        progressBar.setVisibility(View.VISIBLE);
                        final JSONObject json = new JSONObject();
                        try {
                            // The phone_id preference is sent as username and pref_pin as
                            // device_id, alongside the treatment name as tid.
                            json.put("username", MyPrefs.getString(getContext(), "phone_id", ""));
                            json.put("device_id", MyPrefs.getString(getContext(), "pref_pin", ""));
                            json.put("tid", treatmentName);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d("CurrentTreatOffline",json.toString());
                        final ProgressDialog pd = new ProgressDialog(getContext());
                        pd.setTitle("Deleting ...");
                        pd.show();
                        // defer postpones the blocking HTTP call until subscription, so
                        // subscribeOn(io) runs it off the main thread; observeOn(main) delivers
                        // onNext on the UI thread. The order of these two operators does not
                        // change that.
                        Observable.defer(new Callable<ObservableSource<String>>() {
                            @Override
                            public ObservableSource<String> call() throws Exception {
                                return Observable.just(OkhttpClientManager.getInstance(TreatmentModuleDelegate.APP_NAME, TreatmentModuleDelegate.VERSION_CODE).deleteRequest(url,
                                        json.toString()));
                            }
                        })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .doOnDispose(new Action() {
                                    @Override
                                    public void run() throws Exception {
                                        if (pd.isShowing())
                                            pd.dismiss();
                                    }
                                })
                                .subscribe(new Observer<String>() {
                                    @Override
                                    public void onSubscribe(@NonNull Disposable disposable) {
                                        // Stored on the fragment so onStop can cancel this
                                        // request.
                                        MyCurrentTreatmentListOffline.this.disposable = disposable;
                                    }

                                    @Override
                                    public void onNext(@NonNull String s) {
                                        progressBar.setVisibility(View.GONE);
                                        try {
                                            JSONObject response = new JSONObject(s);
                                            if(pd!=null){
                                                if(pd.isShowing())
                                                    pd.dismiss();
                                            }
                                            // On success, every local task with this name is
                                            // deleted, followed by its history and side effects;
                                            // any other result shows the same connection toast.
                                            if (response.get("result").equals("SUCCESS")) {

                                                TasksDataSource mTasksDataSource = TasksDataSource.getInstance(getActivity());

                                                List<Task> taskList = mTasksDataSource.getAllTasks();
                                                for (Task task : taskList) {
                                                    if (task.getName().equals(treatmentName)) {
                                                        mTasksDataSource.deleteTask(task);
                                                    }
                                                }

                                                TreatmentHelperFunctions.deleteTreatmentFromHistory(getActivity(),treatmentName);
                                                mTasksDataSource.deleteAllSideEffectsOfTreatment(treatmentName);

                                            }  else {
                                                progressBar.setVisibility(View.GONE);
                                                Toast.makeText(getActivity(), "Can't connect to the internet", Toast.LENGTH_LONG).show();
                                            }
                                            // Called for every parsed reply; onResponse checks
                                            // "SUCCESS" again before removing the row at index.
                                            onResponse(response);
                                        } catch (JSONException e) {
                                            progressBar.setVisibility(View.GONE);
                                            if (pd.isShowing())
                                                pd.dismiss();
                                        }
                                    }

                                    @Override
                                    public void onError(@NonNull Throwable e) {
                                        // Network failures only hide the indicators and show no
                                        // message.
                                        progressBar.setVisibility(View.GONE);
                                        if (pd.isShowing())
                                            pd.dismiss();
                                    }

                                    @Override
                                    public void onComplete() {
                                        // Runs after onNext for the single emitted reply, so the
                                        // progress bar is hidden a second time.
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }

    @Override
    public void onTreatmentEditClicked() {
        // Nothing here hides the bar again; the next list load's onPostExecute does.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null)
            adapter.onStop();
        // Disposing cancels an unfinished delete; its onNext never runs, so neither local data nor
        // the row is removed.
        if(disposable!=null)
            disposable.dispose();
    }
}
