package com.welronor.drrajuvyas;

import android.content.Context;

import com.telrerio.naviahelp.MyPrefs;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Shared steps of the home part's tests: a signed-in user and asking the stand-in. */
final class HomeTestSupport {

    /** A patient of the stand-in's data with two children on vaccination schedules. */
    static final String PHONE = "5550199001";

    private HomeTestSupport() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Android creates the manifest's providers when the app starts; Robolectric here does not, and
     * Picasso.get() needs its provider's context.
     */
    static void appStarted() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.welronor.drrajuvyas.com.squareup.picasso");
    }

    /**
     * The prefs LoginActivity writes for a signed-in patient (the host's doctor number on opening,
     * then login and profile). The stand-in's home endpoints don't ask for a login of their own.
     */
    static void signIn(String phone) {
        appStarted();
        Context c = context();
        MyPrefs.putString(c, "doctor_number_pref", "5550100100");
        MyPrefs.putString(c, "auth_token", "token-" + phone);
        MyPrefs.putString(c, "for_user", phone);
        MyPrefs.putBoolean(c, "pref_registered", true);
        MyPrefs.putString(c, "phone_id", phone);
        MyPrefs.putString(c, "pref_pin", "1234");
        MyPrefs.putBoolean(c, "PREF_IS_STUDENT", false);
        MyPrefs.putString(c, "USER_PACK", "FREE");
        MyPrefs.putString(c, "pref_first_name", "Asha");
        MyPrefs.putString(c, "pref_last_class", "Rao");
    }

    /** Sends a request to the backend stand-in as the clinic's side would and returns the body. */
    static String http(String method, String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString("UTF-8");
        }
    }
}
