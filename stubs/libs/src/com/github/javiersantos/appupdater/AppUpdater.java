// Stand-in for AppUpdater (com.github.javiersantos.appupdater): the app-store update check. No store can be reached here, so start() finds no version newer than the installed one and shows nothing.
package com.github.javiersantos.appupdater;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class AppUpdater {
    private static final String TAG = "AppUpdater";

    private final Context context;
    // The prompt's text and button, and how many start() calls it waits between showings:
    // kept for a prompt that is only shown when the store has a newer version.
    private String contentOnUpdateAvailable;
    private String buttonUpdate;
    private int showEvery = 1;

    public AppUpdater(Context context) {
        this.context = context;
    }

    public AppUpdater setContentOnUpdateAvailable(String content) {
        this.contentOnUpdateAvailable = content;
        return this;
    }

    public AppUpdater setButtonUpdate(String text) {
        this.buttonUpdate = text;
        return this;
    }

    public AppUpdater showEvery(int times) {
        this.showEvery = times;
        return this;
    }

    /** Compares the installed version with the store's; no store version is known, so nothing is newer. */
    public void start() {
        String installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            installed = null;
        }
        Log.d(TAG, "installed version " + installed + "; no store version to compare with, no update shown");
    }
}
