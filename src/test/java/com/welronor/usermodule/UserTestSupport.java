package com.welronor.usermodule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrerio.naviahelp.MyPrefs;
import com.telrerio.naviahelp.OkhttpClientManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Shared by the user module's tests (and usable by other parts' tests): the host configuration
 * SplashActivity sets, a user made through the backend stand-in, the preferences a login writes,
 * and a bounded wait for work that finishes on background threads.
 */
public final class UserTestSupport {

    private UserTestSupport() {
    }

    /** What SplashActivity.setAppConfigurations does before the user module is used. */
    public static void configureHost() {
        HashMap<String, String> config = new HashMap<>();
        config.put("doctor_number", "5550100100");
        config.put("website", "");
        config.put("hospital_name", "Sample Doctor");
        UserDelegate.getInstance("SampleDoctor", "1").setConfiguration(config);
    }

    /** POSTs a JSON body to the backend stand-in through the app's own client. */
    public static JSONObject post(String url, String json) throws Exception {
        return new JSONObject(OkhttpClientManager.getInstance("SampleDoctor", "1").postRequest(url, json));
    }

    /** Registers a user in the backend stand-in, as the sign-up walkthrough does. */
    public static void registerUser(String phone, String pin, String name, String gender, String dob) throws Exception {
        JSONObject body = new JSONObject();
        body.put("username", phone);
        body.put("phone", phone);
        body.put("device_id", pin);
        body.put("name", name);
        body.put("gender", gender);
        body.put("dob", dob);
        body.put("for", "register-user");
        JSONObject answer = post("https://api.carehub.example/core/user/", body.toString());
        if (!"SUCCESS".equals(answer.getString("result")))
            throw new IllegalStateException(answer.toString());
    }

    /** Asks the backend stand-in's login endpoint; returns its result ("SUCCESS" or "FAILURE"). */
    public static String loginResult(String phone, String pin) throws Exception {
        JSONObject body = new JSONObject();
        body.put("username", phone);
        body.put("password", pin);
        body.put("login_type", "patient");
        return post("https://api.carehub.example/core/app/login/", body.toString()).getString("result");
    }

    /**
     * Registers the user and writes the preferences LoginActivity writes on a successful login
     * (name "First Last", dob "yyyy-MM-dd").
     */
    public static void loggedInUser(Context context, String phone, String pin, String name, String gender, String dob) throws Exception {
        registerUser(phone, pin, name, gender, dob);
        JSONObject body = new JSONObject();
        body.put("username", phone);
        body.put("password", pin);
        body.put("login_type", "patient");
        JSONObject login = post("https://api.carehub.example/core/app/login/", body.toString());
        String[] parts = dob.split("-");
        String shownDob = parts[2] + "-" + parts[1] + "-" + parts[0];
        MyPrefs.putString(context, "auth_token", login.getJSONObject("data").getString("auth_token"));
        MyPrefs.putString(context, "for_user", "patient");
        MyPrefs.putBoolean(context, "pref_registered", true);
        MyPrefs.putString(context, "phone_id", phone);
        MyPrefs.putString(context, "pref_pin", pin);
        MyPrefs.putBoolean(context, "PREF_IS_STUDENT", false);
        MyPrefs.putString(context, "USER_PACK", "FREE");
        MyPrefs.putString(context, "pref_first_name", name.split(" ")[0]);
        MyPrefs.putString(context, "pref_last_class", name.contains(" ") ? name.split(" ")[1] : "");
        MyPrefs.putString(context, "pref_student_dob", shownDob);
        MyPrefs.putString(context, "pref_gender", gender);
        MyPrefs.putString(context, "main_account_name", name);
        MyPrefs.putString(context, "main_account_dob", shownDob);
        MyPrefs.putString(context, "main_account_gender", gender);
    }

    /**
     * What the backend stand-in keeps under the key in one of its static maps (for instance the
     * OTP UserApi "sent" to a phone), as text; null when it keeps nothing there.
     */
    public static String standInState(String api, String map, String key) throws Exception {
        // The stand-in runs on classes of the JVM's own class loader, outside the Robolectric sandbox.
        Field field = ClassLoader.getSystemClassLoader().loadClass("com.example.stub." + api).getDeclaredField(map);
        field.setAccessible(true);
        Object value = ((Map<?, ?>) field.get(null)).get(key);
        return value == null ? null : value.toString();
    }

    /** Runs the main looper (and its frames) until the condition holds, for at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (Boolean.TRUE.equals(condition.call()))
                return;
            Thread.sleep(25);
        }
        throw new AssertionError("condition not met within 10 s");
    }

    /** Lets the main looper run its due work and a few frames. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** True when a view under the activity's window shows the text. */
    public static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    static TextView find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText()))
            return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Records what the host's callbacks were asked to do. */
    public static class HostCallbacks implements UserModuleCallback, UserProfileCallback {
        public int homeStarted, xmppRegistered, splashRestarted, bodyVitalsOpened;

        @Override
        public void registerUserForXmpp() {
            xmppRegistered++;
        }

        @Override
        public void startHomeActivity() {
            homeStarted++;
        }

        @Override
        public void enqueueXmppService() {
        }

        @Override
        public void openBodyVitals(Activity activity) {
            bodyVitalsOpened++;
        }

        @Override
        public void startSplashActivityAndFinishAffinity() {
            splashRestarted++;
        }
    }
}
