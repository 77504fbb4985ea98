/*
 * Sends one report file to the backend as a multipart form POST on a new background thread and
 * reports the outcome to the presenter. uploadReport builds the form and headers, stores the
 * OkHttp call in a shared field, and blocks on execute. cancelReport, called from another thread,
 * sets a flag and cancels that call. The volatile fields call and cancelled are the only state the
 * two threads share, and the flag decides whether a failure is reported as an error or treated as
 * a user cancel.
 */
package com.telrerio.modules.reportmodule.ui.PrescriptionUploadActivity;

import com.telrerio.modules.reportmodule.ReportDelegate;
import com.telrerio.naviahelp.Constants;
import com.telrerio.naviahelp.OkhttpClientManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class PrescriptionUploadModel implements PrescriptionUploadModelContract {

    /**
     * Receives onUploadFileSuccess and onUploadError on the upload thread, not on the main thread.
     */
    PrescriptionUploadActivityPresenter mPresenter;


    /**
     * Written by the upload thread and read by cancelReport; volatile so the cancelling thread
     * sees the latest call.
     */
    volatile Call call;
    Thread thread;
    volatile boolean cancelled;

    public PrescriptionUploadModel(PrescriptionUploadActivityPresenter mPresenter){
        this.mPresenter=mPresenter;
    }

    @Override
    public void uploadReport(final String username, final String type, final String reportName, final String filePath, final String fileType, final String deviceId, final String pin, final String authToken) {
        // Reset on each upload so that a cancel from an earlier upload does not hide this upload's
        // error.
        cancelled = false;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(filePath);
                RequestBody requestBody = RequestBody.create(MediaType.parse(fileType), file);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                // The file part's name is the text after the last slash, so /storage/scans/rx.pdf
                // gives rx.pdf, and a path with no slash is used whole because lastIndexOf returns
                // -1. creation_date is formatted in the device's default time zone, while
                // creation_time is raw epoch milliseconds.
                RequestBody mRequestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("type", type)
                        .addFormDataPart("user", username)
                        .addFormDataPart("uploaded_file", filePath.substring(filePath.lastIndexOf("/") + 1), requestBody)
                        .addFormDataPart("title", reportName)
                        .addFormDataPart("creation_time", String.valueOf(System.currentTimeMillis()))
                        .addFormDataPart("creation_date", sdf.format(new Date(System.currentTimeMillis())) )
                        .build();

                Request request = new Request.Builder()
                        .url("https://clinic-backend.example/app/investigations/")
                        .post(mRequestBody)
                        .addHeader("Content-type", "multipart/form-data" )
                        .addHeader("x-appname", ReportDelegate.APP_NAME)
                        .addHeader("x-apptype", "android")
                        .addHeader("x-appversion", ReportDelegate.APP_VERSION )
                        .addHeader("Authentication-Token",  authToken)
                        .addHeader("x-debug", String.valueOf(Constants.DEBUG_STATUS) )
                        .addHeader("x-username", username )
                        .addHeader("x-usertype", "PATIENT" )
                        .build();

                try{
                    call =OkhttpClientManager.getClient().newCall(request);
                    // The flag is checked after the call is stored so that a cancel which arrived
                    // before the call existed still takes effect; the execute that follows then
                    // throws and lands in the catch.
                    if(cancelled) call.cancel();
                    Response response = call.execute();

                    if(response.isSuccessful()) {
                        String responseString = response.body().string();
                        // A body that is not valid JSON throws here and is reported as an upload
                        // error rather than a success.
                        JSONObject jsonObject = new JSONObject(responseString);
                        mPresenter.onUploadFileSuccess();
                    }
                    if(!response.isSuccessful()){
                        // Only the failure path closes the response; on success the body is
                        // consumed by string().
                        response.close();
                        mPresenter.onUploadError();
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                    // a closed socket means the upload was cancelled by the user
                    if(!cancelled && (e.getMessage() == null || !e.getMessage().contains("Socket closed")))
                    mPresenter.onUploadError();
                }

            }
        });
        thread.start();
    }
    @Override
    public void cancelReport(){
        // Before the upload thread has created the call, call is null; the flag makes the upload
        // thread cancel the call itself.
        cancelled = true;
        // Any exception from cancel is swallowed, so cancelling gives the caller no feedback.
        try {
            if(call != null)
            call.cancel();
        }catch(Exception e){}
    }

    /**
     * Does nothing in this model.
     */
    @Override
    public void loadPrescriptions(String deviceID, String pin) {
    }
}
