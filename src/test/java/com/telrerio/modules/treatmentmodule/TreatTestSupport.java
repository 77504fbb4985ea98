package com.telrerio.modules.treatmentmodule;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.telrerio.modules.treatmentmodule.data.Task;
import com.telrerio.modules.treatmentmodule.data.database.TasksDataSource;
import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.MyPrefs;
import com.telrerio.naviahelp.OkhttpClientManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared steps of the treatment module's tests. */
public final class TreatTestSupport {

    private TreatTestSupport() {
    }

    public static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * FileProvider caches each authority's roots in a static map, but every Robolectric test has
     * its own files dir: an earlier test's roots would not contain this test's files.
     */
    public static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A PDF viewer on the device, so a downloaded PDF is handed to it. */
    public static void installPdfViewer() throws Exception {
        ComponentName viewer = new ComponentName("com.example.pdfviewer", "com.example.pdfviewer.View");
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        pdf.addDataType("application/pdf");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(viewer, pdf);
    }

    /** The prefs LoginActivity writes for a signed-in user; the host's delegate set up as HomeActivity does. */
    public static void logIn(String phone) {
        Context c = app();
        MyPrefs.putString(c, "auth_token", "token-" + phone);
        MyPrefs.putString(c, "for_user", "patient");
        MyPrefs.putBoolean(c, "pref_registered", true);
        MyPrefs.putString(c, "phone_id", phone);
        MyPrefs.putString(c, "pref_pin", "1234");
        MyPrefs.putString(c, "USER_PACK", "FREE");
        TreatmentModuleDelegate.getInstance("DrSampleClinic", "1");
    }

    /** Idles the main looper (advancing its clock) until the condition holds, for up to ~10 s. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Today (plus days) at hour:minute, local time. */
    public static long at(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** A dose row as YourTreatment stores one. */
    public static Task addTask(String treatment, String medicine, long due) {
        TasksDataSource db = TasksDataSource.getInstance(app());
        Task task = new Task(1, treatment, false, 2, 87434, true, true, false, 0, 1, due,
                System.currentTimeMillis(), due, "1 tablet", medicine, true, "Please Select",
                HelperFunctions.convertLongToDatetime(due));
        task.setID(db.getNextID("tasks"));
        db.addTask(task);
        return task;
    }

    public static List<Task> tasks(String treatment) {
        List<Task> out = new ArrayList<>();
        for (Task t : TasksDataSource.getInstance(app()).getAllTasks()) {
            if (t.getName().equals(treatment)) out.add(t);
        }
        return out;
    }

    /** Starts the activity the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    public static int count(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Clicks a view of the row at position, laying the list out first. */
    public static void clickInRow(RecyclerView list, int position, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (id == 0 ? row : row.findViewById(id)).performClick();
    }

    /** The caller's treatments as the backend stand-in holds them (GET /app/treatment). */
    public static JSONArray serverTreatments() throws Exception {
        String body = OkhttpClientManager.getInstance("DrSampleClinic", "1")
                .getRequest("https://treatment-api.example/app/treatment?req_type=patient&filter=all");
        return new JSONObject(body).getJSONArray("data");
    }

    public static JSONObject serverTreatment(String name) throws Exception {
        JSONArray all = serverTreatments();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getJSONObject("fields").getString("name").equals(name)) {
                return all.getJSONObject(i).getJSONObject("fields");
            }
        }
        return null;
    }

    public static String post(String url, JSONObject body) throws Exception {
        return OkhttpClientManager.getInstance("DrSampleClinic", "1").postRequest(url, body.toString());
    }
}
