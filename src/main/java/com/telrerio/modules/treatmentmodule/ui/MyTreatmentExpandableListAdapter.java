/*
 * Feeds an ExpandableListView from a JSON array. Each element is a group holding a "date" string
 * and a "tasks" array, and each task becomes one child row. Group rows show the date and an arrow
 * that follows the expanded state. Child rows show the medicine name, the taken status and a
 * 12-hour due time on a background picked from the task's "color". Tapping a row's info area posts
 * the medicine name in the background and, back on the main thread, opens a dialog with the
 * returned details. Pending requests are kept in shared disposable fields so that the owner's call
 * to onStop can cancel them and close their progress dialogs.
 */
package com.telrerio.modules.treatmentmodule.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrerio.modules.treatmentmodule.R;
import com.telrerio.modules.treatmentmodule.TreatmentModuleDelegate;
import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.OkhttpClientManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTreatmentExpandableListAdapter extends BaseExpandableListAdapter {
    Context mContext;
    Typeface type;
    private LayoutInflater mInflater;
    /**
     * The constructor replaces this with the caller's array itself, not a copy. Entries are read
     * by position on every call, so changes to that array show after the list refreshes.
     */
    JSONArray mData = new JSONArray();
    /**
     * Set by each detail request as it subscribes, and overwritten by the next tap.
     */
    Disposable disposable;
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * mData must not be null, because every count and getter calls methods on it without a check.
     */
    public MyTreatmentExpandableListAdapter(Context mContext, JSONArray mData) {
        this.mContext = mContext;
        this.mData = mData;
    }


    /**
     * Caches the two views of a group row in the row's tag, so a recycled row skips findViewById.
     */
    public class GroupHolder {
        TextView textView;
        ImageView img;
    }

    @Override
    public int getGroupCount() {
        return mData.length();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Any failure, such as a position out of range or a group without a "tasks" array, is
        // printed and the group counts as having no children.
        try {
            return mData.getJSONObject(groupPosition).getJSONArray("tasks").length();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        try {
            // Returns the group's "date" string, or null when it is missing or the position is out
            // of range.
            return mData.getJSONObject(groupPosition).getString("date");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        try {
            // Returns the task JSONObject itself, or null on any lookup failure.
            return mData.getJSONObject(groupPosition).getJSONArray("tasks").getJSONObject(childPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are unique only within a group: the first child of every group has id 0. This
        // matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;

        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder stored as the tag. Otherwise the holder is read back from the tag.
        if (convertView == null) {
            holder = new GroupHolder();

            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.my_treatment_adapter, null);
            holder.textView = (TextView) convertView.findViewById(R.id.date);
            holder.img = (ImageView) convertView.findViewById(R.id.group_arrow);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        // Both branches set the arrow because a recycled row may still show the image from another
        // group's state.
        if (isExpanded) {
            holder.img.setImageResource(R.drawable.group_up);
        } else {
            holder.img.setImageResource(R.drawable.group_down);
        }
        try {
            holder.textView.setText(mData.getJSONObject(groupPosition).getString("date"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows cannot be selected; taps are handled only by the info_med listener set in
        // fillDataInView.
        return false;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Rows carry no holder, so fillDataInView looks up its views on every bind.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.mytreatment_details_list_item, null);
        }
        fillDataInView(groupPosition, childPosition, convertView);

        return convertView;
    }

    /**
     * Binds one task to a child row and installs the detail click listener. Any failure while
     * reading the task, such as a missing key, is caught at the end, so the remaining steps of
     * that bind are skipped.
     */
    private void fillDataInView(final int groupPosition, final int childPosition, View view) {
        TextView name = (TextView) view.findViewById(R.id.medicine_name);
        TextView taken_status = (TextView) view.findViewById(R.id.status);
        TextView due_time = (TextView) view.findViewById(R.id.time);
        LinearLayout info_med = (LinearLayout) view.findViewById(R.id.info_med);
        LinearLayout mytreatment_linear_layout = (LinearLayout) view.findViewById(R.id.mytreatemnt_list_item_linear_layout);

        try {
            JSONObject object = mData.getJSONObject(groupPosition).getJSONArray("tasks").getJSONObject(childPosition);
            name.setText(object.getString("medicine_name"));
            taken_status.setText(object.getString("taken_status"));
            // due_time is passed through HelperFunctions.convert24Hourto12Hour before display.
            due_time.setText(HelperFunctions.convert24Hourto12Hour(object.getString("due_time")));
            // Resets to the card background first, because a recycled row may still carry the
            // color of an earlier task. A color value other than green, red or yellow keeps this
            // card background.
            mytreatment_linear_layout.setBackground(mContext.getResources().getDrawable(R.drawable.bg_card));
            // Each matching branch replaces the card drawable with a solid color.
            if (object.getString("color").equals("green")) {
                mytreatment_linear_layout.setBackgroundColor(Color.parseColor("#8dc63f"));
            } else if (object.getString("color").equals("red")) {
                mytreatment_linear_layout.setBackgroundColor(Color.parseColor("#FF6666"));
            } else if (object.getString("color").equals("yellow")) {
                mytreatment_linear_layout.setBackgroundColor(Color.YELLOW);
            }
            // Copied into a final local so the anonymous click listener can still read it after
            // this bind returns.
            final String medicineName = object.getString("medicine_name");
            info_med.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request body is {"name": medicineName}.
                    final JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("name", medicineName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Touching outside does not close the spinner dialog. Only the result, error
                    // or disposal callbacks dismiss it.
                    final ProgressDialog progress = new ProgressDialog(mContext);
                    progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progress.setMessage("Please wait...");
                    progress.setIndeterminate(true);
                    progress.setCanceledOnTouchOutside(false);
                    progress.show();

                    // defer runs the blocking POST only once subscribed. subscribeOn puts that
                    // call on the io scheduler, and observeOn delivers the answer on the main
                    // thread, where dialogs can be shown.
                    Observable.defer(new Callable<ObservableSource<String>>() {
                        @Override
                        public ObservableSource<String> call() throws Exception {
                            String data = OkhttpClientManager.getInstance(TreatmentModuleDelegate.APP_NAME, TreatmentModuleDelegate.VERSION_CODE).postRequest("https://treatment-service.example/api/get_medicine_details_given_name", jsonObject.toString());
                            return Observable.just(data);
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .doOnDispose(new Action() {
                                @Override
                                public void run() throws Exception {
                                    // Runs when the subscription is disposed, as onStop does, so
                                    // the spinner does not stay open after the request is
                                    // cancelled.
                                    progress.dismiss();
                                }
                            })
                            .subscribe(new Observer<String>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    // Holds the most recent request; every request is also
                                    // tracked so onStop disposes all of them.
                                    disposable = d;
                                    disposables.add(d);
                                }

                                @Override
                                public void onNext(String string) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(string);
                                        // Used as the title when the response has no
                                        // "generic_name".
                                        String genericName = "NA";
                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                                        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        View convertView = inflater.inflate(R.layout.side_effects_layout, null);
                                        // generic_name is read first, so if it is missing none of
                                        // the four fields are filled. A field missing later stops
                                        // the filling of the rest, yet the dialog is still shown
                                        // with what was filled.
                                        try {
                                            genericName = jsonObject.getString("generic_name");
                                            // Each field is written only when non-empty; otherwise
                                            // the layout's own text stays in place.
                                            if (!jsonObject.getString("precaution").equals("")) {
                                                TextView textView = (TextView) convertView.findViewById(R.id.tv_precaution);
                                                textView.setText(jsonObject.getString("precaution"));
                                            }
                                            if (!jsonObject.getString("indication").equals("")) {
                                                TextView indication = (TextView) convertView.findViewById(R.id.tv_indication);
                                                indication.setText(jsonObject.getString("indication"));
                                            }
                                            if (!jsonObject.getString("contra_indication").equals("")) {
                                                TextView contra_indication = (TextView) convertView.findViewById(R.id.tv_contra_indication);
                                                contra_indication.setText(jsonObject.getString("contra_indication"));
                                            }
                                            if (!jsonObject.getString("side_effects").equals("")) {
                                                TextView side_effects = (TextView) convertView.findViewById(R.id.tv_side_effects);
                                                side_effects.setText(jsonObject.getString("side_effects"));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        alertDialog.setView(convertView);
                                        TextView tvCustomTitle = new TextView(mContext);
                                        tvCustomTitle.setText("Generic Name: " + genericName);
                                        tvCustomTitle.setBackgroundColor(Color.DKGRAY);
                                        tvCustomTitle.setPadding(10, 10, 10, 10);
                                        tvCustomTitle.setGravity(Gravity.CENTER);
                                        tvCustomTitle.setTextColor(Color.WHITE);
                                        tvCustomTitle.setTextSize(20);
                                        alertDialog.setCustomTitle(tvCustomTitle);
                                        alertDialog.show();
                                        // The spinner is closed only after the details dialog is
                                        // shown.
                                        progress.dismiss();
                                    } catch (JSONException e) {
                                        // A response that is not a JSON object only closes the
                                        // spinner, and no dialog appears.
                                        progress.dismiss();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A failed request closes the spinner without any message.
                                    progress.dismiss();
                                }

                                @Override
                                public void onComplete() {

                                }
                            });

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Disposes all pending detail requests so their callbacks no longer run.
     */
    public void onStop() {
        // Disposing the last request and then clearing the set disposes every tracked request, and
        // each disposal fires its doOnDispose and closes its spinner. Using clear rather than
        // dispose keeps the set usable for later taps.
        if (disposable != null) {
            disposable.dispose();
        }
        disposables.clear();
    }
}
