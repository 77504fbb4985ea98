/*
 * Downloads a PDF from a URL on a background thread, saves it in the app's private files directory
 * and opens it in an external viewer through a FileProvider content URI. onPreExecute shows a
 * progress dialog, doInBackground fetches and writes the file while publishing percentages,
 * onProgressUpdate switches the dialog to a 0-100 bar, and onPostExecute dismisses it. Failures
 * are not thrown out of the task; they become the error string, which onPostExecute shows in an
 * alert.
 */
package com.telrerio.modules.treatmentmodule.data.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;

import com.telrerio.modules.treatmentmodule.R;
import com.telrerio.modules.treatmentmodule.TreatmentModuleDelegate;
import com.telrerio.naviahelp.OkhttpClientManager;
import com.telrerio.naviahelp.OkhttpOldClientManager;

import java.io.File;
import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class DownloadPdfAsyncTask extends AsyncTask<Void, Integer, Void> {

    Context mContext;
    ProgressDialog progressDialog;
    String Url;
    // Set in the background and shown once the task is back on the main thread.
    String error;

    public DownloadPdfAsyncTask(Context context, String url) {
        mContext = context;
        Url = url;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Downloading...");
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
        progressDialog.show();

    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            BufferedSink sink;
            BufferedSource source;

            // The current time in milliseconds names the file, so repeated downloads write new
            // files instead of overwriting one.
            long datetime = System.currentTimeMillis();
            File root = new File(mContext.getFilesDir(), "mydir");
            if (!root.exists()) {
                root.mkdir(); //create folders where write files
            }
            File sourceLocation = new File(root, datetime + ".pdf");

            Request request = new Request.Builder().url(Url).build();
            Response response;
            // The second client is tried only when the first call throws; a non-2xx reply does not
            // throw, so it never causes the retry.
            try {
                response = OkhttpClientManager.getClient().newCall(request).execute();
            } catch (Exception e) {
                response = OkhttpOldClientManager.getClient().newCall(request).execute();
            }
            // An error page is not a PDF: it goes to the outer catch instead of being saved.
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("HTTP " + response.code());
            }


            ResponseBody body = response.body();
            long contentLength = body.contentLength();
            source = body.source();

            sink = Okio.buffer(Okio.sink(sourceLocation));

            // Each read lands straight in the sink's own buffer and emit() then writes it to the
            // file, so only about one 8 KiB chunk is held between writes.
            Buffer sinkBuffer = sink.buffer();

            long totalBytesRead = 0;
            int bufferSize = 8 * 1024;
            for (long bytesRead; (bytesRead = source.read(sinkBuffer, bufferSize)) != -1; ) {

                sink.emit();
                totalBytesRead += bytesRead;
                // Percent done, multiplied before dividing so the integer result does not round to
                // 0: 4096 of 16384 bytes gives 409600 / 16384 = 25.
                int progress = (int) ((totalBytesRead * 100) / contentLength);
                publishProgress(progress);
            }
            // Flushing before close makes sure the last buffered bytes are in the file before the
            // viewer is asked to open it.
            sink.flush();
            sink.close();
            source.close();

            File newFile = new File(root, datetime + ".pdf");

            // The authority must match a FileProvider declared in the manifest whose paths cover
            // the mydir folder; otherwise getUriForFile throws IllegalArgumentException and the
            // outer catch reports the generic error.
            Uri uri = FileProvider.getUriForFile(mContext,
                    "com.telrerio.modules.provider." + TreatmentModuleDelegate.APP_NAME, newFile);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setDataAndType(uri, "application/pdf");
            // Without the read grant the viewer app could not open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                // resolveActivity returns null when no installed app handles application/pdf, and
                // that case is reported through the error field instead of letting startActivity
                // throw.
                if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                    mContext.startActivity(intent);
                } else {
                    error = "No available application to downloadpdf ";
                }
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }

        } catch (Exception e) {
            progressDialog.dismiss();
            e.printStackTrace();
            error = mContext.getString(R.string.error_something_went_wrong);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // The first update turns the indeterminate dialog into a determinate 0-100 scale.
        progressDialog.setMax(100);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgress(values[0]);

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the main thread after doInBackground, and the alert appears only when a step
        // there has set error.
        progressDialog.dismiss();
        super.onPostExecute(aVoid);
        if (error != null) {
            new AlertDialog.Builder(mContext).setMessage(error).create().show();
        }
    }
}
