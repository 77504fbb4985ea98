/*
 * Signup step that collects a date of birth through a material date picker and, on Next, checks
 * that it lies at least 18 × 365 days back. It then stores the date in UserDetailsCache and moves
 * on to FragmentGender. onDateSet keeps day, month and year as zero-padded strings in fields. The
 * Next handler rebuilds them day first with slashes for the age check and as year-month-day for
 * the cache.
 */
package com.welronor.usermodule;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welronor.drrajuvyas.FontCache;
import com.telrerio.naviahelp.HelperFunctions;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

/**
 * Screen that gets a person's date of birth from the user.
 */
public class FragmentDateOfBirth extends Fragment implements DatePickerDialog.OnDateSetListener {
    /**
     * Created once in onCreateView with this fragment as listener, so confirmed picks arrive in
     * onDateSet.
     */
    DatePickerDialog dpd;
    TextView tv_date;

    /**
     * These stay null until the first pick; a null day is how Next detects that nothing was
     * chosen.
     */
    String mSelectedDay;
    String mSelectedYear;
    String mSelectedMonth;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dob_signup, container, false);
        final LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);

        TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
        TextView tv_next = (TextView) view.findViewById(R.id.tv_next);
        TextView tv_hint_o = (TextView) view.findViewById(R.id.tv_hint);
        TextView tv_label = (TextView) view.findViewById(R.id.tv_label);

        Typeface regular = FontCache.getTypeFace("opensanssemibold.ttf", getActivity());
        tv_date = (TextView) view.findViewById(R.id.tv_age);

        tv_date.setTypeface(regular);
        // The picker opens at 1980, but nothing is stored until the user confirms a date and
        // onDateSet runs.
        dpd = DatePickerDialog.newInstance(FragmentDateOfBirth.this, 1980, 1, 1);

        new android.app.DatePickerDialog(getActivity(), new android.app.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

            }
        }, 1980, 1, 1);
        tv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown through the activity's framework FragmentManager, not the support one this
                // fragment uses.
                dpd.show(getActivity().getFragmentManager(), "DatePickerDialog");
            }
        });

        tv_message.setTypeface(regular);
        tv_next.setTypeface(regular);
        tv_hint_o.setTypeface(regular);
        tv_label.setTypeface(regular);

        // Fixed once per view creation: 567,648,000,000 ms is 6,570 days of 86,400,000 ms, i.e. 18
        // × 365 days before now.
        final long eighteen_years_ago = System.currentTimeMillis() - 567648000000L;

        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedDay == null) {
                    Toast.makeText(getActivity(), getString(R.string.pleaseSelectDate), Toast
                            .LENGTH_SHORT).show();
                } else {
                    // The picked date goes to HelperFunctions as day/month/year, e.g.
                    // "05/03/2001". It is rejected when its time is later than the cutoff.
                    long date = HelperFunctions.convertDateStringTolong(mSelectedDay + "/" + mSelectedMonth +
                            "/" + mSelectedYear, 2);
                    if (date > eighteen_years_ago) {
                        Snackbar.make(ll, Html.fromHtml("<font color=\"#ffffff\">Age should be " +
                                "greater than 18 years" +
                                "</font>"), Snackbar.LENGTH_SHORT).show();
                        return;
                    }
                    // Stored as year-month-day, e.g. "2001-03-05", under dob; addToBackStack lets
                    // Back return to this screen.
                    UserDetailsCache.putDetail("dob", mSelectedYear + "-" + mSelectedMonth + "-" +
                            mSelectedDay);
                    FragmentManager fm = getFragmentManager();
                    FragmentGender frag = new FragmentGender();
                    fm.beginTransaction().setCustomAnimations(R.anim.slide_left, R.anim.slide_out_right)
                            .replace(R.id.placeholder, frag).addToBackStack(null).commit();
                }
            }
        });
        return view;
    }


    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        mSelectedYear = year + "";
        if (monthOfYear < 9)
            mSelectedMonth = "0" + Integer.parseInt((Integer.valueOf(monthOfYear + 1)).toString());
        else
            mSelectedMonth = Integer.parseInt((Integer.valueOf(monthOfYear + 1)).toString()) + "";
        if (dayOfMonth < 10)
            mSelectedDay = "0" + dayOfMonth;
        else
            mSelectedDay = dayOfMonth + "";
        tv_date.setText(mSelectedDay + "/" + mSelectedMonth + "/" + mSelectedYear);
    }
}
