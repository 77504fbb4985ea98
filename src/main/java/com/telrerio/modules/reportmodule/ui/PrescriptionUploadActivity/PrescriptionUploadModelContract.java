/*
 * Operations the prescription upload model offers: start an upload, cancel it, and load
 * prescriptions.
 */
package com.telrerio.modules.reportmodule.ui.PrescriptionUploadActivity;

public interface PrescriptionUploadModelContract {

    void uploadReport(String reportType, String thumbNail, String title, String location, String type, String value, String unit, String deviceID);

    void cancelReport();

    void loadPrescriptions(String deviceID, String pin);
}
