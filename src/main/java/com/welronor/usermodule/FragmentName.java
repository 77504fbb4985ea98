/*
 * First signup step: reads first and last name, and on Next stores both in UserDetailsCache. It
 * then replaces itself in the placeholder container with FragmentDateOfBirth, staying on the back
 * stack. Input problems show a white-text Snackbar on the ll layout and keep the user on this
 * screen.
 */
package com.welronor.usermodule;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welronor.drrajuvyas.FontCache;

/**
 * Screen that gets a person's name from the user.
 */
public class FragmentName extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_name_signup, container, false);
        final LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
        TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
        TextView tv_next = (TextView) view.findViewById(R.id.tv_next);
        TextView tv_hint = (TextView) view.findViewById(R.id.tv_hint);
        final EditText et_name = (EditText) view.findViewById(R.id.et_name);
        final EditText et_last_name = (EditText) view.findViewById(R.id.et_last_name);
        TextView tv_label = (TextView) view.findViewById(R.id.tv_label);

        Typeface regular = FontCache.getTypeFace("opensanssemibold.ttf", getActivity());

        tv_message.setTypeface(regular);
        et_name.setTypeface(regular);
        et_last_name.setTypeface(regular);
        tv_next.setTypeface(regular);
        tv_hint.setTypeface(regular);
        tv_label.setTypeface(regular);
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first name is trimmed before the length check, so "  Al  " counts as 2 and
                // is rejected, while 3 or more characters pass.
                if (et_name.getText().toString().trim().length() < 3) {
                    Snackbar.make(ll, Html.fromHtml("<font color=\"#ffffff\">First name should be " +
                            "more than 3 characters</font>"), Snackbar.LENGTH_SHORT).show();
                } else if ((TextUtils.isEmpty(et_last_name.getText().toString()))) {
                    Snackbar.make(ll, Html.fromHtml("<font color=\"#ffffff\">Last name should be " +
                            "more than 3 characters</font>"), Snackbar.LENGTH_SHORT).show();
                } else {
                    // Both names are stored untrimmed, exactly as typed.
                    UserDetailsCache.putDetail("first_name", et_name.getText().toString());
                    UserDetailsCache.putDetail("last_name", et_last_name.getText().toString());
                    FragmentManager fm = getFragmentManager();
                    FragmentDateOfBirth frag = new FragmentDateOfBirth();
                    // Kept on the back stack so Back returns to this step.
                    fm.beginTransaction().setCustomAnimations(R.anim.fab_slide_in_from_left, R.anim.slide_out_right)
                            .replace(R.id.placeholder, frag).addToBackStack(null).commit();
                }
            }
        });
        return view;
    }
}
