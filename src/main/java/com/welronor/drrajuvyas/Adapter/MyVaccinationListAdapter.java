/*
 * Shows a vaccination schedule as an expandable list in which each group is one element of the
 * JSON array, labelled by its "date" string, and each group's children are the objects in its
 * "tasks" array. Group rows reuse a holder stored in the view tag, while child rows are refilled
 * by fillDataInView with the task's name, status, due time and a background picked from its
 * "color". Clicking a task's info view starts GetSideEffectsTask, which posts to a fixed endpoint
 * off the main thread behind a progress dialog and builds an alert dialog from the reply's fields.
 */
package com.welronor.drrajuvyas.Adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welronor.drrajuvyas.R;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVaccinationListAdapter extends BaseExpandableListAdapter {
    /**
     * Used to inflate layouts, load drawables and host the progress and details dialogs.
     */
    Context mContext;
    /**
     * Each element should hold a "date" string and a "tasks" array; the constructor replaces this
     * empty default with the caller's array by reference.
     */
    JSONArray mData = new JSONArray();
    Typeface type;
    private LayoutInflater mInflater;

    public MyVaccinationListAdapter(Context context, JSONArray jsonArray) {
        this.mContext = context;
        this.mData = jsonArray;
    }

    /**
     * A group that is out of range or lacks a "tasks" array counts as having no children, so it
     * shows no children instead of failing.
     */
    public int getChildrenCount(int groupPosition) {
        try {
            return this.mData.getJSONObject(groupPosition).getJSONArray("tasks").length();
        } catch (Exception exception) {
            exception.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns null when the group or child index does not resolve in the JSON.
     */
    public Object getChild(int groupPosition, int childPosition) {
        try {
            return this.mData.getJSONObject(groupPosition).getJSONArray("tasks").getJSONObject(childPosition);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Ids are plain positions, which matches hasStableIds returning false.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return (long) childPosition;
    }

    /**
     * The group object is the same "date" string that getGroupView shows.
     */
    public Object getGroup(int groupPosition) {
        try {
            return this.mData.getJSONObject(groupPosition).getString("date");
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    public int getGroupCount() {
        return this.mData.length();
    }

    public long getGroupId(int groupPosition) {
        return (long) groupPosition;
    }


    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder = null;

        // Views are inflated and looked up only for a fresh row; a recycled row carries its holder
        // in its tag.
        if (convertView == null) {
            groupHolder = new GroupHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.my_treatment_adapter, null);

            groupHolder.textView = (TextView) convertView
                    .findViewById(R.id.date);
            groupHolder.img = (ImageView) convertView
                    .findViewById(R.id.group_arrow);

            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }

        // The arrow is set on every call because a recycled row may come from a group in the other
        // expansion state.
        if (isExpanded)

        {
            groupHolder.img.setImageResource(R.drawable.group_up);
        } else {
            groupHolder.img.setImageResource(R.drawable.group_down);
        }

        // On a JSON error the text keeps whatever the recycled row showed before.
        try {
            groupHolder.textView.setText(mData.getJSONObject(groupPosition)
                    .getString("date"));
        } catch (Exception e) {

            e.printStackTrace();
        }
        return convertView;
    }

    public boolean hasStableIds() {
        return false;
    }


    /**
     * Child rows keep no holder, so fillDataInView looks their views up again on every bind.
     */
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        View v = convertView;
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_vaccination_detail, null);
        }
        fillDataInView(groupPosition, childPosition, v);
        return v;
    }

    /**
     * Reads the task at tasks[childPosition] of group groupPosition and writes it into the row;
     * any JSON error is printed and leaves the fields it had not yet reached as they were in the
     * recycled view.
     */
    private void fillDataInView(int groupPosition, final int childPosition, final View view) {

        TextView medicine_tv, status_tv, time_tv;
        LinearLayout mInfo_med;
        final LinearLayout mLl;

        medicine_tv = (TextView) view.findViewById(R.id.medicine_name);
        status_tv = (TextView) view.findViewById(R.id.status);
        time_tv = (TextView) view.findViewById(R.id.time);

        mInfo_med = (LinearLayout) view.findViewById(R.id.info_med);
        mLl = (LinearLayout) view.findViewById(R.id.mytreatemnt_list_item_linear_layout);

        try {
            final JSONObject mJsonObject = mData.getJSONObject(groupPosition).getJSONArray("tasks").getJSONObject(childPosition);
            medicine_tv.setText(mJsonObject.getString("vaccination_name"));
            status_tv.setText(mJsonObject.getString("taken_status"));
            time_tv.setText(mJsonObject.getString("due_time"));
            // The due time is written but hidden, and the info view below is hidden as well.
            time_tv.setVisibility(View.GONE);

            mInfo_med.setVisibility(View.GONE);
            // The card drawable is restored first so a recycled row does not keep an earlier
            // task's colour; a "color" other than "green", "red" or "yellow" leaves this card
            // background in place.
            mLl.setBackground(mContext.getResources().getDrawable(R.drawable.bg_card));
            if (mJsonObject.getString("color").equals("green")) {
                mLl.setBackgroundColor(Color.parseColor("#8dc63f"));
            } else if (mJsonObject.getString("color").equals("red")) {
                mLl.setBackgroundColor(Color.parseColor("#FF6666"));
            } else if (mJsonObject.getString("color").equals("yellow"))
                mLl.setBackgroundColor(Color.YELLOW);

            // Each click starts a new GetSideEffectsTask whose body is the string form of a new,
            // empty JSONObject.
            mInfo_med.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject mJsonObejct = new JSONObject();
                    new GetSideEffectsTask(mJsonObejct.toString(), "https://health-service.example/api/get_medicine_details_given_name", mContext).execute("");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the group row's arrow and date views so getGroupView avoids repeated lookups.
     */
    public class GroupHolder {
        ImageView img;
        TextView textView;
    }

    /**
     * Child rows cannot be selected, so taps on them reach only their own click listeners.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Runs postData on a background thread between two UI-thread steps: onPreExecute shows a modal
     * progress dialog, and onPostExecute dismisses it and, if a reply arrived, shows the details
     * dialog in the given context.
     */
    public class GetSideEffectsTask extends AsyncTask<String, Integer, JSONObject> {
        Context context;
        ProgressDialog dialog;
        private String nameValuePairs;
        private String url;

        public GetSideEffectsTask(String nameValuePairs, String url, Context context) {
            this.url = url;
            this.nameValuePairs = nameValuePairs;
            this.context = context;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            this.dialog = new ProgressDialog(this.context);
            this.dialog.setProgressStyle(0);
            this.dialog.setMessage("Please wait...");
            this.dialog.setIndeterminate(true);
            // Touching outside does not close the progress dialog; only onPostExecute dismisses
            // it.
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.show();
        }

        /**
         * The argument passed to execute is ignored; the URL and body come from the constructor.
         */
        protected JSONObject doInBackground(String... params) {
            JSONObject postData = postData(this.url, this.nameValuePairs);
            return postData != null ? postData : null;
        }

        protected void onPostExecute(JSONObject result) {
            // Dismissing comes first so the progress dialog closes even when the result is null
            // and no details dialog follows.
            this.dialog.dismiss();
            super.onPostExecute(result);
            if (result != null) {
                System.out.println(result);
                // "NA" stays as the title text when the reply has no "generic_name".
                String genericName = "NA";
                AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                View inflate = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.side_effects_layout, null);
                try {
                    genericName = result.getString("generic_name");
                    // Each of the four sections overwrites the layout's text only when the reply
                    // has a non-empty value, so a reply with "precaution" equal to "" keeps the
                    // layout's own precaution text; a missing key throws JSONException, which
                    // skips that section and every later one, but the dialog is still shown.
                    if (!result.getString("precaution").equals("")) {
                        ((TextView) inflate.findViewById(R.id.tv_precaution)).setText(result.getString("precaution"));
                    }
                    if (!result.getString("indication").equals("")) {
                        ((TextView) inflate.findViewById(R.id.tv_indication)).setText(result.getString("indication"));
                    }
                    if (!result.getString("contra_indication").equals("")) {
                        ((TextView) inflate.findViewById(R.id.tv_contra_indication)).setText(result.getString("contra_indication"));
                    }
                    if (!result.getString("side_effects").equals("")) {
                        ((TextView) inflate.findViewById(R.id.tv_side_effects)).setText(result.getString("side_effects"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                builder.setView(inflate);
                // A custom title view replaces the default dialog title so the generic name can be
                // styled.
                TextView textView = new TextView(this.context);
                textView.setText("Generic Name: " + genericName);
                textView.setBackgroundColor(-12303292);
                textView.setPadding(10, 10, 10, 10);
                textView.setGravity(17);
                textView.setTextColor(-1);
                textView.setTextSize(20.0f);
                builder.setCustomTitle(textView);
                builder.show();
            }
        }


        /**
         * Sends body as the POST entity and parses the whole response body as one JSON object; a
         * network, protocol or parse failure is printed and yields null, which onPostExecute
         * treats as no result.
         */
        public JSONObject postData(String url, String body) {
            HttpClient defaultHttpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            try {
                httpPost.setEntity(new StringEntity(body));
                StringEntity stringEntity = new StringEntity(body);
                return new JSONObject(EntityUtils.toString(defaultHttpClient.execute(httpPost).getEntity()));
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            } catch (Exception e3) {
                e3.printStackTrace();
            }
            return null;
        }
    }
}
