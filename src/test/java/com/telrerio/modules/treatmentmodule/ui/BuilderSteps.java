package com.telrerio.modules.treatmentmodule.ui;

import static com.telrerio.modules.treatmentmodule.TreatTestSupport.idle;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.type;

import android.support.v4.app.Fragment;
import android.widget.CheckBox;

import com.telrerio.modules.treatmentmodule.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

/** Fills TreatmentBuilder's first medicine the way a user does, pickers included. */
final class BuilderSteps {

    private BuilderSteps() {
    }

    /** Ticks Daily and picks the start date (days from today) in the date picker. */
    static void daily(TreatmentBuilder b, int startInDays) {
        ((CheckBox) b.findViewById(R.id.daily)).setChecked(true);
        idle();
        DatePickerDialog picker = (DatePickerDialog) b.getFragmentManager().findFragmentByTag("Date Picker");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, startInDays);
        picker.onDayOfMonthSelected(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        idle();
    }

    /** Ticks a time of day (R.id.morning...) and accepts the picker's default time. */
    static void time(TreatmentBuilder b, int checkBoxId) {
        ((CheckBox) b.findViewById(checkBoxId)).setChecked(true);
        idle();
        TimePickerDialog picker = (TimePickerDialog) b.getFragmentManager().findFragmentByTag("Timepickerdialog");
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        idle();
    }

    /** A valid one-medicine treatment: daily from tomorrow, mornings, 1 tablet for 3 days. */
    static void fill(TreatmentBuilder b, String name, String medicine) {
        type(b.getWindow().getDecorView(), R.id.tret_name, name);
        type(b.getWindow().getDecorView(), R.id.inputSearch, medicine);
        type(b.getWindow().getDecorView(), R.id.ed_mg, "tablets");
        daily(b, 1);
        time(b, R.id.morning);
        type(b.getWindow().getDecorView(), R.id.amt_per_dose, "1");
        type(b.getWindow().getDecorView(), R.id.dur_treat, "3");
    }

    static void proceed(TreatmentBuilder b) {
        b.findViewById(R.id.treat_done).performClick();
        idle();
    }

    static Fragment shown(TreatmentBuilder b) {
        return b.getSupportFragmentManager().findFragmentById(R.id.placeholder);
    }
}
