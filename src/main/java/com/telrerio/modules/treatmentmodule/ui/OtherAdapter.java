/*
 * Lists strings, each with a radio button, in a semibold typeface loaded from assets. The row
 * whose position equals the static TreatmentBuilder.selectedIndex is checked and every other row
 * is unchecked, so one shared index drives the single choice.
 */
package com.telrerio.modules.treatmentmodule.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telrerio.modules.treatmentmodule.R;

import java.util.ArrayList;

public class OtherAdapter extends BaseAdapter {
    private ArrayList<String> mData = new ArrayList<String>();
    private LayoutInflater mInflater;
    private Context context;
    Typeface tf;

    public OtherAdapter(Activity activity, ArrayList<String> symptom) {
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = activity;
        mData = symptom;
        // Loaded once here and applied on every bind. Typeface creation fails if the font file is
        // not in assets.
        tf = Typeface.createFromAsset(context.getAssets(), "BarlowSemiBold.otf");
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public String getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.other_ite_layout, null);
            holder.textView = (TextView) convertView.findViewById(R.id.other_text);
            holder.radio = (RadioButton) convertView.findViewById(R.id.radio_b);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String value = mData.get(position);
        holder.textView.setTypeface(tf);
        holder.textView.setText(value);
        // Both branches set the radio because a recycled row may still carry the check from
        // another position. A change to selectedIndex shows only after the list redraws.
        if (TreatmentBuilder.selectedIndex == position) {
            holder.radio.setChecked(true);
        } else {
            holder.radio.setChecked(false);
        }

        return convertView;
    }

    /**
     * Holds a row's text and radio views in the row's tag, so rebinding skips findViewById.
     */
    public class ViewHolder {
        public TextView textView;
        public RadioButton radio;
    }
}
