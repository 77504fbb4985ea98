/*
 * Downloads a PDF from an HTTPS link into a time-stamped file under the app's private files
 * directory, then asks the system to open it through a FileProvider content URI. onPreExecute
 * shows an indeterminate dialog on the main thread. doInBackground streams the bytes and publishes
 * percentages, onProgressUpdate turns the dialog into a 0–100 bar, and onPostExecute dismisses it
 * and shows any message left in the error field. The dialog and the error field are the state
 * shared between the background thread and the main thread.
 */
package com.telrerio.modules.reportmodule.data.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;

import com.telrerio.modules.reportmodule.R;
import com.telrerio.modules.reportmodule.ReportDelegate;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * AsyncTask downloads the requested pdf and enables the user to open it
 */
public class DownloadPdfAsyncTask extends AsyncTask<Void, Integer, Void> {
    /**
     * This context builds both the ProgressDialog and the AlertDialog, so it must be one that can
     * show dialog windows, such as an Activity.
     */
    Context mContext;
    String Url;
    ProgressDialog progressDialog;
    // Set in the background and shown once the task is back on the main thread.
    String error;
    public DownloadPdfAsyncTask(Context mContext, String url) {
        this.mContext = mContext;
        this.Url = url;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Downloading...");
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Being cancelable only lets the user close the dialog; nothing here cancels the task, so
        // the download keeps running.
        progressDialog.setCancelable(true);
        progressDialog.show();


    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            //  The URL for the pdf to be downloaded..
            URL url = new URL(Url);

            // The cast means a plain http link throws ClassCastException, which the outer catch
            // turns into the generic error message.
            HttpsURLConnection urlConnection = (HttpsURLConnection) url
                    .openConnection();

            InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();

            //  unique name for files been downloaded. milliseconds for the same
            long time = System.currentTimeMillis();
            // mkdir creates only this one level, which is enough because getFilesDir already
            // exists.
            File folder = new File(mContext.getFilesDir(), "mydir");
            if (!folder.exists()) {
                folder.mkdir();
            }

            //  The location of file after download
            File pdfFile = new File(folder, time+".pdf");

            pdfFile.createNewFile();

            //  download the file and show on progress dialog
            int downloadedSize = 0;
            // getContentLength returns -1 when the server sends no length; the totalSize > 0 check
            // then skips progress updates, and the dialog stays indeterminate.
            int totalSize = urlConnection.getContentLength();
            byte[] buffer = new byte[1024*1024];
            int bufferLength = 0;

            OutputStream output = new FileOutputStream(pdfFile);

            while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
                output.write(buffer, 0, bufferLength);
                downloadedSize += bufferLength;
                // update the progressbar
                if(totalSize > 0) {
                    // Widening to long avoids int overflow once downloadedSize passes 21,474,836
                    // bytes. For example, 524288 of 2097152 bytes gives 52428800 / 2097152 = 25
                    // percent.
                    publishProgress((int) ((long) downloadedSize * 100 / totalSize));
                }
            }
            try {
                inputStream.close();
                output.close();
            } catch(Exception e) {
                e.printStackTrace();
            }

            progressDialog.dismiss();

            // getUriForFile maps the file through the provider's configured paths. An unknown
            // authority or an unconfigured path throws, and the outer catch reports it.
            File pdfFile1 = new File(folder, time+".pdf");

            // The authority is "com.telrerio.modules.provider." plus APP_NAME and must match the
            // manifest declaration. Without getInstance it ends in "null".
            Uri pdfFileUri = FileProvider.getUriForFile(mContext, "com.telrerio.modules.provider." + ReportDelegate.APP_NAME, pdfFile1);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setDataAndType(pdfFileUri, "application/pdf");
            // The read grant lets the chosen viewer app open the private file through the content
            // URI.
            intent.addFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                // Checking for a handler of application/pdf first avoids starting an intent no app
                // can take; without one, the message is kept for onPostExecute.
                if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                    mContext.startActivity(intent);
                }else{
                    error = "No available application to downloadpdf ";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (final Exception e) {

            e.printStackTrace();
            // Any failure in downloading, creating the file or building the URI ends here;
            // onPostExecute shows the message on the main thread.
            error = mContext.getString(R.string.error_something_went_wrong);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        //  set the value of the progressbar
        progressDialog.setMax(100);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgress(values[0]);

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // This dismiss also covers the failure paths, where doInBackground never reached its own
        // dismiss.
        progressDialog.dismiss();
        if (error != null) {
            new AlertDialog.Builder(mContext)
                    .setMessage(error)
                    .create()
                    .show();
        }
    }
}
