/*
 * Ends the sign-up walkthrough. Next checks that the pin is four digits and equals the
 * confirmation, stores it in UserDetailsCache and starts UserApiHandler.registerNewUser with this
 * fragment as the ApiCallback. The button stays disabled until one of the callbacks runs. On
 * success the number and gender are saved to preferences and the cache is cleared. The whole
 * walkthrough back stack is then popped and SignUpFinishFragment is shown. On failure the button
 * is enabled again and a dialog shows the reason.
 */
package com.welronor.usermodule;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrerio.naviahelp.MyPrefs;
import com.welronor.drrajuvyas.FontCache;

/**
 * Last step of the sign-up walkthrough: gets and confirms a 4 digit pin, registers the user with
 * everything put into UserDetailsCache, and then shows SignUpFinishFragment.
 */
public class FragmentPinConfirm extends Fragment implements ApiCallback {

    /**
     * Kept as a field because the API callbacks reset its text and enabled state after the click
     * handler has returned.
     */
    private TextView tv_next;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pin_signup, container, false);
        final LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
        TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
        TextView tv_label = (TextView) view.findViewById(R.id.tv_label);
        tv_next = (TextView) view.findViewById(R.id.tv_next);
        final EditText et_pin = (EditText) view.findViewById(R.id.et_pin);
        final EditText et_confirm_pin = (EditText) view.findViewById(R.id.et_confirm_pin);

        Typeface regular = FontCache.getTypeFace("opensanssemibold.ttf", getActivity());

        tv_message.setTypeface(regular);
        tv_label.setTypeface(regular);
        tv_next.setTypeface(regular);
        et_pin.setTypeface(regular);
        et_confirm_pin.setTypeface(regular);

        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = et_pin.getText().toString().trim();
                // Exactly four digits after trimming: "0042" passes, "42" and "12a4" fail.
                if (!pin.matches("\\d{4}")) {
                    Snackbar.make(ll, Html.fromHtml("<font color=\"#ffffff\">Pin should be of 4 digits</font>"),
                            Snackbar.LENGTH_SHORT).show();
                } else if (!pin.equals(et_confirm_pin.getText().toString().trim())) {
                    Snackbar.make(ll, Html.fromHtml("<font color=\"#ffffff\">" + getString(R.string.password_does_not_match)
                            + "</font>"), Snackbar.LENGTH_SHORT).show();
                } else {
                    // The pin must be in the cache before registerNewUser runs, which builds the
                    // request from the cache.
                    UserDetailsCache.putDetail("pin", pin);
                    tv_next.setText("Please wait...");
                    // Disabled so a second tap cannot start a second registration while the first
                    // is pending.
                    tv_next.setEnabled(false);
                    UserApiHandler.registerNewUser(FragmentPinConfirm.this);
                }
            }
        });
        return view;
    }

    @Override
    public void onApiCallSuccess(Object response) {
        // The answer can arrive after the fragment has left its activity, when getActivity would
        // be null; such answers are ignored.
        if (!isAdded())
            return;
        // Registration does not log in; MedicalInformationActivity, offered next, reads the number
        // and gender from these preferences.
        MyPrefs.putString(getActivity(), "phone_id", UserDetailsCache.getDetails().get("number"));
        // The number and gender must be read before clearDetails empties the cache on the next
        // line.
        MyPrefs.putString(getActivity(), "pref_gender", UserDetailsCache.getDetails().get("gender"));
        UserDetailsCache.clearDetails();

        FragmentManager fm = getFragmentManager();
        // Popping inclusive with a null name removes every back stack entry, so Back from the
        // finish screen cannot reach the walkthrough steps.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // This replace is not added to the back stack, so the finish screen is the bottom of the
        // stack.
        fm.beginTransaction().setCustomAnimations(R.anim.slide_left, R.anim.slide_out_right)
                .replace(R.id.placeholder, new SignUpFinishFragment()).commit();
    }

    @Override
    public void onApiCallFailure(String message) {
        // Same guard as on success: a fragment no longer attached gets no UI update.
        if (!isAdded())
            return;
        // Puts the button back to its usable state so the user can fix the input and try again.
        tv_next.setText("Next");
        tv_next.setEnabled(true);
        // A null message falls back to the generic SomethingWentWrong text.
        new AlertDialog.Builder(getActivity())
                .setMessage(message == null ? getString(R.string.SomethingWentWrong) : message)
                .setPositiveButton(android.R.string.yes, null)
                .show();
    }

    /**
     * Left empty, so an expired-token answer during registration leaves the button disabled with
     * "Please wait...".
     */
    @Override
    public void onAuthTokenRefreshRequired() {

    }
}
