/*
 * Downloads a PDF from an https URL into the app's private files directory and opens it in a PDF
 * viewer app. onPreExecute shows a cancelable progress dialog on the main thread. doInBackground
 * streams the file to disk and publishes percentages, and onProgressUpdate switches the dialog
 * from indeterminate to a 0 to 100 bar. The context must be able to show dialogs, because both the
 * progress dialog and the no-viewer alert are built on it.
 */
package com.welronor.chat_module;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class PdfAttachmentDownloader extends AsyncTask<Void,Integer,Void> {
    Context mContext;
    String Url;
    ProgressDialog progressDialog;
    public PdfAttachmentDownloader(Context context,String url){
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
            URL url = new URL(Url);
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            InputStream is = new BufferedInputStream(connection.getInputStream());
            Environment.getExternalStorageDirectory().toString();
            long time = System.currentTimeMillis();
            File wallpaperDirectory = null;
            File file = null;
            // Files go under files/mydir. mkdir creates only that one level, which is enough
            // because getFilesDir already exists.
            wallpaperDirectory = new File(mContext.getFilesDir(), "mydir");
            if (!wallpaperDirectory.exists()) {
                wallpaperDirectory.mkdir();
            }
            // The name is the download's start time in milliseconds, so downloads started in
            // different milliseconds get separate files.
            file = new File(wallpaperDirectory, time + ".pdf");
            file.createNewFile();
            int len1 = 0;
            // getContentLength returns -1 when the length is unknown; then no progress is
            // published and the dialog stays indeterminate.
            int totalBytes = connection.getContentLength();
            OutputStream fileOutputStream = new FileOutputStream(file);
            // Each call reads up to 1 MiB, and the loop ends when read returns -1 at the end of
            // the stream.
            int BUFFER_SIZE = 1024 * 1024;
            byte[] buffer = new byte[BUFFER_SIZE];
            int totalBytesRead = 0;
            while ((len1 = is.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, len1);
                totalBytesRead += len1;
                if(totalBytes>0) {
                    // The 100L makes the product a long, so large files do not overflow an int.
                    // For example, 500,000 of 2,000,000 bytes gives 25, while 30,000,000 bytes
                    // times 100 would exceed the int range.
                    publishProgress((int) ((totalBytesRead * 100L) / totalBytes));
                }
            }
            try {
                is.close();
                fileOutputStream.close();
            }catch (Exception e){
                e.printStackTrace();
            }
            progressDialog.dismiss();
            File new_file = new File(wallpaperDirectory, time + ".pdf");

            // The authority must match a declared FileProvider with this APP_NAME suffix;
            // otherwise getUriForFile throws and the outer catch dismisses the dialog.
            Uri path_uri = FileProvider
                    .getUriForFile(mContext,
                            "com.telrerio.modules.provider."+XmppChatDelegate.APP_NAME,
                            new_file);

            Intent target = new Intent(Intent.ACTION_VIEW);
            target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_CLEAR_TASK);
            target.setDataAndType(path_uri,"application/pdf");
            // Without this grant, the viewer app cannot read the content URI.
            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                // resolveActivity returns null when no installed app handles application/pdf, and
                // the alert is shown instead.
                if (target.resolveActivity(mContext.getPackageManager()) != null) {
                    mContext.startActivity(target);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("No available application to download" + "pdf ").create().show();
                }
            }catch (Exception e){
                e.printStackTrace();
                progressDialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
            progressDialog.dismiss();
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        progressDialog.setMax(100);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
