/*
 * Screen operations that the presenter calls on the upload activity: dialogs, pickers, switching
 * between the empty and file-shown states, upload progress, and name validation results.
 */
package com.telrerio.modules.reportmodule.ui.PrescriptionUploadActivity;

public interface PrescriptionUploadActivityView {
    void showUploadOptionsDialog();
    void openCameraActivity();
    void openGallery();
    void openPdfCamera();
    void showEditOptionsDialog();
    void hideViewsOnImageRemoved();
    void hidePlaceHolderViews();
    void showPrescriptionUploadProgress();
    void onPrescriptionUploadSuccess();
    void showPdfViews();
    void hideProgess();
    void showError();
    void onReportNameValid();
    void onReportNameInvalid();

}
