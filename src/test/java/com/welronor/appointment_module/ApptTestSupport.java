package com.welronor.appointment_module;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrerio.naviahelp.MyPrefs;

import org.joda.time.DateTimeZone;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * What the appointment and doctor tests share: a signed-in user, a clock at mid-morning, waiting
 * for background answers, and bookings made the way the review screen sends them.
 */
public final class ApptTestSupport {

    private ApptTestSupport() {
    }

    /** The prefs the login writes for a signed-in patient. */
    public static void login(String phone, String firstName, String lastName) {
        Context c = RuntimeEnvironment.getApplication();
        MyPrefs.putString(c, "auth_token", "token-" + phone);
        MyPrefs.putString(c, "for_user", "PATIENT");
        MyPrefs.putBoolean(c, "pref_registered", true);
        MyPrefs.putString(c, "phone_id", phone);
        MyPrefs.putString(c, "pref_pin", "1234");
        MyPrefs.putBoolean(c, "PREF_IS_STUDENT", false);
        MyPrefs.putString(c, "USER_PACK", "FREE");
        MyPrefs.putString(c, "pref_first_name", firstName);
        MyPrefs.putString(c, "pref_last_class", lastName);
        MyPrefs.putString(c, "pref_gender", "Female");
    }

    /**
     * Puts the device (and so the backend stand-in, which runs in this JVM) in a time zone where it
     * is now about 10:00 for the test, so today still has slots ahead whenever the tests run.
     */
    public static TestRule morningClock() {
        return new ExternalResource() {
            private TimeZone savedZone;
            private DateTimeZone savedJodaZone;

            @Override
            protected void before() {
                savedZone = TimeZone.getDefault();
                savedJodaZone = DateTimeZone.getDefault();
                int hourUtc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
                int offset = 10 - hourUtc;
                if (offset < -12) offset += 24;
                TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
                DateTimeZone.setDefault(DateTimeZone.forOffsetHours(offset));
            }

            @Override
            protected void after() {
                TimeZone.setDefault(savedZone);
                DateTimeZone.setDefault(savedJodaZone);
            }
        };
    }

    /** Runs the main looper until the condition holds, while the background calls answer (10 s at most). */
    public static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The rows a RecyclerView shows, laid out at a phone's size. */
    public static List<View> rows(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) rows.add(rv.getChildAt(i));
        return rows;
    }

    public static int rowCount(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Every text shown under root, for finding a message in a view tree. */
    public static String allText(View root) {
        StringBuilder sb = new StringBuilder();
        if (root instanceof TextView) sb.append(((TextView) root).getText()).append('\n');
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) sb.append(allText(((ViewGroup) root).getChildAt(i)));
        }
        return sb.toString();
    }

    public static String day(int daysFromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, daysFromToday);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** The first free slot of a doctor on a day ("yyyy-MM-dd"), as the booking screen loads them. */
    public static String firstFreeSlot(String doctorNo, String date) throws Exception {
        AppointmentDelegate.getInstance("SampleDoctor", "1");
        String[] ymd = date.split("-");
        AppointmentSlotFetchResponse slots = new AppointmentModelClass()
                .getSlotsForDoctor(ymd[0], ymd[1], "", doctorNo, "");
        Date d = new SimpleDateFormat("yyyy-MM-dd").parse(date);
        ArrayList<String> list = slots.getHashmap().get(new SimpleDateFormat("dd/MM/yyyy").format(d));
        return list.get(0);
    }

    /** Books the doctor's first free slot of that day for the signed-in user, as the review screen does. */
    public static String book(String doctorNo, String date) throws Exception {
        String slot = firstFreeSlot(doctorNo, date);
        Context c = RuntimeEnvironment.getApplication();
        final String[] outcome = {null};
        new AppointmentReviewPresenter(new AppointmentReviewViewContract() {
            @Override
            public void showProgress() {
            }

            @Override
            public void hideProgress() {
            }

            @Override
            public void moveToActivity() {
                outcome[0] = "SUCCESS";
            }

            @Override
            public void showError(String e) {
                outcome[0] = "booking refused: " + e;
            }
        }).onBookAppointmentClicked(MyPrefs.getString(c, "phone_id", ""),
                MyPrefs.getString(c, "pref_first_name", "") + " " + MyPrefs.getString(c, "pref_last_class", ""),
                doctorNo, null, date, slot, "");
        waitFor("the booking", () -> outcome[0] != null);
        if (!"SUCCESS".equals(outcome[0])) fail(outcome[0]);
        return slot;
    }

    /** A plain activity standing for the host screen that calls the delegates. */
    public static Activity host() {
        return org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
    }
}
