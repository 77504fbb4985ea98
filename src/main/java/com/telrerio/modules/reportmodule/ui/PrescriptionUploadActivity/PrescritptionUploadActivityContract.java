/*
 * Callbacks and actions for the prescription upload screen: edit and remove choices, picking a
 * source (camera, gallery or PDF), upload success, error and cancel, document name validation, and
 * showing a dialog.
 */
package com.telrerio.modules.reportmodule.ui.PrescriptionUploadActivity;

public interface PrescritptionUploadActivityContract {

    void onEditButtonSelected();
    void onRemoveButtonSelected();
    void onEditOptionsDialogClicked();
    void onUploadFileSuccess();
    void onUploadError();
    void onEditButtonCliked();
    void onUploadOptionsDialogClicked();
    void onCameraOptionSelected();
    void onGalleryOptionSelected();
    void onPDfOptionSelected();
    void  onImageBitmapSet();
    void onPdfSelected();
    /**
     * Parameters follow the same order as PrescriptionUploadModel.uploadReport.
     */
    void uploadImage(String username, String type, String reportName, String filePath, String fileType, String deviceId, String pin, String authToken);

    void onUploadCancel();

    void validatDocumentName(String title);

    void showDialog();
}
