/*
 * Sets up the shared Amplitude client with its key and enables foreground session tracking for the
 * given application.
 */
package com.welronor.drrajuvyas.Utils;

import android.app.Application;
import android.content.Context;

import com.amplitude.api.Amplitude;

public class Analytics {

    public static void initAnalytics(Context context, Application application) {
        Amplitude.getInstance().initialize(context, "YOUR_AMPLITUDE_API_KEY").enableForegroundTracking(application);
    }
}
