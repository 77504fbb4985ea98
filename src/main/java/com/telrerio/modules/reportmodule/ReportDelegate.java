/*
 * Holds the host app's name and version in static fields and hands out one shared ReportDelegate,
 * whose only job is to open the reports list screen. Every getInstance call overwrites the name
 * and version, even when the instance already exists.
 */
package com.telrerio.modules.reportmodule;

import android.content.Context;
import android.content.Intent;

import com.telrerio.modules.reportmodule.ui.ReportsListActivity;

public class ReportDelegate {

    public static ReportDelegate reportDelegate;
    public static String APP_NAME;
    public static String APP_VERSION;

    public static ReportDelegate getInstance(String appName, String appVersion) {
        APP_NAME = appName;
        APP_VERSION = appVersion;
        if (reportDelegate == null) {
            synchronized (ReportDelegate.class) {
                reportDelegate = new ReportDelegate();
            }
        }
        return reportDelegate;
    }

    public void startReportModule(Context context) {
        context.startActivity(new Intent(context, ReportsListActivity.class));
    }
}
