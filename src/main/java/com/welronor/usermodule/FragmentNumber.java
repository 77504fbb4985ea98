/*
 * Asks for the mobile number on the first sign-up screen. Tapping Next checks that the trimmed
 * text is exactly ten digits, stores it in UserDetailsCache under "number" and replaces the screen
 * in R.id.placeholder with FragmentName. FragmentPinConfirm later reads that entry to register the
 * user. An invalid number only shows a white-text Snackbar and keeps the user here.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welronor.drrajuvyas.FontCache;

/**
 * First screen of the sign-up walkthrough: gets the user's 10 digit mobile number, which becomes
 * the username.
 */
public class FragmentNumber extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_number_signup, container, false);
        // The root layout, used only as the anchor view for the error Snackbar.
        final LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
        TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
        TextView tv_next = (TextView) view.findViewById(R.id.tv_next);
        TextView tv_hint = (TextView) view.findViewById(R.id.tv_hint);
        TextView tv_label = (TextView) view.findViewById(R.id.tv_label);
        final EditText et_number = (EditText) view.findViewById(R.id.et_number);

        // One typeface from FontCache is shared by all five text views.
        Typeface regular = FontCache.getTypeFace("opensanssemibold.ttf", getActivity());

        tv_message.setTypeface(regular);
        et_number.setTypeface(regular);
        tv_next.setTypeface(regular);
        tv_hint.setTypeface(regular);
        tv_label.setTypeface(regular);
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing spaces are dropped before the check, but inner ones are
                // kept.
                String number = et_number.getText().toString().trim();
                // The whole string must be ten ASCII digits: "1234567890" passes, "12345 67890"
                // and "+911234567890" fail.
                if (!number.matches("\\d{10}")) {
                    // The HTML font tag colours the Snackbar text white.
                    Snackbar.make(ll, Html.fromHtml("<font color=\"#ffffff\">Enter a valid 10 digit " +
                            "mobile number</font>"), Snackbar.LENGTH_SHORT).show();
                } else {
                    // This key is read back as the username when the user registers.
                    UserDetailsCache.putDetail("number", number);
                    FragmentManager fm = getFragmentManager();
                    FragmentName frag = new FragmentName();
                    // Added to the back stack, so Back from the name screen returns here with the
                    // typed number.
                    fm.beginTransaction().setCustomAnimations(R.anim.fab_slide_in_from_left, R.anim.slide_out_right)
                            .replace(R.id.placeholder, frag).addToBackStack(null).commit();
                }
            }
        });
        return view;
    }
}
