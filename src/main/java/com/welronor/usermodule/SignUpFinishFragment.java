/*
 * Offers the last sign-up step: fill in medical information now or skip to login. Both choices
 * call finishAffinity on the host activity, so the new screen starts without the sign-up screens
 * behind it.
 */
package com.welronor.usermodule;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welronor.drrajuvyas.FontCache;

public class SignUpFinishFragment extends Fragment {

    /**
     * Starts true and becomes false only when the medical profile option is tapped.
     */
    boolean isMedicalProfileSkipped = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_signup_finish, container, false);

        TextView tv_message, tv_medical_profile, tv_skip;
        tv_message = (TextView)view.findViewById(R.id.tv_message);
        tv_medical_profile = (TextView)view.findViewById(R.id.tv_medical_profile);
        tv_skip = (TextView)view.findViewById(R.id.tv_skip);

        Typeface medium = FontCache.getTypeFace("BarlowSemiBold.otf", getActivity());
        Typeface semiBold = FontCache.getTypeFace("BarlowBold.otf", getActivity());

        tv_message.setTypeface(medium);
        tv_medical_profile.setTypeface(semiBold);
        tv_skip.setTypeface(semiBold);

        tv_medical_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isMedicalProfileSkipped = false;
                Intent intent = new Intent(getActivity(), MedicalInformationActivity.class);
                // Tells MedicalInformationActivity that it was opened from registration.
                intent.putExtra("MEDICAL_HISTORY_FROM_REGISTRATION", true);
                startActivity(intent);
                getActivity().finishAffinity();
            }
        });

        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The intent is built before finishAffinity, and startActivity then runs from the
                // fragment, so the login screen replaces the closed sign-up screens.
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                if(getActivity() != null) {
                    getActivity().finishAffinity();
                }
                startActivity(intent);

            }
        });

        return view;
    }

}
