/*
 * Signup step that asks for gender with three radio buttons, stores the choice in UserDetailsCache
 * under gender, and moves on to FragmentPinConfirm. The buttons are wired individually, and each
 * one's change listener unchecks the other two, so at most one stays checked.
 */
package com.welronor.usermodule;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welronor.drrajuvyas.FontCache;

/**
 * Screen that gets a person's gender from the user.
 */
public class FragmentGender extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gender_signup, container, false);
        TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
        TextView tv_next = (TextView) view.findViewById(R.id.tv_next);
        TextView tv_label = (TextView) view.findViewById(R.id.tv_label);

        final RadioButton rb_male = (RadioButton) view.findViewById(R.id.rb_male);
        final RadioButton rb_female = (RadioButton) view.findViewById(R.id.rb_female);
        final RadioButton rb_other = (RadioButton) view.findViewById(R.id.rb_other);

        Typeface regular = FontCache.getTypeFace("opensanssemibold.ttf", getActivity());

        tv_message.setTypeface(regular);
        rb_male.setTypeface(regular);
        // Checking a button clears the other two. Unchecking also fires the listener but does
        // nothing, so the cleared buttons do not set off further changes.
        rb_male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rb_female.setChecked(false);
                    rb_other.setChecked(false);
                }
            }
        });

        rb_female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rb_male.setChecked(false);
                    rb_other.setChecked(false);
                }
            }
        });

        rb_other.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rb_female.setChecked(false);
                    rb_male.setChecked(false);
                }
            }
        });

        rb_male.setTypeface(regular);
        rb_female.setTypeface(regular);

        rb_other.setTypeface(regular);
        tv_next.setTypeface(regular);
        tv_label.setTypeface(regular);

        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Male and Female need their own button checked; every other case, including no
                // selection at all, stores "Other".
                UserDetailsCache.putDetail("gender", rb_male.isChecked() ? "Male" : (rb_female.isChecked() ? "Female" : "Other"));
                FragmentManager fm = getFragmentManager();
                FragmentPinConfirm frag = new FragmentPinConfirm();
                // Replaces this step in the placeholder container and keeps it on the back stack
                // so Back returns here.
                fm.beginTransaction().setCustomAnimations(R.anim.slide_left, R.anim.slide_out_right)
                        .replace(R.id.placeholder, frag).addToBackStack(null).commit();
            }
        });
        return view;
    }
}
