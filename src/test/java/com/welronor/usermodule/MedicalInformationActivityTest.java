/*
 * Checks that the medical information form of a signed-in user keeps what was submitted. The test
 * registers the user and writes their login preferences through UserTestSupport, then fills the
 * form, submits it and waits for the activity to finish. It then opens a second, fresh activity
 * and compares each field. open() is used for both visits, so neither touches the form before its
 * layout is visible.
 */
package com.welronor.usermodule;

import static com.welronor.usermodule.UserTestSupport.idle;
import static com.welronor.usermodule.UserTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MedicalInformationActivityTest {

    /**
     * Builds the activity and takes it to the resumed state, then polls the main looper for up to
     * 10 s until layout_medical_info is visible; if it never becomes visible, waitFor throws an
     * AssertionError.
     */
    private MedicalInformationActivity open() throws Exception {
        MedicalInformationActivity activity = Robolectric.buildActivity(MedicalInformationActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.layout_medical_info).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static Spinner spinner(MedicalInformationActivity a, int id) {
        return (Spinner) a.findViewById(id);
    }

    /** What is saved (a height of 5 ft 2 in among it) is shown again on the next visit. */
    @Test
    public void savedProfileIsShownOnReload() throws Exception {
        // The host configuration is set first, then the user is registered and signed in, so the
        // activity opens as that user.
        UserTestSupport.configureHost();
        UserTestSupport.loggedInUser(RuntimeEnvironment.getApplication(), "9000000401", "3141", "Asha Verma", "Female", "1985-07-09");

        MedicalInformationActivity activity = open();
        // A new user starts with asthma unchecked, so a checked box after the reload can only come
        // from the save.
        assertTrue(!((CheckBox) activity.findViewById(R.id.cb_asthma)).isChecked());
        activity.findViewById(R.id.cb_asthma).performClick();
        activity.findViewById(R.id.cb_diabetes_family).performClick();
        // Feet and inches are compared by position after the reload, and blood group and children
        // by item text. Position 5 in the blood group list must therefore read "B+", and position
        // 2 in the children list must read "2".
        spinner(activity, R.id.spinner_feet).setSelection(5);
        spinner(activity, R.id.spinner_inches).setSelection(2);
        spinner(activity, R.id.spinner_blood_group).setSelection(5);
        spinner(activity, R.id.spinner_no_of_children).setSelection(2);
        ((EditText) activity.findViewById(R.id.et_weight)).setText("62");
        ((EditText) activity.findViewById(R.id.et_allergies)).setText("Penicillin");
        activity.findViewById(R.id.rb_post_menopausal).performClick();
        // Lets work posted by the selections and clicks run before submit reads the form.
        idle();
        activity.findViewById(R.id.tv_submit).performClick();
        waitFor(activity::isFinishing);

        // A new instance has none of the first instance's views, so every value checked below must
        // come from what was saved.
        MedicalInformationActivity again = open();
        assertTrue(((CheckBox) again.findViewById(R.id.cb_asthma)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.cb_diabetes_family)).isChecked());
        // Diabetes was never clicked, so this checks that only the two clicked boxes come back
        // checked.
        assertTrue(!((CheckBox) again.findViewById(R.id.cb_diabetes)).isChecked());
        assertEquals(5, spinner(again, R.id.spinner_feet).getSelectedItemPosition());
        assertEquals(2, spinner(again, R.id.spinner_inches).getSelectedItemPosition());
        assertEquals("B+", spinner(again, R.id.spinner_blood_group).getSelectedItem());
        assertEquals("2", spinner(again, R.id.spinner_no_of_children).getSelectedItem());
        assertEquals("62", ((EditText) again.findViewById(R.id.et_weight)).getText().toString());
        assertEquals("Penicillin", ((EditText) again.findViewById(R.id.et_allergies)).getText().toString());
        assertTrue(((RadioButton) again.findViewById(R.id.rb_post_menopausal)).isChecked());
    }
}
