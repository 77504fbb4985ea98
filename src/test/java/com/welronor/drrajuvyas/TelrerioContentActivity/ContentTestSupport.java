package com.welronor.drrajuvyas.TelrerioContentActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;

import com.squareup.picasso.PicassoProvider;
import com.telrerio.naviahelp.MyPrefs;
import com.welronor.drrajuvyas.HomeActivity;
import com.welronor.drrajuvyas.R;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared steps of the content and student tests. */
public final class ContentTestSupport {

    public static final String PHONE = "5551234567";

    private ContentTestSupport() {
    }

    /**
     * The prefs LoginActivity writes for a signed-in user, and an empty feed cache. Also starts
     * Picasso's provider from the manifest, which Robolectric does not start by itself.
     */
    public static void logIn(Context context, String phone, boolean isStudent) {
        Robolectric.setupContentProvider(PicassoProvider.class);
        MyPrefs.putString(context, "auth_token", "token-" + phone);
        MyPrefs.putString(context, "for_user", phone);
        MyPrefs.putBoolean(context, "pref_registered", true);
        MyPrefs.putString(context, "phone_id", phone);
        MyPrefs.putString(context, "pref_pin", "1234");
        MyPrefs.putBoolean(context, "PREF_IS_STUDENT", isStudent);
        MyPrefs.putString(context, "pref_first_name", "Asha");
        ContentCache.setArrayListContent(null);
        ContentCache.setArrayListTips(null);
        ContentCache.setArrayListVideos(null);
    }

    /** Idles the main looper (advancing its clock) until the condition holds, for up to ~10 s. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Starts HomeActivity and taps the content tab of its bottom navigation, a second later (the
     * home tab fetches its pager 500 ms after it resumes).
     */
    public static HomeActivity openContentTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        BottomNavigationView nav = home.findViewById(R.id.bottom_navigation_view);
        nav.setSelectedItemId(R.id.img_news);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    public static Fragment contentTab(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentByTag("CONTENT_FRAGMENT");
    }
}
