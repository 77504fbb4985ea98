/*
 * The bundle key UPLOAD_TYPE and its two values, Report and Prescription.
 */
package com.telrerio.modules.reportmodule.data;

public class BundleConstantsReport {
    public static final String UPLOAD_TYPE = "UPLOAD_TYPE";
    public static final String REPORT = "Report";
    public static final String PRESCRIPTION = "Prescription";
}
