/*
 * Passes view events to view methods and upload requests to PrescriptionUploadModel, which reports
 * back through onUploadFileSuccess or onUploadError. Most methods forward a single call, so screen
 * logic stays in the view.
 */
package com.telrerio.modules.reportmodule.ui.PrescriptionUploadActivity;

public class PrescriptionUploadActivityPresenter implements PrescritptionUploadActivityContract {
    PrescriptionUploadActivityView mView;
    PrescriptionUploadModel mModel;
    public PrescriptionUploadActivityPresenter(PrescriptionUploadActivityView view){
        mView=view;
        // The model receives this presenter so it can deliver its upload callbacks.
        mModel=new PrescriptionUploadModel(this);
    }


    @Override
    public void showDialog() {
       mView.showUploadOptionsDialog();
    }

    @Override
    public void onUploadOptionsDialogClicked() {
        mView.showUploadOptionsDialog();
    }

    @Override
    public void onEditOptionsDialogClicked() {
        mView.showEditOptionsDialog();
    }

    @Override
    public void onCameraOptionSelected() {
        mView.openCameraActivity();
    }

    @Override
    public void onGalleryOptionSelected() {
        mView.openGallery();
    }

    @Override
    public void onPDfOptionSelected() {
        mView.openPdfCamera();
    }

    @Override
    public void onImageBitmapSet() {
        mView.hidePlaceHolderViews();
    }

    @Override
    public void onPdfSelected() {
        mView.showPdfViews();
        mView.hidePlaceHolderViews();
    }

    @Override
    public void validatDocumentName(String name) {
        // Names that are only whitespace count as empty: "   " trims to length 0.
        if (name.trim().length()>0){
            mView.onReportNameValid();
        }else{
            mView.onReportNameInvalid();
        }
    }

    @Override
    public void onEditButtonSelected() {
        mView.showUploadOptionsDialog();
    }

    @Override
    public void onRemoveButtonSelected() {
        mView.hideViewsOnImageRemoved();
    }

    @Override
    public void onEditButtonCliked() {

    }

    @Override
    public void uploadImage(String Phone_id, String Image_type,String name, String Image_path,String mime, String Time_stamp, String formated_time_stamp, String auth_token) {
      // The model starts the upload before the progress dialog is shown, and its outcome returns
      // through the two callbacks below.
      mModel.uploadReport(Phone_id,Image_type,name,Image_path,mime,Time_stamp,formated_time_stamp,auth_token);

      mView.showPrescriptionUploadProgress();
    }

    @Override
    public void onUploadFileSuccess() {
        mView.hideProgess();
        mView.onPrescriptionUploadSuccess();

    }

    @Override
    public void onUploadError() {
        mView.hideProgess();
        mView.showError();
    }

    @Override
    public void onUploadCancel() {
        // The dialog is hidden first, then the model's upload is cancelled.
        mView.hideProgess();
        mModel.cancelReport();

    }
}
